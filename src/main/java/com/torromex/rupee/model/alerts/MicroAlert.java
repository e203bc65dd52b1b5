/*
 * Holds one short notification for AlertsManager's micro queue, pairing a kind code with an
 * optional info map. For achievements, the map holds the Achievement under "achievement".
 */
package com.torromex.rupee.model.alerts;

import java.util.HashMap;
import java.util.Map;

public class MicroAlert {
    public static final int MICRO_ALERT_KIND_UNKNOWN = 0;
    public static final int MICRO_ALERT_KIND_ACHIEVEMENT = 1;
    public static final int MICRO_ALERT_KIND_LEAGUE = 2;
    public static final int MICRO_ALERT_KIND_CARAVAN = 3;
    public static final int MICRO_ALERT_KIND_BUILDINGCOMPLETE = 5;
    public static final int MICRO_ALERT_KIND_CHAT = 6;
    public static final int MICRO_ALERT_KIND_WATCHBONUS = 7;

    /**
     * Unlike the other alert classes, this field is public and writable, so outside code can
     * change the kind after construction.
     */
    public int kind;
    private Map<String, Object> info;

    public int getKind() {
        return kind;
    }

    public Map<String, Object> getInfo() {
        if(info == null)
            return null;

        return new HashMap<String, Object>(info);
    }

    public MicroAlert(int kind, Map<String, Object> info) {
        this.kind = kind;
        this.info = info;
    }
}
