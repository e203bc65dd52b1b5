/*
 * Holds the player's general profile: ids, nick, social network, push token, rating and banner
 * timing, event id, vote times and the anti-cheat clock baseline. It is created empty with init,
 * or from a saved JSONObject with initWithCoder, and written back with encodeWithCoder under the
 * CDR_ keys. backupState and restoreFromBackup move a smaller subset through a plain Map.
 * GeneralManager mutates it, while other code reads it as IGeneralState. Package-private setters
 * keep the dbj flag and the clock baseline settable only from this package.
 */
package com.torromex.rupee.model.general;

import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.game.entities.city.Building;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralState implements IGeneralState {

    //---Coder---
    private static final String CDR_PLAYER_ID = "player_id";
    private static final String CDR_LOCAL_NICK = "local_nick";
    private static final String CDR_CURRENT_NICK = "current_nick";
    private static final String CDR_CURRENT_NETWORK = "current_network";
    private static final String CDR_CURRENT_NETWORK_ID = "current_network_id";
    private static final String CDR_LOCAL_AVATAR_NAME = "local_avatar_name";
    private static final String CDR_NICK_CHANGED = "is_nick_changed";
    private static final String CDR_BOTS_AVATARS = "default_bots_avatars";
    private static final String CDR_GCID = "gcid";
    private static final String CDR_FBID = "fbid";
    private static final String CDR_VKID = "vkid";
    private static final String CDR_BORDELLO_VK_ID = "bordello_id";
    private static final String CDR_BORDELLO_FB_ID = "bordello_fb_id";
    private static final String CDR_FB_POSTING = "fb_posting";
    private static final String CDR_PUSH_TOKEN = "push_token";
    private static final String CDR_LAST_EVENT_ID = "event_id";
    private static final String CDR_VOTE_TIMES = "vote_times";
    private static final String CDR_VOTE_TIMES_KEY = "key";
    private static final String CDR_VOTE_TIMES_VALUE = "value";
    private static final String CDR_STAT_HEAT1 = "stat_heat_1";
    private static final String CDR_STAT_HEAT2 = "stat_heat_2";
    private static final String CDR_STAT_HEAT3 = "stat_heat_3";
    private static final String CDR_STAT_INVITE_FRIEND = "stat_invite_friend";
    private static final String CDR_STAT_BUILDING_FC = "stat_building_fc";
    /**
     * The dbj flag is stored under this key in both the coder and the backup map.
     */
    private static final String CDR_BJ = "hello_world_test_write";
    private static final String CDR_BANNER_DATE = "banner_date";
    private static final String CDR_PREVIOUS_RATE_TICK = "previous_rating_tick";
    private static final String CDR_LAST_RATED_VERSION = "last_rated_version";
    private static final String CDR_TIME_TO_RATING_LEFT = "time_to_rating_left";
    private static final String CDR_STAT_TOTAL_IAPS = "stat_total_iaps";
    private static final String CDR_STAT_ALERT_IAPS = "stat_alert_iaps";
    private static final String CDR_STAT_GOOD_FRIEND = "stat_good_friend";
    private static final String CDR_STAT_BAD_FRIEND = "stat_bad_friend";
    private static final String CDR_INITIAL_NICK = "initial_nick";
    /**
     * Key for timeDiffUsual, the clock-gap baseline that checkCheater sets.
     */
    private static final String CDR_ANTI_CHEAT_TIME = "anti-cheat_time";

    //---User's personal ID---
    private String playerId;

    //---Nik---
    private String localAvatarName;
    private String currentNick;

    /**
     * Network code name such as "vk", set by GeneralManager.changeCurrentSocNetwork together with
     * currentNetworkId.
     */
    private String currentNetwork;
    private String currentNetworkId;
    private String bordelloVkId;
    private String bordelloFbId;
    /**
     * Neither this flag nor friendsAlowed is written by encodeWithCoder or backupState, so both
     * start false after every load.
     */
    private boolean fbPostingDisabled;

    //---PUSH---
    private String pushToken;

    //---Friends---
    private boolean friendsAlowed;

    //---ADS---
    private long bannerDateLast;

    //---Rating---
    private String lastRatedVersion;
    /**
     * Starts from the game defaults' first-ask time in the no-arg constructor. A load replaces it
     * with the stored value.
     */
    private long timeToRatingLeft;

    private boolean nicknameChanged;

    //---Events---
    private int lastEventId;
    /**
     * Initialized eagerly, so lookups never meet a null map, even when the coder has no vote
     * array.
     */
    private Map<String, Long> userVoteTimes = new HashMap<String, Long>();

    //---DBJ---
    private boolean dbj;

    /**
     * Baseline gap in milliseconds between device time and server time. A value of 0 means none
     * has been recorded yet, and GeneralManager.checkCheater fills it on first use.
     */
    private long timeDiffUsual;

    public static GeneralState init() {
        return new GeneralState();
    }

    public static GeneralState initWithCoder(JSONObject coder) {
        return new GeneralState(coder);
    }

    /**
     * Reads the game defaults through Manager, so Manager must be set up before any GeneralState
     * is created.
     */
    private GeneralState() {
        setTimeToRatingLeft(Manager.getGameDefaults().getRatingFirstAskTime());
    }

    /**
     * Calling this() first sets the rating default, but the later optLong read replaces it with 0
     * when the key is absent.
     */
    private GeneralState(JSONObject coder) {
        this();
        // For absent keys, optString yields "", optBoolean yields false and optLong/optInt yield
        // 0. Since encodeWithCoder skips null strings, a null field reads back as "", except the
        // bordello ids, which read back as null.
        playerId = coder.optString(CDR_PLAYER_ID);
        currentNick = coder.optString(CDR_CURRENT_NICK);
        currentNetwork = coder.optString(CDR_CURRENT_NETWORK);
        currentNetworkId = coder.optString(CDR_CURRENT_NETWORK_ID);
        localAvatarName = coder.optString(CDR_LOCAL_AVATAR_NAME);
        nicknameChanged = coder.optBoolean(CDR_NICK_CHANGED);
        // The null fallback keeps ids that were never set as null, so isHaveBordello stays false
        // after a save and load round trip.
        bordelloVkId = coder.optString(CDR_BORDELLO_VK_ID, null);
        bordelloFbId = coder.optString(CDR_BORDELLO_FB_ID, null);
        dbj = coder.optBoolean(CDR_BJ);
        // A missing or non-array entry leaves userVoteTimes empty.
        JSONArray voteTimes = coder.optJSONArray(CDR_VOTE_TIMES);
        if (voteTimes != null) {
            for (int i = 0; i < voteTimes.length(); i++) {
                JSONObject voteParams = voteTimes.optJSONObject(i);
                String key = voteParams.optString(CDR_VOTE_TIMES_KEY);
                long value = voteParams.optLong(CDR_VOTE_TIMES_VALUE);
                // Each element is a key and value object. A key repeated later in the array
                // overwrites the earlier time, and a missing value reads as 0.
                userVoteTimes.put(key, value);
            }
        }
        pushToken = coder.optString(CDR_PUSH_TOKEN);
        lastEventId = coder.optInt(CDR_LAST_EVENT_ID);
        bannerDateLast = coder.optLong(CDR_BANNER_DATE);
        lastRatedVersion = coder.optString(CDR_LAST_RATED_VERSION);
        timeToRatingLeft = coder.optLong(CDR_TIME_TO_RATING_LEFT);
        timeDiffUsual = coder.optLong(CDR_ANTI_CHEAT_TIME);
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getLocalAvatarName() {
        return localAvatarName;
    }

    public void setLocalAvatarName(String localAvatarName) {
        this.localAvatarName = localAvatarName;
    }


    public String getCurrentNick() {
        return currentNick;
    }

    public void setCurrentNick(String currentNick) {
        this.currentNick = currentNick;
    }


    public String getCurrentNetwork() {
        return currentNetwork;
    }

    public void setCurrentNetwork(String currentNetwork) {
        this.currentNetwork = currentNetwork;
    }


    public String getCurrentNetworkId() {
        return currentNetworkId;
    }

    public void setCurrentNetworkId(String currentNetworkId) {
        this.currentNetworkId = currentNetworkId;
    }


    public String getBordelloVkId() {
        return bordelloVkId;
    }

    public void setBordelloVkId(String bordelloVkId) {
        this.bordelloVkId = bordelloVkId;
    }


    public String getBordelloFbId() {
        return bordelloFbId;
    }

    public void setBordelloFbId(String bordelloFbId) {
        this.bordelloFbId = bordelloFbId;
    }

    /**
     * True when either id is set, for example after a VK switch in GeneralManager, which sets the
     * VK id and clears the Fb one.
     */
    public boolean isHaveBordello() {
        return bordelloFbId != null || bordelloVkId != null;
    }


    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }


    public boolean isFriendsAlowed() {
        return friendsAlowed;
    }

    public void setFriendsAlowed(boolean friendsAlowed) {
        this.friendsAlowed = friendsAlowed;
    }

    public boolean isFbPostingDisabled() {
        return fbPostingDisabled;
    }

    public void setFbPostingDisabled(boolean fbPostingDisabled) {
        this.fbPostingDisabled = fbPostingDisabled;
    }

    @Override
    public long getTimeToRatingLeft() {
        return timeToRatingLeft;
    }

    public void setTimeToRatingLeft(long timeToRatingLeft) {
        this.timeToRatingLeft = timeToRatingLeft;
    }

    public String getLastRatedVersion() {
        return lastRatedVersion;
    }

    public void setLastRatedVersion(String lastRatedVersion) {
        this.lastRatedVersion = lastRatedVersion;
    }

    public boolean isNickNameChanged() {
        return nicknameChanged;
    }

    public void setNicknameChanged(boolean nicknameChanged) {
        this.nicknameChanged = nicknameChanged;
    }

    public int getLastEventId() {
        return lastEventId;
    }

    public void setLastEventId(int lastEventId) {
        this.lastEventId = lastEventId;
    }

    public long getBannerDateLast() {
        return bannerDateLast;
    }

    public void setBannerDateLast(long bannerDateLast) {
        this.bannerDateLast = bannerDateLast;
    }

    public boolean isDBJ() {
        return dbj;
    }

    /**
     * Package-private, so only classes in this package, such as GeneralManager.resetPlayer, can
     * set the flag.
     */
    void setDBJ(boolean IS_JUST_INSTALLED) {
        dbj = IS_JUST_INSTALLED;
    }

    /**
     * True for any non-null version, an empty string included. A load yields an empty string when
     * the key is absent.
     */
    @Override
    public boolean isAfterUpdateRatingAsk() {
        return lastRatedVersion != null;
    }

    /**
     * No building is stored, so this is always null.
     */
    @Override
    public Building getLastOpenedBuildingAtShop() {
        return null;
    }

    /**
     * Null strings are skipped so their keys stay absent, while booleans and numbers are always
     * written. The keys must match those read in the coder constructor for a round trip.
     */
    public void encodeWithCoder(JSONObject coder) {
        try {
            coder.put(CDR_BJ, dbj);
            if (playerId != null) {
                coder.put(CDR_PLAYER_ID, playerId);
            }

            if (currentNick != null) {
                coder.put(CDR_CURRENT_NICK, currentNick);
            }

            if (currentNetwork != null) {
                coder.put(CDR_CURRENT_NETWORK, currentNetwork);
            }

            if (currentNetworkId != null) {
                coder.put(CDR_CURRENT_NETWORK_ID, currentNetworkId);
            }

            if (localAvatarName != null) {
                coder.put(CDR_LOCAL_AVATAR_NAME, localAvatarName);
            }

            coder.put(CDR_NICK_CHANGED, nicknameChanged);

            if (bordelloVkId != null) {
                coder.put(CDR_BORDELLO_VK_ID, bordelloVkId);
            }

            if (bordelloFbId != null) {
                coder.put(CDR_BORDELLO_FB_ID, bordelloFbId);
            }

            JSONArray voteTimes = new JSONArray();
            for (String key : userVoteTimes.keySet()) {
                JSONObject voteParam = new JSONObject();
                voteParam.put(CDR_VOTE_TIMES_KEY, key);
                voteParam.put(CDR_VOTE_TIMES_VALUE, userVoteTimes.get(key));
            }

            if (pushToken != null) {
                coder.put(CDR_PUSH_TOKEN, pushToken);
            }
            coder.put(CDR_LAST_EVENT_ID, lastEventId);
            coder.put(CDR_BANNER_DATE, bannerDateLast);

            if (lastRatedVersion != null) {
                coder.put(CDR_LAST_RATED_VERSION, lastRatedVersion);
            }

            coder.put(CDR_TIME_TO_RATING_LEFT, timeToRatingLeft);


            coder.put(CDR_ANTI_CHEAT_TIME, timeDiffUsual);

        } catch (JSONException e) {
            // A JSONException is only printed. Puts made before it stay in the coder, so the
            // object can be left partly filled.
            e.printStackTrace();
        }
    }

    /**
     * Captures a subset of fields into a Map for restoreFromBackup. The bordello ids,
     * nicknameChanged, lastEventId, timeDiffUsual and vote times are not included.
     */
    public Map<String, Object> backupState() {
        Map<String, Object> backup = new HashMap<String, Object>();
        if (playerId != null)
            backup.put(CDR_PLAYER_ID, playerId);

        if (localAvatarName != null)
            backup.put(CDR_LOCAL_AVATAR_NAME, localAvatarName);

        if (pushToken != null)
            backup.put(CDR_PUSH_TOKEN, pushToken);

        // The long and boolean fields are autoboxed to Long and Boolean, which is what
        // restoreFromBackup casts them back to.
        backup.put(CDR_BANNER_DATE, bannerDateLast);

        if (lastRatedVersion != null)
            backup.put(CDR_LAST_RATED_VERSION, lastRatedVersion);

        backup.put(CDR_TIME_TO_RATING_LEFT, timeToRatingLeft);
        backup.put(CDR_BJ, dbj);

        if (currentNick != null)
            backup.put(CDR_CURRENT_NICK, currentNick);

        if (currentNetworkId != null)
            backup.put(CDR_CURRENT_NETWORK_ID, currentNetworkId);

        if (currentNetwork != null)
            backup.put(CDR_CURRENT_NETWORK, currentNetwork);
        return backup;
    }

    /**
     * Expects a map from backupState, because the banner date, rating time and dbj entries are
     * unboxed directly and must be present. An absent string key sets its field to null rather
     * than keeping the current value. Fields outside the backup subset are left untouched.
     */
    public void restoreFromBackup(Map<String, Object> backup) {
        playerId = (String) backup.get(CDR_PLAYER_ID);

        localAvatarName = (String) backup.get(CDR_LOCAL_AVATAR_NAME);

        pushToken = (String) backup.get(CDR_PUSH_TOKEN);

        bannerDateLast = (Long) backup.get(CDR_BANNER_DATE);

        lastRatedVersion = (String) backup.get(CDR_LAST_RATED_VERSION);

        timeToRatingLeft = (Long) backup.get(CDR_TIME_TO_RATING_LEFT);

        dbj = (Boolean) backup.get(CDR_BJ);

        currentNick = (String) backup.get(CDR_CURRENT_NICK);

        currentNetwork = (String) backup.get(CDR_CURRENT_NETWORK);

        currentNetworkId = (String) backup.get(CDR_CURRENT_NETWORK_ID);
    }

    public long getTimeDiffUsual() {
        return timeDiffUsual;
    }

    /**
     * Package-private, and set only from this package, as GeneralManager.checkCheater does when no
     * baseline exists.
     */
    void setTimeDiffUsual(long timeDiffUsual) {
        this.timeDiffUsual = timeDiffUsual;
    }
}
