/*
 * Defines the payload that AlertsManager queues for ordinary alerts: an int kind picked from the
 * constants below, plus an optional map of named values. Consumers read the kind to decide how to
 * present the alert, and read extras such as a star count or an outcome from the map.
 */
package com.torromex.rupee.model.alerts;

import java.util.HashMap;
import java.util.Map;

public class Alert {
    /**
     * Kind codes are plain ints, not an enum, so the constructor accepts any int. Codes 11 to 13
     * are not defined in this class.
     */
    public static final int ALERT_KIND_UNKNOWN = 0;
    public static final int ALERT_KIND_PRE_CATACLYSM = 1;
    public static final int ALERT_KIND_CATACLYSM = 2;
    public static final int ALERT_KIND_FRIEND_GOOD = 3;
    public static final int ALERT_KIND_FRIEND_BAD = 4;
    public static final int ALERT_KIND_STAR_SHOP = 5;
    public static final int ALERT_KIND_HELP = 6;
    public static final int ALERT_KIND_AFTER_SPIN = 7;
    public static final int ALERT_KIND_FORTUNE_OUTCOME = 8;
    public static final int ALERT_KIND_RATING = 9;
    public static final int ALERT_KIND_PUSH = 10;
    public static final int ALERT_KIND_FIRST_PURCHASE = 16;
    public static final int ALERT_KIND_LEAGUE_REWARD = 17;
    public static final int ALERT_KIND_VIDEO_REWARD = 18;
    public static final int ALERT_KIND_FB_PUBLISH = 19;

    private int kind;
    private Map<String, Object> info;

    public int getKind() {
        return kind;
    }

    /**
     * Returns a shallow copy, so a caller can add or remove keys without changing the alert,
     * though the values themselves are shared. A null map stays null rather than becoming an empty
     * map.
     */
    public Map<String, Object> getInfo() {
        if(info == null)
            return null;

        return new HashMap<String, Object>(info);
    }

    public Alert(int kind, Map<String, Object> info) {
        this.kind = kind;
        // The caller's map is stored by reference, so later changes to it show through every
        // getInfo call.
        this.info = info;
    }

    /**
     * These codes belong to the same kind space as those above. 14 and 15 fill part of the gap
     * after 10, and the 1000 range stays clear of the low codes.
     */
    public static final int ALERT_KIND_HELP_BUY_BUILDING = 1005;
    public static final int ALERT_KIND_HELP_CARAVAN = 14;
    public static final int ALERT_KIND_HELP_PPS = 15;

    public static final int ALERT_KIND_HELP_MOUNTAIN_FIRST = 1000;
    public static final int ALERT_KIND_HELP_OPEN_POWERUPS = 1001;
    public static final int ALERT_KIND_HELP_BUY_POWERUP = 1002;
    public static final int ALERT_KIND_HELP_MOUNTAIN_SECOND = 1003;
    public static final int ALERT_KIND_HELP_OPEN_BUIDLINGS = 1004;
    public static final int ALERT_KIND_HELP_COLLECT_DAILY_REWARD = 1007;
    public static final int ALERT_KIND_HELP_OPEN_MARKET = 1006;



}
