/*
 * Holds one help prompt for AlertsManager's help queue: a kind code from the constants here and an
 * optional info map, shaped like Alert and MicroAlert but with its own numbering.
 */
package com.torromex.rupee.model.alerts;

import java.util.HashMap;
import java.util.Map;

public class HelpAlert {
    /**
     * These codes are separate from Alert's, so the same number can mean different things in the
     * two classes. PUSHENABLING, at 102, sits outside the low run.
     */
    public static final int HELP_ALERT_KIND_NONE = 0;
    public static final int HELP_ALERT_KIND_FIRSTMOUNTAIN = 1;
    public static final int HELP_ALERT_KIND_POWERUP = 2;
    public static final int HELP_ALERT_KIND_SOMECOINS = 3;
    public static final int HELP_ALERT_KIND_DAILYREWARD = 4;
    public static final int HELP_ALERT_KIND_BUILDING = 5;
    public static final int HELP_ALERT_KIND_COLLECTOR = 6;
    public static final int HELP_ALERT_KIND_BANK = 7;
    public static final int HELP_ALERT_KIND_MORECOINS = 8;
    public static final int HELP_ALERT_KIND_COLLECTBANK = 10;
    public static final int HELP_ALERT_KIND_PUSHENABLING = 102;
    public static final int HELP_ALERT_KIND_SECONDBUILDING = 11;

    private int kind;
    private Map<String, Object> info;

    public int getKind() {
        return kind;
    }

    public Map<String, Object> getInfo() {
        if(info == null)
            return null;

        return new HashMap<String, Object>(info);
    }

    public HelpAlert(int kind, Map<String, Object> info) {
        this.kind = kind;
        this.info = info;
    }


}
