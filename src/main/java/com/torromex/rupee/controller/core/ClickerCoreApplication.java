/*
 * Application object that sets up crash reporting, sound, social, ads and analytics at process
 * start. It loads the defaults config and pauses or resumes the game as activities come and go.
 * The static defaultState moves from NOT_DETERMINED through UPDATING to INITIALIZED or ERROR
 * inside retryDefaultsUpdate, and every change is broadcast as "defaults_state_changed".
 * Activities call checkApplicationState first and are sent back to MainLoaderActivity until the
 * state is INITIALIZED. onActivityStart and onActivityStop count started activities: the game
 * resumes when the count goes from 0 to 1 and pauses, with background sound, when it returns to 0.
 */
package com.torromex.rupee.controller.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import com.applovin.sdk.AppLovinSdk;
import com.crashlytics.android.Crashlytics;
import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.controller.gcm.IDListenerService;
import com.torromex.rupee.helpers.SqbaHelper;
import com.torromex.rupee.model.Block;
import com.torromex.rupee.model.CancelableBlock;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.socialCore.Callback;
import com.torromex.rupee.model.socialCore.SocialCore;
import com.torromex.sound.SoundPlayer;
import com.torromex.sqba.network.NetworkManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.example.games.basegameutils.GameHelper;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import io.fabric.sdk.android.Fabric;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class ClickerCoreApplication extends MultiDexApplication {

    private static final String LOG_TAG = ClickerCoreApplication.class.getSimpleName();

    public static final int ENUM_BACK_TO_GAME_KIND_NONE = 0;
    public static final int ENUM_BACK_TO_GAME_KIND_LOCAL = 1;
    public static final int ENUM_BACK_TO_GAME_KIND_REMOTE = 2;

    /**
     * Lifecycle of the defaults config, held in defaultState and changed only through
     * setDefaultState.
     */
    public static final int ENUM_DEFAULTS_STATE_NOT_DETERMINED = 0;
    public static final int ENUM_DEFAULTS_STATE_UPDATING = 1;
    public static final int ENUM_DEFAULTS_STATE_INITIALIZED = 2;
    public static final int ENUM_DEFAULTS_STATE_ERROR = 3;

    /**
     * Base context captured in onCreate; it is null before the application is created.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    private static GameHelper gameHelper;

    private static String pathToConfig;
    private static int defaultState = ENUM_DEFAULTS_STATE_NOT_DETERMINED;
    /**
     * Guards the counter: a repeated start for the same activity or a stop for one never started
     * is ignored, so the counter equals the set's size.
     */
    private Set<Activity> resumedActivity = new HashSet<>();
    private AtomicInteger activityCounter = new AtomicInteger(0);

    public static int getDefaultState() {
        return defaultState;
    }
    /**
     * Every call broadcasts, even when the value does not change.
     */
    private static void setDefaultState(int defaultState) {
        ClickerCoreApplication.defaultState = defaultState;
        Common.sendIntent("defaults_state_changed");
    }

    public boolean checkApplicationState(Activity activity){

        if(defaultState == ENUM_DEFAULTS_STATE_INITIALIZED) {
            // The push token is asked for where Play Services answer.
            if (checkPlayServices(activity))
                IDListenerService.registrationGcm(activity);
            return true;
        }

        // Not initialized: relaunch the loader over the task and finish the caller.
        fullGameRestart(activity);

        return false;
    }

    public static String getPathToConfig() {
        return pathToConfig;
    }

    private static int backToGameKind;

    public static void setBackToGameKind(int backToGameKind) {
        ClickerCoreApplication.backToGameKind = backToGameKind;
    }

    public static int getBackToGameKind() {
        return backToGameKind;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        // Stores the base context in the static field and hands the same object to SoundPlayer.
        SoundPlayer.init(context = getBaseContext());

        SocialCore.init(this);

        // From API 28 a WebView data directory cannot be shared between processes, so any process
        // other than the main one, whose name equals the package name, gets its own suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(this);
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        AppLovinSdk.getInstance(context)
                .setMediationProvider("max");
        AppLovinSdk.initializeSdk(context);

        NetworkManager.setServerUrl("https://config-server.example");

        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(getString(R.string.yandex_metrika_api_key)).build();
        YandexMetrica.activate(context, config);
        YandexMetrica.enableActivityAutoTracking(this);
    }

    /**
     * Loads the defaults and then calls Manager.init. It does nothing while a load is running or
     * after one has finished, and a failed load leaves Manager uninitialized.
     */
    void processStartGame() {
        retryDefaultsUpdate(new CancelableBlock<Void>() {
            @Override
            public void onSuccess(Void param) {
                Manager.init();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFail(Exception e) {
            }
        });
    }

    public void onActivityStart(Activity activity){
        if(activity == null || resumedActivity.contains(activity))
            return;
        resumedActivity.add(activity);
        // Counting happens even before initialization, so the count stays correct once the state
        // becomes INITIALIZED.
        int c = activityCounter.incrementAndGet();

        if(defaultState != ENUM_DEFAULTS_STATE_INITIALIZED)
            return;

        // Only the first started activity resumes the game; a second one makes the count 2 and
        // does nothing.
        if(c == 1) {
            if(Manager.isGamePaused())
                Manager.resumeGame(activity);
        }
    }

    public void onActivityStop(Activity activity){
        if(activity == null || !resumedActivity.contains(activity))
            return;
        resumedActivity.remove(activity);
        int c = activityCounter.decrementAndGet();

        if(defaultState != ENUM_DEFAULTS_STATE_INITIALIZED)
            return;

        // Reaching 0 means no activity of the app is started, so sound and game are paused.
        if(c == 0) {
            SoundPlayer.getPlayer().pauseBackgroundSound();
            if(!Manager.isGamePaused())
                Manager.pauseGame();
        }
    }

    @Override
    public void onTerminate() {
        Manager.saveState();
        super.onTerminate();
    }

    /**
     * Differs from fullGameRestart only by the boolean reset_key extra; CLEAR_TOP removes
     * activities above an existing loader.
     */
    public void restartGame(Activity activity){
        Intent i = new Intent(this, MainLoaderActivity.class);
        i.putExtra("reset_key", true);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
        activity.finish();
    }
    private void fullGameRestart(Activity activity){
        Intent i = new Intent(this, MainLoaderActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
        activity.finish();
    }

    /**
     * Returns early while a load is in progress or already done; NOT_DETERMINED and ERROR both
     * allow a new attempt.
     */
    private void retryDefaultsUpdate(final Block<Void> callback) {
        if (defaultState == ENUM_DEFAULTS_STATE_INITIALIZED)
            return;

        if (defaultState == ENUM_DEFAULTS_STATE_UPDATING)
            return;

        setDefaultState(ENUM_DEFAULTS_STATE_NOT_DETERMINED);

        final ConfigLoader configLoader = new ConfigLoader();

        // The config file is prepared off the main thread, and the result is posted to the main
        // looper before pathToConfig is set and banners are updated.
        new Thread() {
            @Override
            public void run() {
                setDefaultState(ENUM_DEFAULTS_STATE_UPDATING);
                configLoader.getPathByFileName("defaults-sqbd.json", new Block<String>() {
                    @Override
                    public void onSuccess(final String success) {
                        Handler h = new Handler(Looper.getMainLooper());
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                pathToConfig = success;
                                SqbaHelper.getInstanse().updateBanners(new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        setDefaultState(ENUM_DEFAULTS_STATE_INITIALIZED);

                                        if(callback != null) {
                                            callback.onSuccess(null);
                                        }
                                    }

                                    // A banner failure still marks the defaults INITIALIZED and
                                    // still reports success to the callback.
                                    @Override
                                    public void onFail(Exception e) {
                                        setDefaultState(ENUM_DEFAULTS_STATE_INITIALIZED);

                                        if(callback != null) {
                                            callback.onSuccess(null);
                                        }
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onFail(Exception e) {
                        // Only this path sets ERROR, and the callback is not told about the
                        // failure.
                        setDefaultState(ENUM_DEFAULTS_STATE_ERROR);
                    }
                });
            }
        }.start();
    }

    /**
     * Forgets the path and deletes the copied file, so the next load copies it from assets again.
     */
    public static void removeConfig(){
        pathToConfig = null;
        new ConfigLoader().removeFileConfig("defaults-sqbd.json");
    }

    /**
     * Returns true only when Play Services report SUCCESS. Otherwise it logs whether the error is
     * user-resolvable and returns false without showing any dialog.
     */
    private static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                Log.e(LOG_TAG, "get token error by user");
            } else {
                Log.e(LOG_TAG, "services is not supported");
            }
            return false;
        }
        return true;
    }

    public static GameHelper getGameHelper() {
        return gameHelper;
    }

    public static void setGameHelper(GameHelper gameHelper) {
        ClickerCoreApplication.gameHelper = gameHelper;
    }

    /**
     * Finds this process's name by matching its pid among running processes; returns null when
     * none matches.
     */
    private String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }
}
