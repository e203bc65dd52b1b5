package com.torromex.rupee.view.toasts;

import android.content.Context;

public class MicroAlertToastBuilder {

    /**
     * Maps alert type ids to toast classes; any other id, including 3 and 4, returns null.
     */
    public static MicroAlertToast instantiateMicroAlertToast(Context context, int id){
        switch (id){
            case 2:
                return new MicroAlertLeagueToast(context);
            case 1:
                return new MicroAlertAchievementToast(context);
            case 5:
                return new MicroAlertBuildingCompleteToast(context);
            default:
                return null;
        }
    }

}
