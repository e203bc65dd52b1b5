package com.torromex.rupee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.torromex.rupee.controller.core.MainActivity;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.view.animation.ArcTranslateAnimation;
import com.torromex.rupee.view.misc.ValueFlyingCloudView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainScreenTest {

    @Test
    public void tapEarnsPeopleShowsCloudAndThrowsCoins() throws Exception {
        MainActivity main = start();
        ViewGroup button = main.findViewById(R.id.main_button_container);
        ViewGroup coins = main.findViewById(R.id.root_coin);

        tapCoin(main);
        GameHost.waitFor(() -> coins.getChildCount() == 1, 5000);
        GameHost.idle(200);

        assertEquals(1, Manager.getGameState().getPeopleTotal().getValue(), 1e-9);
        assertEquals("1 ", text(main, R.id.total_peoples));
        View cloud = button.getChildAt(button.getChildCount() - 1);
        assertTrue(cloud instanceof ValueFlyingCloudView);
        assertEquals("1 ₹", ((TextView) cloud.findViewById(R.id.peoples_per_second)).getText().toString());
        AnimationSet arc = (AnimationSet) coins.getChildAt(0).getAnimation();
        assertTrue(arc.getAnimations().get(0) instanceof ArcTranslateAnimation);
        assertTrue(arc.hasStarted());
    }

    @Test
    public void fastTapsHeatTheCoinAndItCoolsDown() throws Exception {
        MainActivity main = start();
        ImageView coin = main.findViewById(R.id.main_button);

        for (int i = 0; i < 40; i++) {
            tapCoin(main);
        }
        GameHost.waitFor(() -> "200".equals(text(main, R.id.activity_main_heat_text)), 5000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_heat_container).getVisibility());
        assertEquals(R.drawable.tap_coin_4, shadowOf(coin.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.speedometer).getVisibility());

        GameHost.waitFor(() -> main.findViewById(R.id.speedometer).getVisibility() == View.GONE, 10000);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.activity_main_heat_container).getVisibility());
        assertEquals(R.drawable.tap_coin_0, shadowOf(coin.getDrawable()).getCreatedFromResId());
    }

    /** The started game, once its screen is laid out. */
    private static MainActivity start() throws Exception {
        MainActivity main = GameHost.start();
        GameHost.idle(100);
        return main;
    }

    /** A finger pressed on the coin: the touch goes through the coin's container as on a device. */
    private static void tapCoin(Activity main) {
        ViewGroup container = main.findViewById(R.id.main_button_container);
        View coin = container.findViewById(R.id.main_button);
        float x = coin.getLeft() + coin.getWidth() / 2f;
        float y = coin.getTop() + coin.getHeight() / 2f;
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
