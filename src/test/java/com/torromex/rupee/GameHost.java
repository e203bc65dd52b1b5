package com.torromex.rupee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.vending.billing.UnpaidBillingService;
import com.torromex.rupee.controller.core.MainActivity;
import com.torromex.rupee.controller.core.MainLoaderActivity;
import com.torromex.stubs.GameServer;
import com.torromex.stubs.SqbaServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part for the game under Robolectric: the stand-in servers (one pair per JVM),
 * the settings that point the app at them, the billing binder, and the launcher's start.
 */
public class GameHost {
    public static GameServer gameServer;
    public static SqbaServer sqbaServer;
    private static String gameUrl;

    /** Classes whose static fields hold one run of the game; cleared so each test starts anew. */
    private static final String[] STATIC_STATE = {
            "com.torromex.rupee.model.Manager",
            "com.torromex.rupee.controller.core.ClickerCoreApplication",
            "com.torromex.rupee.helpers.SqbaHelper",
            "com.torromex.sqba.SqbaManager",
            "com.torromex.sound.SoundPlayer",
            "com.torromex.rupee.controller.NotificatorViewController",
            "com.torromex.vksociallibrary.model.VkSocialManager",
            "com.torromex.vksociallibrary.model.helper.VkRequestHelper",
            "androidx.localbroadcastmanager.content.LocalBroadcastManager",
    };

    /** Starts the servers once, clears the last run's state and points the app at the servers. */
    public static void prepare() throws Exception {
        if (gameServer == null) {
            gameServer = new GameServer();
            gameUrl = gameServer.start() + "/api";
            sqbaServer = new SqbaServer();
            com.torromex.sqba.network.NetworkManager.setServerUrl(sqbaServer.start());
        }
        dropLastRunReceivers();
        // The last run's requests must not answer into this run's state.
        if (com.torromex.rupee.model.Manager.getNetworkManager() != null) {
            com.android.volley.RequestQueue queue = ReflectionHelpers.getField(
                    com.torromex.rupee.model.Manager.getNetworkManager(), "requestQueue");
            queue.cancelAll(request -> true);
            queue.stop();
        }
        // Frames (and with them the game's ticks) advance only when a test lets time pass.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        for (String name : STATIC_STATE) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && !f.getName().equals("context")) {
                    f.setAccessible(true);
                    Object zero = null;
                    if (f.getType() == boolean.class) zero = false;
                    else if (f.getType() == int.class) zero = 0;
                    else if (f.getType() == long.class) zero = 0L;
                    f.set(null, zero);
                }
            }
        }
        com.torromex.sound.SoundPlayer.init(app);
        writeConfig(app, null);
        Map<String, String> prices = new HashMap<>();
        prices.put("com.torromex.rupee.stars.small", "$0.99");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(UnpaidBillingService.bindIntent(),
                UnpaidBillingService.COMPONENT, new UnpaidBillingService(prices));
    }

    /** The config copy the loader reads, with api_url pointing at the stand-in game server. */
    public static void writeConfig(Application app, String apiUrl) throws Exception {
        String text = new String(Files.readAllBytes(new File("src/main/assets/defaults-sqbd.json").toPath()),
                StandardCharsets.UTF_8);
        JSONObject config = new JSONObject(text);
        config.getJSONObject("data").put("api_url", apiUrl == null ? gameUrl : apiUrl);
        Files.write(new File(app.getFilesDir(), "defaults-sqbd.json").toPath(),
                config.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Launches the game from its launcher and runs the loader until the main screen shows. */
    public static MainActivity start() throws Exception {
        prepare();
        return startAgain(null);
    }

    /** A new launch over the present state (e.g. after a stop), optionally with a launch intent. */
    public static MainActivity startAgain(Intent launch) {
        ActivityController<MainLoaderActivity> loader = launch == null
                ? Robolectric.buildActivity(MainLoaderActivity.class).setup()
                : Robolectric.buildActivity(MainLoaderActivity.class, launch).setup();
        return followToMain(loader.get());
    }

    /** Runs a loader until it starts the main screen; accepts the privacy policy when asked. */
    public static MainActivity followToMain(Activity loader) {
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            acceptPrivacyPolicy(loader);
            next[0] = shadowOf(loader).getNextStartedActivity();
            return next[0] != null;
        }, 30000);
        return (mainController = Robolectric.buildActivity(MainActivity.class, next[0]).setup().visible()).get();
    }

    public static void acceptPrivacyPolicy(Activity loader) {
        android.app.Fragment policy = loader.getFragmentManager()
                .findFragmentByTag("com.torromex.rupee.controller.dialogs.PrivacyPolicyDialog");
        if (policy != null && policy.getView() != null) {
            policy.getView().findViewById(R.id.button).performClick();
        }
    }

    /** Lets the main looper (and the game's ticks and animations) run for the given time. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(2);
        }
    }

    /** Runs the main looper in small steps until the condition holds; fails after the timeout. */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(5);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The controller of the main screen last started by followToMain, to stop and restart it. */
    public static ActivityController<MainActivity> mainController;

    /** Replaces the stand-in game server by a new, empty one (the sqba server stays). */
    public static void newGameServer() throws Exception {
        if (gameServer != null) {
            gameServer.stop();
            gameServer = new GameServer();
            gameUrl = gameServer.start() + "/api";
        }
    }

    /** Unregisters the last run's receivers from the static LocalBroadcastManager, so relayed broadcasts miss them. */
    private static void dropLastRunReceivers() throws Exception {
        // The relay first delivers what the last run still had queued.
        ((java.util.concurrent.ExecutorService) ReflectionHelpers.getStaticField(
                com.torromex.rupee.model.intentService.CustomJobIntentService.class, "executor")).submit(() -> { }).get();
        LocalBroadcastManager broadcasts = ReflectionHelpers.getStaticField(LocalBroadcastManager.class, "mInstance");
        if (broadcasts != null) {
            Map<BroadcastReceiver, ?> receivers = ReflectionHelpers.getField(broadcasts, "mReceivers");
            for (BroadcastReceiver receiver : new ArrayList<>(receivers.keySet())) {
                broadcasts.unregisterReceiver(receiver);
            }
        }
    }
}
