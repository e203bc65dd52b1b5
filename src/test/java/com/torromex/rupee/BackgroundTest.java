package com.torromex.rupee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.torromex.rupee.controller.core.MainActivity;
import com.torromex.rupee.controller.core.MainLoaderActivity;
import com.torromex.rupee.controller.gcm.GcmReceiverService;
import com.torromex.rupee.controller.gcm.IDListenerService;
import com.torromex.rupee.controller.gcm.RegistrationIntentService;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.game.entities.city.Building;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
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

    /** Delivers a GCM push as Google Play services does, then runs the service GcmReceiver starts until it stops. */
    private void push(String title, String nick) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("gcm.notification.title", title).putExtra("nick", nick);
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(push);
        GameHost.idle(50);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmReceiverService.class.getName(), started.getComponent().getClassName());
        ShadowService service = shadowOf(Robolectric.buildService(GcmReceiverService.class, started).create()
                .startCommand(0, 1).get());
        GameHost.waitFor(service::isStoppedBySelf, 5000);
    }

    /** Runs the service the app last asked to start, as Android would. */
    private <T extends android.app.Service> void runStartedService(Class<T> type) {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), started.getComponent().getClassName());
        Robolectric.buildService(type, started).create().startCommand(0, 1);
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

    @Test
    public void pushMessagesPostTheirNotifications() throws Exception {
        GameHost.start();
        push("PB", "Bob");
        Notification battle = notifications.getNotification(GcmReceiverService.NOTIFICATION_ID);
        assertEquals(app.getString(R.string.pb, "Bob"), battle.extras.getString(Notification.EXTRA_TEXT));
        push("PLU", null);
        assertEquals(app.getString(R.string.plu), notifications.getNotification(GcmReceiverService.NOTIFICATION_ID)
                .extras.getString(Notification.EXTRA_TEXT));
        push("PLD", null);
        assertEquals(app.getString(R.string.pld), notifications.getNotification(GcmReceiverService.NOTIFICATION_ID)
                .extras.getString(Notification.EXTRA_TEXT));
        app.getSystemService(NotificationManager.class).cancelAll();
        push("NEWS", "Bob");
        assertEquals(0, notifications.size());
    }

    @Test
    public void refreshedPushTokenIsKeptAndSentToTheGameServer() throws Exception {
        GameHost.start();
        shadowOf(app).clearStartedServices();
        Robolectric.buildService(IDListenerService.class).create().startCommand(0, 1);
        runStartedService(RegistrationIntentService.class);
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE);
        GameHost.waitFor(() -> GameHost.gameServer.lastUpdate() != null
                && token.equals(GameHost.gameServer.lastUpdate().get("Player[and_token]")), 10000);
        assertEquals(token, Manager.getGeneralState().getPushToken());
    }

    @Test
    public void relayDeliversEveryEventToItsSubscribersInOrderWithExtras() throws Exception {
        MainActivity main = GameHost.start();
        List<String> all = Collections.synchronizedList(new ArrayList<>());
        List<String> built = Collections.synchronizedList(new ArrayList<>());
        Common.subscribeToIntent("ui_stars_updated", recorder(all));
        BroadcastReceiver buildings = recorder(built);
        Common.subscribeToIntent("building_done", buildings);
        Common.subscribeToIntent("building_done", recorder(all));
        int stars = Manager.getGameState().getStars();

        Manager.getGameState().addStars(7);
        for (Building building : Manager.getGameState().getBuildings()) {
            if (building.getIdentifier() <= 2) building.customLevelUpWithLevel(1);
        }
        GameHost.waitFor(() -> built.size() >= 2, 5000);
        assertEquals(Arrays.asList("building_done 1", "building_done 2"), built);
        assertEquals(Arrays.asList("ui_stars_updated 0", "building_done 1", "building_done 2"), all);
        TextView shown = main.findViewById(R.id.layout_city_info_panel_crystal_text);
        assertEquals(String.valueOf(stars + 7), shown.getText().toString().replace(" ", ""));
    }

    /** A subscriber that notes each event's name and its building id extra. */
    private static BroadcastReceiver recorder(List<String> events) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getAction() + " " + intent.getIntExtra(Building.INTENT_KEY, 0));
            }
        };
    }
}
