/*
 * Maps a MicroAlert kind constant to a new toast subclass bound to the given context, returning
 * null for any kind not listed in the switch.
 */
package com.torromex.rupee.view.toasts;

import android.content.Context;

import com.torromex.rupee.model.alerts.MicroAlert;

public class MicroAlertToastBuilder {

    /**
     * The returned toast has no MicroAlert attached, so call setMicroAlert before
     * generateMicroAlert for the achievement kind, which otherwise returns null.
     */
    public static MicroAlertToast instantiateMicroAlertToast(Context context, int id){
        switch (id){
            case MicroAlert.MICRO_ALERT_KIND_LEAGUE:
                return new MicroAlertLeagueToast(context);
            case MicroAlert.MICRO_ALERT_KIND_ACHIEVEMENT:
                return new MicroAlertAchievementToast(context);
            case MicroAlert.MICRO_ALERT_KIND_BUILDINGCOMPLETE:
                return new MicroAlertBuildingCompleteToast(context);
            default:
                return null;
        }
    }

}
