package com.torromex.rupee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.torromex.rupee.controller.core.MainLoaderActivity;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.game.entities.city.Building;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BackgroundTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    /** The scheduled AlarmReceiver alarms by their notification key. */
    private Map<Integer, ShadowAlarmManager.ScheduledAlarm> alarmsByKey() {
        Map<Integer, ShadowAlarmManager.ScheduledAlarm> map = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            map.put(shadowOf(alarm.operation).getSavedIntent().getIntExtra("key", 0), alarm);
        }
        return map;
    }

    @Test
    public void leavingTheGameSetsAlarmsWhoseNotificationOpensTheGame() throws Exception {
        GameHost.start();
        for (Building building : Manager.getGameState().getBuildings()) {
            if (building.getIdentifier() == 3) building.customLevelUpWithLevel(1); // market: stars collector
        }
        GameHost.mainController.pause().stop();

        Map<Integer, ShadowAlarmManager.ScheduledAlarm> set = alarmsByKey();
        assertEquals(3, set.size());
        alarms.fireAlarm(set.get(1));
        GameHost.idle(100);
        Notification bank = notifications.getNotification(1);
        assertEquals(app.getString(R.string.push_local_bank), bank.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(bank.contentIntent).getSavedIntent();
        assertEquals(MainLoaderActivity.class.getName(), open.getComponent().getClassName());

        GameHost.mainController.restart();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, notifications.size());
    }
}
