package com.torromex.rupee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.torromex.rupee.controller.core.MainActivity;
import com.torromex.rupee.model.Manager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartTest {
    @Test
    public void launcherReachesMainScreenAgainstStandInServers() throws Exception {
        MainActivity main = GameHost.start();
        assertTrue(Manager.getGameState().isPrivacyPolicyShowed());
        assertTrue(Manager.getGeneralState().getPlayerId() != null);
    }
}
