/*
 * Robolectric tests of what the game does in the background: local alarms set when the game stops
 * and the notifications they post, GCM pushes turned into notifications, push tokens stored and
 * sent to the game server, and the event relay between game code and the UI. Each test starts the
 * game through GameHost and changes state through Manager. It then drives Android through shadows
 * of the alarm, notification and power managers and checks the outcome, while the helpers replay
 * the broadcasts and service starts that Google Play services and Android would make.
 */
package com.torromex.rupee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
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
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The w360dp-h640dp qualifiers give every test a phone-sized screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BackgroundTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadows let the tests list and fire scheduled alarms and read posted notifications.
     */
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    /** The scheduled AlarmReceiver alarms by their notification key. */
    private Map<Integer, ShadowAlarmManager.ScheduledAlarm> alarmsByKey() {
        Map<Integer, ShadowAlarmManager.ScheduledAlarm> map = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Alarms are keyed by the int extra "key" of their PendingIntent; an alarm without it
            // lands under 0, and if two share a key only the last one listed is kept.
            map.put(shadowOf(alarm.operation).getSavedIntent().getIntExtra("key", 0), alarm);
        }
        return map;
    }

    private static void build(int buildingId) {
        for (Building building : Manager.getGameState().getBuildings()) {
            // Raises each building with that identifier to level 1; an unknown id changes nothing.
            if (building.getIdentifier() == buildingId) building.customLevelUpWithLevel(1);
        }
    }

    private static Intent message(String title, String nick) {
        // The action GCM broadcasts use; the title extra names the message kind, such as "PB", and
        // nick is the name formatted into its text.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("gcm.notification.title", title)
                .putExtra("nick", nick);
    }

    /** Delivers a GCM push as Google Play services does, then runs the service GcmReceiver starts until it stops. */
    private void push(Intent message) {
        shadowOf(app).clearStartedServices();
        // The category set to the app's package lets the app's GCM receiver match the broadcast.
        app.sendBroadcast(message.addCategory(app.getPackageName()));
        // A short idle lets the receiver start GcmReceiverService before the started service is
        // looked up.
        GameHost.idle(50);
        ShadowService service = shadowOf(runStartedService(GcmReceiverService.class));
        // Waits up to 5000 ms for the service to call stopSelf.
        GameHost.waitFor(service::isStoppedBySelf, 5000);
    }

    /** Runs the service the app last asked to start, as Android would. */
    private <T extends android.app.Service> T runStartedService(Class<T> type) {
        Intent started = shadowOf(app).getNextStartedService();
        // The test fails when the app started a service of a different class.
        assertEquals(type.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1, so onStartCommand runs as the system
        // would call it.
        return Robolectric.buildService(type, started).create().startCommand(0, 1).get();
    }

    /** Refreshes the push token as Google Play services does; returns the token the app gets. */
    private String refreshToken() throws Exception {
        shadowOf(app).clearStartedServices();
        // Starting IDListenerService must in turn start RegistrationIntentService, which the next
        // line checks and runs.
        Robolectric.buildService(IDListenerService.class).create().startCommand(0, 1);
        runStartedService(RegistrationIntentService.class);
        // Reads the token for the app's default sender id in the GCM scope, which is the token
        // registration should have obtained.
        return InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE);
    }

    /** Waits until the game server holds this player's update carrying the token. */
    private static void waitForTokenSent(String token) {
        GameHost.waitFor(() -> {
            Map<String, String> update = GameHost.gameServer.lastUpdate();
            // The update must carry both the token and this player's id; a null update means
            // nothing has been sent yet, and the id is compared only once the token matches.
            return update != null && token.equals(update.get("Player[and_token]"))
                    && update.get("Player[player_id]").equals(Manager.getGeneralState().getPlayerId());
        }, 10000);
    }

    @Test
    public void leavingTheGameSetsAlarmsWhoseNotificationOpensTheGame() throws Exception {
        GameHost.start();
        build(3); // the market, with the stars collector
        // Pausing and then stopping the main screen is what schedules the local alarms.
        GameHost.mainController.pause().stop();

        Map<Integer, ShadowAlarmManager.ScheduledAlarm> set = alarmsByKey();
        // Exactly three alarms are set; firing key 1 posts notification 1, the bank one.
        assertEquals(3, set.size());
        alarms.fireAlarm(set.get(1));
        // Gives the alarm receiver time to post before the notification is read.
        GameHost.idle(100);
        Notification bank = notifications.getNotification(1);
        assertEquals(app.getString(R.string.push_local_bank), bank.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(bank.contentIntent).getSavedIntent();
        // Tapping the notification opens MainLoaderActivity.
        assertEquals(MainLoaderActivity.class.getName(), open.getComponent().getClassName());
        // what Android requires of an app that targets API 34
        assertTrue(shadowOf(bank.contentIntent).isImmutable() && shadowOf(set.get(1).operation).isImmutable());
        // The notification's channel must exist, since Android 8 and later do not show
        // notifications on an unknown channel.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(bank.getChannelId()));
    }

    @Test
    public void pushMessagesPostTheirNotifications() throws Exception {
        GameHost.start();
        // A "PB" push formats the nick into R.string.pb.
        push(message("PB", "Bob"));
        // Each game message checked here posts under GcmReceiverService.NOTIFICATION_ID, so each
        // push replaces the one before.
        Notification battle = notifications.getNotification(GcmReceiverService.NOTIFICATION_ID);
        assertEquals(app.getString(R.string.pb, "Bob"), battle.extras.getString(Notification.EXTRA_TEXT));
        // PLU and PLD carry no nick and use fixed texts.
        push(message("PLU", null));
        assertEquals(app.getString(R.string.plu), notifications.getNotification(GcmReceiverService.NOTIFICATION_ID)
                .extras.getString(Notification.EXTRA_TEXT));
        push(message("PLD", null));
        assertEquals(app.getString(R.string.pld), notifications.getNotification(GcmReceiverService.NOTIFICATION_ID)
                .extras.getString(Notification.EXTRA_TEXT));
        // Clearing every notification first means any notification posted by the NEWS push would
        // show in the count below.
        app.getSystemService(NotificationManager.class).cancelAll();
        push(message("NEWS", "Bob"));
        assertEquals(0, notifications.size());
    }

    @Test
    public void refreshedPushTokenIsKeptAndSentToTheGameServer() throws Exception {
        GameHost.start();
        String token = refreshToken();
        waitForTokenSent(token);
        // Besides reaching the server, the token is stored in the general state.
        assertEquals(token, Manager.getGeneralState().getPushToken());
    }

    @Test
    public void relayDeliversEveryEventToItsSubscribersInOrderWithExtras() throws Exception {
        MainActivity main = GameHost.start();
        List<String> all = Collections.synchronizedList(new ArrayList<>());
        List<String> built = Collections.synchronizedList(new ArrayList<>());
        Common.subscribeToIntent("ui_stars_updated", recorder(all));
        Common.subscribeToIntent("building_done", recorder(built));
        // The same event has two subscribers, and each of them gets it.
        Common.subscribeToIntent("building_done", recorder(all));
        int stars = Manager.getGameState().getStars();

        // The star change should raise ui_stars_updated, which carries no building id and so is
        // recorded with 0.
        Manager.getGameState().addStars(7);
        build(1);
        build(2);
        // Delivery can come after build returns, so the test waits for both building events before
        // checking their order.
        GameHost.waitFor(() -> built.size() >= 2, 5000);
        assertEquals(Arrays.asList("building_done 1", "building_done 2"), built);
        // Across event types, events reach a subscriber in the order they were raised.
        assertEquals(Arrays.asList("ui_stars_updated 0", "building_done 1", "building_done 2"), all);
        TextView shown = main.findViewById(R.id.layout_city_info_panel_crystal_text);
        // The panel's text view must show the 7 added stars, so the UI got the update.
        assertEquals(String.valueOf(stars + 7), shown.getText().toString());
    }

    /** A subscriber that notes each event's name and its building id extra. */
    private static BroadcastReceiver recorder(List<String> events) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An event without the building id extra is recorded with 0, for example
                // "ui_stars_updated 0".
                events.add(intent.getAction() + " " + intent.getIntExtra(Building.INTENT_KEY, 0));
            }
        };
    }

    @Test
    public void alarmTimesFollowTheBankAndTheCollectors() throws Exception {
        GameHost.start();
        // The delay the key-5 alarm keeps after its reference time, as the checks below show.
        long delay = Manager.getGameDefaults().getReturnPushDelay();
        // With the bank full and the hut's collector ready within a minute, only the key-5 alarm
        // gets set.
        Manager.getGameState().getBankCurrent().setValue(Manager.getGameState().getBankCapacity().getValue());
        build(1); // the hut: its collector is ready within a minute
        GameHost.mainController.pause().stop();
        Map<Integer, ShadowAlarmManager.ScheduledAlarm> set = alarmsByKey();
        assertEquals(Collections.singleton(5), set.keySet());
        // Key 5 fires the delay after now, within 2 s, and then repeats daily.
        assertEquals(System.currentTimeMillis() + delay, set.get(5).triggerAtTime, 2000);
        assertEquals(DateUtils.DAY_IN_MILLIS, set.get(5).interval);

        // Restarts the screen and waits until the game runs again before changing state.
        GameHost.mainController.restart();
        GameHost.waitFor(() -> !Manager.isGamePaused(), 10000);
        // An empty bank now needs a bank alarm, and the market's collector adds key 3.
        Manager.getGameState().getBankCurrent().setValue(0);
        build(3); // the market: its collector takes ten minutes
        GameHost.mainController.pause().stop();
        set = alarmsByKey();
        // Three alarms in all: bank (1), market (3) and key 5, so the first round's key-5 alarm
        // was replaced rather than kept beside a new one.
        assertEquals(3, alarms.getScheduledAlarms().size());
        // The market alarm fires in ten minutes (600000 ms) and repeats weekly.
        assertEquals(System.currentTimeMillis() + 600000, set.get(3).triggerAtTime, 2000);
        assertEquals(DateUtils.WEEK_IN_MILLIS, set.get(3).interval);
        // The bank alarm comes later than the market one.
        assertTrue(set.get(1).triggerAtTime > set.get(3).triggerAtTime);
        // Key 5 now counts from the market alarm instead of from now: its time is exactly that
        // alarm's time plus the delay.
        assertEquals(set.get(3).triggerAtTime + delay, set.get(5).triggerAtTime);
    }

    @Test
    public void pushesThatAreNoGameMessagePostNothingAndEveryPushReleasesItsWakeLock() throws Exception {
        GameHost.start();
        // A deleted_messages type marks the push as no game message, even though it has a title.
        push(message("PB", "Bob").putExtra("message_type", "deleted_messages"));
        // Whatever the push, the latest wake lock must be released once it has been handled.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // A push without a title is no game message either.
        push(message(null, "Bob"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Neither of the two pushes above posted anything.
        assertEquals(0, notifications.size());
        // A "PB" push without a nick still posts, with an empty name in its text.
        push(message("PB", null));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(app.getString(R.string.pb, ""), notifications.getNotification(GcmReceiverService.NOTIFICATION_ID)
                .extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void tokenRefreshedBeforeTheGameLoadsIsSentOnceItStarts() throws Exception {
        // The game is not running yet, so the token cannot be sent to the server.
        GameHost.prepare();
        String token = refreshToken();
        // With no game running, the token is parked in the default preferences under
        // need_sent_token_value.
        GameHost.waitFor(() -> token.equals(PreferenceManager.getDefaultSharedPreferences(app)
                .getString("need_sent_token_value", null)), 5000);
        GameHost.start();
        // Starting the game sends the parked token.
        waitForTokenSent(token);

        // a token that changes while playing is sent, and the parked one is not sent again at the next start
        Manager.updatePushToken("newer");
        waitForTokenSent("newer");
        String id = Manager.getGeneralState().getPlayerId();
        Manager.pauseGame();
        GameHost.idle(500);
        GameHost.prepare();
        GameHost.startAgain(null);
        // Two seconds for any pending send to reach the server before the player's stored token is
        // read.
        GameHost.idle(2000);
        assertEquals("newer", GameHost.gameServer.player(id).getString("and_token"));
    }
}
