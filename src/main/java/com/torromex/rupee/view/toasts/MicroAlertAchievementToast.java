/*
 * Builds a long Android toast announcing an achievement, taking the Achievement object from the
 * "achievement" entry of the attached MicroAlert's info map. It returns null instead of a toast
 * when no alert is attached, when the map is null or has no such key, or when the entry is not an
 * Achievement.
 */
package com.torromex.rupee.view.toasts;

import android.content.Context;
import android.widget.Toast;

import com.torromex.rupee.R;
import com.torromex.rupee.model.alerts.MicroAlert;
import com.torromex.rupee.model.game.entities.achievement.Achievement;

import java.util.Map;

public class MicroAlertAchievementToast extends MicroAlertToast {

    public MicroAlertAchievementToast(Context context) {
        super(context);
    }

    @Override
    public Toast generateMicroAlert() {
        Achievement achievement;
        MicroAlert microAlert = getMicroAlert();
        if(getMicroAlert() == null) return null;

        Map<String, Object> info = microAlert.getInfo();

        if (info == null || !info.containsKey("achievement"))
            return null;

        try {
            achievement = (Achievement) info.get("achievement");
        } catch (ClassCastException e) {
            return null;
        }

        // The text is the short award string, then one space, then the achievement's caption in
        // the toast's context.
        return Toast.makeText(getContext(), String.format("%s %s",
                getContext().getString(R.string.achievement_award_short),
                achievement.getCaption(getContext())), Toast.LENGTH_LONG);
    }

}
