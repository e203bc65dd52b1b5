/*
 * Holds the game's managers and their state objects in static fields and ties them together. Lazy
 * getters create each state and the manager built around it; restoreState rebuilds them all from
 * one JSON file in app storage; saveState writes them back under fixed keys. Saving stays off
 * until restoreState reaches its end, and saveStateIfNeeded allows at most one write per five
 * seconds. On return to the foreground, processAppStart either restarts the game or runs a server
 * check before catching up offline time, and pausing schedules local reminder alarms through
 * AlarmManager. resetGameProgress backs up four states, deletes the save file and restores from
 * those backups.
 */
package com.torromex.rupee.model;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.controller.core.ClickerCoreApplication;
import com.torromex.rupee.controller.core.MainActivity;
import com.torromex.rupee.controller.core.MainLoaderActivity;
import com.torromex.rupee.controller.receivers.AlarmReceiver;
import com.torromex.rupee.helpers.SecureHelper;
import com.torromex.rupee.model.Block;
import com.torromex.rupee.model.People;
import com.torromex.rupee.model.advertising.AdsManager;
import com.torromex.rupee.model.advertising.MopubState;
import com.torromex.rupee.model.alerts.AlertsManager;
import com.torromex.rupee.model.analytics.AnalyticsManager;
import com.torromex.rupee.model.core.EntityManager;
import com.torromex.rupee.model.core.GameDefaults;
import com.torromex.rupee.model.core.network.NetworkManager;
import com.torromex.rupee.model.exchange.ExchangeManager;
import com.torromex.rupee.model.exchange.ExchangeState;
import com.torromex.rupee.model.game.FortuneManager;
import com.torromex.rupee.model.game.FortuneState;
import com.torromex.rupee.model.game.GameManager;
import com.torromex.rupee.model.game.GameState;
import com.torromex.rupee.model.game.MetaManager;
import com.torromex.rupee.model.game.MetaState;
import com.torromex.rupee.model.game.entities.achievement.Achievement;
import com.torromex.rupee.model.game.entities.city.Collector;
import com.torromex.rupee.model.game.sacrifice.SacrificeManager;
import com.torromex.rupee.model.game.sacrifice.SacrificeState;
import com.torromex.rupee.model.general.GeneralManager;
import com.torromex.rupee.model.general.GeneralState;
import com.torromex.rupee.model.shop.ShopManager;
import com.torromex.rupee.model.shop.ShopState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main submanager.
 */

public class Manager {

    private final static String LOG_TAG = Manager.class.getSimpleName();

    // Saved states
    private static final String FILE_STATE_NAME = "state",
            SAVE_ADD_PATH = "add_%s";

    // State captions
    private static final String CDR_STATE_GAME = "game",
            CDR_STATE_SHOP = "shop",
            CDR_STATE_BATTLE = "battle",
            CDR_STATE_NEWS = "news",
            CDR_STATE_SACRIFICE = "sacrifice",
            CDR_STATE_EXCHANGE = "exchange",
            CDR_STATE_MOPUB = "mopub",
            CDR_STATE_GENERAL = "general",
            CDR_STATE_FORTUNE = "fortune",
            CDR_STATE_HELP = "help";

    // Last save time
    private static long lastSaveTime;

    /**
     * Gate for saveState: false until restoreState reaches its end, and set back to false at the
     * start of resetGameProgress, so nothing is written while fields are being rebuilt or cleared.
     */
    private static boolean stateRestored = false;

    // Set minimal interval between saves
    private final static long MIN_SAVE_INTERVAL = 5000L;

    // Max permitted interval without reloading
    private final static long MAX_INTERVAL_WITHOUT_RELOAD = 240000L;

    // Subcontrollers
    private static ShopManager shopManager;

    private static GeneralManager generalManager;

    private static GameManager gameManager;

    private static MetaManager metaManager;

    private static SacrificeManager sacrificeManager;

    private static EntityManager entityManager;

    private static AlertsManager alertsManager;

    private static AnalyticsManager analyticsManager;

    private static ExchangeManager exchangeManager;

    private static NetworkManager networkManager;

    private static AdsManager adsManager;

    private static FortuneManager fortuneManager;

    // States
    private static GameState gameState;

    private static ShopState shopState;

    private static GeneralState generalState;

    private static MetaState metaState;

    private static SacrificeState sacrificeState;

    private static ExchangeState exchangeState;

    private static MopubState mopubState;

    private static FortuneState fortuneState;

    /**
     * Built once by getGameDefaults, which init calls first, so later readers such as the return
     * reminder delay in addLocalNotifications share this instance.
     */
    private static GameDefaults gameDefaults;

    /**
     * Each getter here creates its object on first call and keeps it in the static field, so every
     * caller shares one instance until restoreState or resetGameProgress replaces it.
     */
    public static EntityManager getEntityManager() {
        if (entityManager == null) {
            entityManager = new EntityManager();
        }
        return entityManager;
    }

    /**
     * The manager wraps the same ShopState object that saveState encodes, so changes made through
     * the manager reach the save file.
     */
    public static ShopManager getShopManager() {
        if (shopManager == null) {
            shopManager = ShopManager.newWithState(getShopState());
        }
        return shopManager;
    }

    private static ShopState getShopState() {
        if (shopState == null) {
            shopState = new ShopState();
        }

        return shopState;
    }

    /**
     * GameState comes from its static init factory; restoreState replaces it with a decoded copy
     * when a save file exists.
     */
    public static GameState getGameState() {
        if (gameState == null) {
            gameState = GameState.init();
        }

        return gameState;
    }

    public static GeneralManager getGeneralManager() {
        if (generalManager == null) {
            generalManager = GeneralManager.newWithState(getGeneralState());
        }
        return generalManager;
    }

    public static GeneralState getGeneralState() {
        if (generalState == null) {
            generalState = GeneralState.init();
        }
        return generalState;
    }

    public static AlertsManager getAlertsManager() {
        if (alertsManager == null) {
            alertsManager = new AlertsManager();
        }
        return alertsManager;
    }

    @SuppressWarnings("unused")
    public static boolean gameStateExist() {
        // Reads the field directly, so it reports false without creating a state, unlike
        // getGameState.
        return gameState != null;
    }

    public static GameManager getGameManager() {
        // Else - game not loaded yet
        if (gameManager == null) {
            gameManager = new GameManager(getGameState());
            // GameManager.init runs only on this lazy path; restoreState builds GameManager
            // directly and does not call init.
            gameManager.init();
        }

        return gameManager;
    }

    public static GameDefaults getGameDefaults() {
        if (gameDefaults == null) {
            gameDefaults = GameDefaults.init();

            // If defaults cannot be built, the stored config is removed and one more attempt is
            // made; a second null is returned as is.
            if (gameDefaults == null) {
                ClickerCoreApplication.removeConfig();
                gameDefaults = GameDefaults.init();
            }
        }
        return gameDefaults;
    }

    public static MetaManager getMetaManager() {
        if (metaManager == null) {
            metaManager = new MetaManager(getMetaState());
        }
        return metaManager;
    }

    public static MetaState getMetaState() {
        if (metaState == null) {
            metaState = new MetaState();
        }
        return metaState;
    }

    public static SacrificeManager getSacrificeManager() {
        if (sacrificeManager == null) {
            sacrificeManager = new SacrificeManager(getSacrificeState());
        }
        return sacrificeManager;
    }

    public static SacrificeState getSacrificeState() {
        if (sacrificeState == null) {
            sacrificeState = new SacrificeState();
        }
        return sacrificeState;
    }

    public static FortuneManager getFortuneManager() {
        if (fortuneManager == null) {
            fortuneManager = new FortuneManager(getFortuneState());
        }
        return fortuneManager;
    }

    public static FortuneState getFortuneState() {
        if (fortuneState == null) {
            fortuneState = new FortuneState();
        }
        return fortuneState;
    }

    public static AnalyticsManager getAnalyticsManager() {
        if (analyticsManager == null) {
            analyticsManager = new AnalyticsManager();
        }
        return analyticsManager;
    }

    public static ExchangeManager getExchangeManager() {
        if (exchangeManager == null) {
            exchangeManager = new ExchangeManager(getExchangeState());
        }
        return exchangeManager;
    }

    public static ExchangeState getExchangeState() {
        if (exchangeState == null) {
            exchangeState = new ExchangeState();
        }
        return exchangeState;
    }

    public static AdsManager getAdsManager() {
        if (adsManager == null) {
            adsManager = new AdsManager(getMopubState());
        }
        return adsManager;
    }

    public static MopubState getMopubState() {
        if (mopubState == null) {
            mopubState = new MopubState();
        }
        return mopubState;
    }

    /**
     * No lazy creation here: the field stays null until init builds the NetworkManager.
     */
    public static NetworkManager getNetworkManager() {
        return networkManager;
    }

    public static void gotAchievement(Achievement achievement) {
        // The copy, not the given object, is stored and shown, keyed by its identifier, so a
        // second call with the same identifier replaces the earlier entry. Reads the gameState
        // field directly, so the game state must already exist.
        Achievement copiedAchievement = achievement.copy();

        gameState.getCompletedAchievements().put(copiedAchievement.getIdentifier(), copiedAchievement);

        // Hidden achievements are still recorded but raise no alert.
        if (!achievement.isHidden()) {
            getAlertsManager().showAchievementMicroAlert(copiedAchievement);
        }
    }

    public static void addPeople(People people) {
        // The same amount is added to both running totals.
        gameState.addTotalPeople(people);
        gameState.addOverallPeople(people);
    }

    public static void saveStateIfNeeded() {
        long now_time = new Date().getTime();

        // Example: last save at 10000 ms and now at 13000 ms gives 3000 ms, under the 5000 ms
        // minimum, so nothing is written and lastSaveTime stays 10000.
        if (now_time - lastSaveTime < MIN_SAVE_INTERVAL) {
            // Too early
            return;
        }

        // Stamped before saving, so a save that fails still counts toward the interval;
        // processAppStart also measures its reload limit from this value.
        lastSaveTime = now_time;
        saveState();
    }

    public static void saveState() {
        // Before restoreState finishes, or while a reset is under way, nothing is written.
        if (!stateRestored) {
            return;
        }

        try {
            // Each state encodes itself into its own child object under a fixed key; restoreState
            // reads the same keys, with MetaState stored under news.
            JSONObject json = new JSONObject();

            // Game
            JSONObject game_data = new JSONObject();
            gameState.encodeWithCoder(game_data);
            json.put(CDR_STATE_GAME, game_data);

            // Shop
            JSONObject shop_data = new JSONObject();
            shopState.encodeWithCoder(shop_data);
            json.put(CDR_STATE_SHOP, shop_data);

            // General
            JSONObject general_data = new JSONObject();
            generalState.encodeWithCoder(general_data);
            json.put(CDR_STATE_GENERAL, general_data);

            // News
            JSONObject news_data = new JSONObject();
            metaState.encodeWithCoder(news_data);
            json.put(CDR_STATE_NEWS, news_data);

            // Sacrifice
            JSONObject sacrifice_data = new JSONObject();
            sacrificeState.encodeWithCoder(sacrifice_data);
            json.put(CDR_STATE_SACRIFICE, sacrifice_data);

            // Exchange
            JSONObject exchange_data = new JSONObject();
            exchangeState.encodeWithCoder(exchange_data);
            json.put(CDR_STATE_EXCHANGE, exchange_data);

            // Mopub
            JSONObject mopub_data = new JSONObject();
            mopubState.encodeWithCoder(mopub_data);
            json.put(CDR_STATE_MOPUB, mopub_data);

            // Fortune
            JSONObject fortune_data = new JSONObject();
            fortuneState.encodeWithCoder(fortune_data);
            json.put(CDR_STATE_FORTUNE, fortune_data);

            // The whole file is replaced with this one JSON string.
            saveJsonToFile(json.toString(), FILE_STATE_NAME);
            Log.d(LOG_TAG, "==== State saved. ====");

        } catch (JSONException | NullPointerException e) {
            // A null state field throws NullPointerException inside the try, so the whole save is
            // skipped before the file is opened and the previous file stays as it was.
            e.printStackTrace();
        }
    }

    public static void init() {
        Calendar c = Calendar.getInstance();
        // Starting the clock at launch means processAppStart measures from startup until the first
        // throttled save moves it.
        lastSaveTime = c.getTimeInMillis();


        // Init definer
        getGameDefaults();

        // (Init of Network Manager)
        networkManager = new NetworkManager(ClickerCoreApplication.getContext());

        // Created unconditionally, replacing any alerts manager made earlier through
        // getAlertsManager.
        alertsManager = new AlertsManager();

        // Restores with no backups, which either loads the save file or sets up a new player.
        restoreState(null);
    }

    /**
     * Runs when the game returns to the foreground. The same random key goes to the start request
     * and then to the cheat check. Only a non-cheater result catches up background time, updates
     * the player and calls callback.onSuccess; a cheater result restarts without calling the
     * callback, and either failure calls onFail first and then restarts.
     */
    public static void processAppStart(final Activity activity, final Block<Void> callback) {
        long now_time = new Date().getTime();

        // Example: last save at 0 and now at 250000 ms gives 250000, at or over 240000, so the
        // game restarts without contacting the server.
        if (now_time - lastSaveTime >= MAX_INTERVAL_WITHOUT_RELOAD) {
            // Too much time has passed
            ((ClickerCoreApplication) activity.getApplication()).restartGame(activity);
            return;
        }

        final String randKey = SecureHelper.generateRandomSimpleString();

        getMetaManager().processApplicationStart(randKey, new Block<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject data) {
                // Anticheat time check
                getGeneralManager().checkCheater(data.optJSONObject("anticheat-time"), randKey, new Block<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isCheater) {
                        if (!isCheater) {
                            // Not a cheater
                            JSONObject newsData = data.optJSONObject("news-get");
                            // News is processed only when the reply holds a news-get object;
                            // optJSONObject gives null when the key is absent or not an object.
                            if (newsData != null) {
                                getMetaManager().processNewsData(newsData, true, null);
                            }

                            // Offline progress is applied from the stored previous birth time
                            // before the player data from the reply is merged.
                            getGameManager().processBackgroundTimeForLastTick(getGameState().getPreviousBirthTime());
                            getGameManager().updatePlayerWithData(data, null);

                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                        } else {
                            ((ClickerCoreApplication) activity.getApplication()).restartGame(activity);
                        }
                    }

                    @Override
                    public void onFail(Exception error) {
                        if (callback != null) {
                            callback.onFail(error);
                        }

                        ((ClickerCoreApplication) activity.getApplication()).restartGame(activity);
                    }
                });
            }

            @Override
            public void onFail(Exception error) {
                if (callback != null) {
                    callback.onFail(error);
                }

                ((ClickerCoreApplication) activity.getApplication()).restartGame(activity);
            }
        });
    }

    /**
     * emergencyMap is null on a normal start and holds the four backups from resetGameProgress
     * during a reset; its entries are cast to maps without a check.
     */
    public static void restoreState(Map<String, Object> emergencyMap) {
        String res = loadJsonFromFile(FILE_STATE_NAME);

        // An empty string means the save file does not exist, or yielded no text when read, so the
        // player is set up as new.
        if (res.equals("")) {
            // Not successfully. New player.
            getShopManager().initializeSales();
            // Called only to create these managers and their empty states.
            getAdsManager();
            getExchangeManager();
            getFortuneManager();

            if (emergencyMap == null) {
                // Without backups every remaining manager is created fresh; GameManager goes
                // through getGameManager, so its init runs.
                getGameManager();
                getGeneralManager();
                getMetaManager();
                getSacrificeManager();
            } else {
                // Each backup is applied to the current state, created if missing, and a new
                // manager is built around it directly, so GameManager.init is not called on this
                // path.
                getGameState().restoreFromBackup((Map<String, Object>) emergencyMap.get(CDR_STATE_GAME));
                gameManager = new GameManager(getGameState());

                getGeneralState().restoreFromBackup((Map<String, Object>) emergencyMap.get(CDR_STATE_GENERAL));
                generalManager = GeneralManager.newWithState(getGeneralState());

                getMetaState().restoreStateFromBackup((Map<String, Object>) emergencyMap.get(CDR_STATE_NEWS));
                metaManager = new MetaManager(getMetaState());

                getSacrificeState().restoreFromBackup((Map<String, Object>) emergencyMap.get(CDR_STATE_SACRIFICE));
                sacrificeManager = new SacrificeManager(getSacrificeState());
            }
        } else {
            JSONObject jsonData;
            try {
                // A file that does not parse as JSON ends the method here, so stateRestored keeps
                // its value, no restore intent is sent and analytics is not told the player id.
                jsonData = new JSONObject(res);
            } catch (JSONException e) {
                return;
            }

            // Game state
            gameState = GameState.initWithCoder(jsonData.optJSONObject(CDR_STATE_GAME));
            // Backups are applied after the file is decoded, on top of the decoded state.
            if (emergencyMap != null)
                getGameState().restoreFromBackup((Map<String, Object>) emergencyMap.get(CDR_STATE_GAME));

            gameManager = new GameManager(getGameState());

            // optJSONObject returns null when a key is missing, so each initWithCoder receives
            // null for any state absent from the file.
            shopState = ShopState.initWithCoder(jsonData.optJSONObject(CDR_STATE_SHOP));
            shopManager = ShopManager.newWithState(shopState);

            // Sales are set up on both branches, after the shop state is in place.
            shopManager.initializeSales();

            generalState = GeneralState.initWithCoder(jsonData.optJSONObject(CDR_STATE_GENERAL));
            if (emergencyMap != null)
                getGeneralState().restoreFromBackup((Map<String, Object>) emergencyMap.get(CDR_STATE_GENERAL));

            generalManager = GeneralManager.newWithState(getGeneralState());

            metaState = MetaState.initWithCoder(jsonData.optJSONObject(CDR_STATE_NEWS));
            if (emergencyMap != null)
                getMetaState().restoreStateFromBackup((Map<String, Object>) emergencyMap.get(CDR_STATE_NEWS));

            metaManager = new MetaManager(getMetaState());

            SacrificeState sacrificeStateTemp = new SacrificeState();
            // SacrificeState decodes into a fresh instance and reports success; on failure the
            // field is cleared, so getSacrificeState below supplies a new empty state instead of
            // the one that failed to decode.
            if (sacrificeStateTemp.initWithCoder(jsonData.optJSONObject(CDR_STATE_SACRIFICE))) {
                sacrificeState = sacrificeStateTemp;
            } else {
                sacrificeState = null;
            }

            if (emergencyMap != null)
                getSacrificeState().restoreFromBackup((Map<String, Object>) emergencyMap.get(CDR_STATE_SACRIFICE));
            sacrificeManager = new SacrificeManager(getSacrificeState());

            // These three states are never touched by emergencyMap; they come only from the file.
            mopubState = MopubState.initWithCoder(jsonData.optJSONObject(CDR_STATE_MOPUB));
            adsManager = new AdsManager(getMopubState());

            exchangeState = ExchangeState.initWithCoder(jsonData.optJSONObject(CDR_STATE_EXCHANGE));
            exchangeManager = new ExchangeManager(getExchangeState());

            fortuneState = FortuneState.initWithCoder(jsonData.optJSONObject(CDR_STATE_FORTUNE));
            fortuneManager = new FortuneManager(getFortuneState());
        }

        // A token that arrived before generalManager existed was parked in preferences by
        // updatePushToken and is sent now, once.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ClickerCoreApplication.getContext());

        // Only the flag is checked, not the value; generalManager exists by this point on both
        // branches, so updatePushToken sends the token instead of parking it again.
        if (prefs.getBoolean("need_sent_token_to_server", false)) {
            String pushToken = prefs.getString("need_sent_token_value", null);
            updatePushToken(pushToken);
            prefs.edit().remove("need_sent_token_to_server").remove("need_sent_token_value").apply();
        }

        //Start saving of state
        stateRestored = true;
        // Sent after stateRestored is set, so any save triggered in response is written.
        Common.sendIntent("states_restored");

        //Send player id for analytics
        getAnalyticsManager().savePlayerId();
    }

    /**
     * Wipes progress while carrying over four backed-up states; saving is disabled first so
     * nothing writes while fields are null.
     */
    @SuppressWarnings("unused")
    public static void resetGameProgress() {
        stateRestored = false;

        Map<String, Object> emergencyStates = new HashMap<>();
        // Backups are taken before any field is cleared; the getters create a state if one is
        // missing, so each of the four keys gets a value.
        emergencyStates.put(CDR_STATE_GENERAL, getGeneralState().backupState());
        emergencyStates.put(CDR_STATE_GAME, getGameState().backupState());
        emergencyStates.put(CDR_STATE_NEWS, getMetaState().backupState());
        emergencyStates.put(CDR_STATE_SACRIFICE, getSacrificeState().backupState());

        Common.sendIntent("states_will_reset");

        // The running game is paused before its manager is dropped.
        getGameManager().pause();

        // Sacrifice, fortune, mopub and the ads manager are not cleared, so restoreState's getters
        // find and reuse those objects, and the sacrifice backup is applied to the existing
        // SacrificeState.
        gameManager = null;
        gameState = null;
        shopManager = null;
        shopState = null;
        generalManager = null;
        generalState = null;
        metaManager = null;
        metaState = null;
        exchangeState = null;
        exchangeManager = null;

        // Deleting the file first sends restoreState down the new-player branch, where the backups
        // are applied.
        deleteFile(FILE_STATE_NAME);

        restoreState(emergencyStates);

        // Queued alerts from the old progress are dropped after the new state is in place.
        getAlertsManager().cleanAllQueues();
    }


    // -----------------------------------   IO /STATES  ------------------------------------------


    public static void saveAddJsonToFile(String jsonString, String add) {
        // Extra files share the add_ prefix: an add of x gives the file name add_x, and
        // loadAddJsonFromFile builds the same name.
        saveJsonToFile(jsonString, String.format(SAVE_ADD_PATH, add));
    }

    /**
     * Private mode replaces any earlier content of the file; failures are only logged and nothing
     * is returned to the caller.
     */
    private static void saveJsonToFile(String jsonString, String file_name) {
        try (FileOutputStream out =
                    ClickerCoreApplication.getContext().openFileOutput(file_name, Context.MODE_PRIVATE)) {

            // getBytes uses the platform default charset, which is UTF-8 on Android.
            out.write(jsonString.getBytes());
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    private static void deleteFile(String file_name) {
        // Context.deleteFile returns false for a missing file, and that result is ignored here.
        ClickerCoreApplication.getContext().deleteFile(file_name);
    }

    public static String loadAddJsonFromFile(String add) {
        return loadJsonFromFile(String.format(SAVE_ADD_PATH, add));
    }

    /**
     * Returns an empty string for a missing file, which restoreState treats as a new player.
     */
    private static String loadJsonFromFile(String file_name) {
        File file = ClickerCoreApplication.getContext().getFileStreamPath(file_name);

        if (!file.exists()) {
            return "";
        }

        StringBuilder readed = new StringBuilder();

        try (BufferedReader bReader = new BufferedReader(new FileReader(file))) {
            String line;

            // readLine drops line breaks, so multi-line content is joined into one line; JSON
            // still parses this way as long as no string value spans lines.
            while ((line = bReader.readLine()) != null) {
                readed.append(line);
            }
        } catch (IOException e) {
            // On a read error the text gathered so far is still returned.
            String error_msg = e.getMessage();
            Log.e(LOG_TAG, error_msg);
        }

        return readed.toString();
    }


    // -----------------------------------   GAME CYCLE   -----------------------------------------


    public static boolean isGamePaused() {
        // No game manager yet counts as paused.
        return gameManager == null || gameManager.isPaused();
    }

    public static void resumeGame(Activity activity) {
        // Resuming goes through the full start check with no callback, so it can end in a restart.
        if (gameManager != null && gameManager.isPaused()) {
            // Start reload
            processAppStart(activity, null);
        }
    }

    public static void pauseGame() {
        // Alarms are cleared before new ones are set, so each pause leaves one current set of
        // reminders.
        if (gameManager != null && !gameManager.isPaused()) {
            gameManager.pause();
            removeLocalNotifications();
            addLocalNotifications();
        }
    }

    public static void onCreateMainActivity(MainActivity mainActivity) {
        // Returns before restoreState has built the shop; ads are then not initialized either.
        if (shopManager == null) {
            return;
        }

        shopManager.bindService(mainActivity);

        // Reads the field directly; restoreState creates the ads manager on both branches, so it
        // is set whenever the shop is.
        Manager.adsManager.initialize(mainActivity);
    }

    public static void onActivityResult(Activity mainActivity, int requestCode, int resultCode, Intent data) {
        if (shopManager == null) {
            return;
        }

        shopManager.onActivityResult(mainActivity, requestCode, resultCode, data);
    }

    public static void onDestroyMainActivity(Activity mainActivity) {
        // Mirrors onCreateMainActivity, unbinding the shop service bound there.
        if (shopManager == null) {
            return;
        }

        shopManager.unbindService(mainActivity);
    }


    // -----------------------------------   RECEIVERS   ------------------------------------------


    public static boolean isStateRestored() {
        return stateRestored;
    }


    // -----------------------------------   OS SERVICES   ----------------------------------------

    private static final int ENUM_NOTIFICATION_BANK = 1;
    @SuppressWarnings("unused")
    private static final int ENUM_NOTIFICATION_BATTLE = 2;
    /**
     * These values serve as both notification ids and PendingIntent request codes; battle and
     * building are only cancelled, never scheduled here.
     */
    private static final int ENUM_NOTIFICATION_COLLECTOR = 3;
    private static final int ENUM_NOTIFICATION_BUILDING = 4;
    private static final int ENUM_NOTIFICATION_DAILY = 5;


    /**
     * Schedules up to three alarms: a one-shot bank reminder, a weekly repeating collector
     * reminder and a daily return reminder whose first time follows the earlier of the other two.
     */
    private static void addLocalNotifications() {
        Context context = ClickerCoreApplication.getContext();

        Intent activityIntent = new Intent(context, MainLoaderActivity.class);
        PendingIntent activityPendingIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Capacity event
        long bankNotificationTime = -1L;
        double peopleDiff = gameState.getBankCapacity().getValue() - gameState.getBankCurrent().getValue();
        long partChargeTimeMs = gameState.getBankPartChargeTime();
        // Example: capacity 1000, current 400 and 20 per second give 600 / 20 = 30, plus 1 is 31,
        // times a part charge time of 2000 ms is 62000 ms.
        double timeMs = (1 + (peopleDiff / gameState.getBankPPS().getValue())) * ((Long) partChargeTimeMs).doubleValue();
        long shiftedCapTime = Math.round(timeMs);

        // Only waits over one minute are scheduled, and the upper bound keeps now plus the wait
        // within a long. A zero rate makes timeMs infinite or NaN; Math.round turns these into
        // Long.MAX_VALUE, Long.MIN_VALUE or 0, and each fails this test.
        if (shiftedCapTime > 60000 && shiftedCapTime < Long.MAX_VALUE - System.currentTimeMillis()) {
            Intent intentBank = new Intent(context, AlarmReceiver.class);
            intentBank.putExtra("key", ENUM_NOTIFICATION_BANK);
            intentBank.putExtra("title", context.getString(R.string.push_local_bank));
            intentBank.putExtra("text", context.getString(R.string.push_local_bank_b));
            intentBank.putExtra("ticker", context.getString(R.string.app_name));

            intentBank.putExtra("small_icon", R.drawable.ic_stat_icon);
            intentBank.putExtra("large_icon", R.drawable.notification_bank);

            intentBank.putExtra("defaults", Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            // The fixed request code with FLAG_UPDATE_CURRENT makes a later schedule replace the
            // extras of the existing pending intent instead of adding a second one.
            PendingIntent pendingIntentBank = PendingIntent.getBroadcast(context, ENUM_NOTIFICATION_BANK, intentBank, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // bankNotificationTime stays at -1 when no bank alarm is set, which the steps below
            // read as no time.
            bankNotificationTime = System.currentTimeMillis() + shiftedCapTime;

            alarmManager.set(AlarmManager.RTC_WAKEUP, bankNotificationTime, pendingIntentBank);
        }

        // Collectors event
        long collectorNotificationTime;
        List<Collector> newCollectors = new ArrayList<>(gameState.getCollectors().size());
        for (Collector collector : gameState.getCollectors()) {
            // Only built collectors that still need more than a minute are considered; null
            // entries are skipped.
            if (collector != null && collector.getLevel() > 0 && collector.getTimeToReady() > 60000L) {
                newCollectors.add(collector);
            }
        }

        if (newCollectors.size() > 0) {
            Collections.sort(newCollectors, new Comparator<Collector>() {
                @Override
                public int compare(Collector lhs, Collector rhs) {
                    long left = lhs.getTimeToReady();
                    long right = rhs.getTimeToReady();

                    if (left < right) {
                        return -1;
                    } else if (left > right) {
                        return 1;
                    }

                    return 0;
                }
            });

            Intent intentBank = new Intent(context, AlarmReceiver.class);
            intentBank.putExtra("key", ENUM_NOTIFICATION_COLLECTOR);
            intentBank.putExtra("title", context.getString(R.string.push_local_collector));
            intentBank.putExtra("text", context.getString(R.string.push_local_collector_b));

            intentBank.putExtra("small_icon", R.drawable.ic_stat_icon);
            intentBank.putExtra("large_icon", R.mipmap.ic_launcher);

            intentBank.putExtra("defaults", Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            PendingIntent pendingIntentBank = PendingIntent.getBroadcast(context, ENUM_NOTIFICATION_COLLECTOR, intentBank, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // After the ascending sort the last collector has the longest wait, so the alarm fires
            // when all listed collectors are ready. Example: waits of 90000 and 300000 ms give now
            // plus 300000 ms, then it repeats weekly.
            collectorNotificationTime = System.currentTimeMillis() + newCollectors.get(newCollectors.size() - 1).getTimeToReady();
            alarmManager.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    collectorNotificationTime,
                    DateUtils.WEEK_IN_MILLIS,
                    pendingIntentBank);

            // The earlier of the bank and collector times feeds the return reminder; with no bank
            // alarm the collector time is taken as is.
            if (bankNotificationTime < 0L) {
                bankNotificationTime = collectorNotificationTime;
            } else {
                bankNotificationTime = Math.min(bankNotificationTime, collectorNotificationTime);
            }
        }

        long triggerTime;

        // With neither alarm set the return reminder counts from now; otherwise it counts from the
        // earlier alarm, and in both cases it then repeats daily.
        if (bankNotificationTime < 0L) {
            triggerTime = System.currentTimeMillis() + getGameDefaults().getReturnPushDelay();
        } else {
            triggerTime = bankNotificationTime + getGameDefaults().getReturnPushDelay();
        }

        Intent intentBank = new Intent(context, AlarmReceiver.class);
        intentBank.putExtra("key", ENUM_NOTIFICATION_DAILY);
        intentBank.putExtra("title", context.getString(R.string.push_local_return));
        intentBank.putExtra("text", context.getString(R.string.push_local_return_b));
        intentBank.putExtra("small_icon", R.drawable.ic_stat_icon);
        intentBank.putExtra("large_icon", R.mipmap.ic_launcher);

        intentBank.putExtra("defaults", Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        PendingIntent pendingIntentBank = PendingIntent.getBroadcast(context, ENUM_NOTIFICATION_DAILY, intentBank, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, DateUtils.DAY_IN_MILLIS, pendingIntentBank);
    }


    /**
     * Cancels both shown notifications and pending alarms for every id, including battle and
     * building.
     */
    private static void removeLocalNotifications() {
        Context context = ClickerCoreApplication.getContext();

        // Cleaning local notifications
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(ENUM_NOTIFICATION_BANK);
        nm.cancel(ENUM_NOTIFICATION_BATTLE);
        nm.cancel(ENUM_NOTIFICATION_COLLECTOR);
        nm.cancel(ENUM_NOTIFICATION_BUILDING);
        nm.cancel(ENUM_NOTIFICATION_DAILY);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        String[] alarmIds = {
                String.valueOf(ENUM_NOTIFICATION_BANK),
                String.valueOf(ENUM_NOTIFICATION_BATTLE),
                String.valueOf(ENUM_NOTIFICATION_COLLECTOR),
                String.valueOf(ENUM_NOTIFICATION_BUILDING),
                String.valueOf(ENUM_NOTIFICATION_DAILY)
        };
        for (int i = 0; i < alarmIds.length; i++)
        {
            // Alarms are scheduled with broadcast intents, so cancel with matching ones
            PendingIntent pendingIntentBank = PendingIntent.getBroadcast(context, Integer.valueOf(alarmIds[i]),
                    new Intent(intent), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // PendingIntent matching ignores extras, so a bare intent for AlarmReceiver with the
            // same request code finds the alarm set earlier; a cancel error is logged and the loop
            // goes on to the next id.
            try {
                alarmManager.cancel(pendingIntentBank);
            } catch (Exception e) {
                Log.e(LOG_TAG, "AlarmManager update was not canceled. " + e.toString());
            }
        }
    }


    // -----------------------------------  PUSH TOKEN  -------------------------------------------


    public static void updatePushToken(String pushToken) {
        // A null token is ignored and not parked.
        if (pushToken == null) {
            return;
        }

        // Checks the field rather than the getter, so no GeneralManager is created just to send a
        // token.
        if (generalManager != null) {
            generalManager.updatePushToken(pushToken);
            generalManager.saveToServer();
        } else {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ClickerCoreApplication.getContext());
            prefs.edit()
                    .putBoolean("need_sent_token_to_server", true)
                    .putString("need_sent_token_value", pushToken)
                    .apply();
        }
    }
}
