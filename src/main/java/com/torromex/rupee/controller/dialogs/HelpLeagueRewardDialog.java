/*
 * Help dialog about league rewards that picks one of two layouts by the alert's "aboutGold" flag.
 * Each layout gets a panel with show and hide animations and a hide button through the base class.
 * An optional backdrop has its own fade animations, started from show and onStartHiding alongside
 * the panel's.
 */
package com.torromex.rupee.controller.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.torromex.rupee.R;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.alerts.Alert;

import java.util.Map;

public class HelpLeagueRewardDialog extends GameAlertDialog {
    /**
     * Backdrop that fades with the panel; it and its two animations stay null when the layout has
     * no such view.
     */
    private View background;
    private Animation bgShowAnim;
    private Animation bgHideAnim;

    public HelpLeagueRewardDialog(Context context) {
        super(context);

        setShowAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_show));
        setHideAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_hide));
    }

    /**
     * Requires an alert whose info holds a Boolean under "aboutGold". A missing alert, map or key,
     * or a value of another type, returns false. true selects the place-reward layout, false the
     * star-reward layout.
     */
    @Override
    public boolean prepareDialog() {
        Alert helpAlert = getAlert();
        if (helpAlert == null) {
            return false;
        }

        Map<String, Object> info = helpAlert.getInfo();
        if (info == null || !info.containsKey("aboutGold")) {
            return false;
        }

        boolean aboutGold;
        try {
            aboutGold = (Boolean) info.get("aboutGold");
        } catch (ClassCastException e) {
            return false;
        }

        // This branch keeps the animations loaded in the constructor.
        if (aboutGold) {
            View helpDialog = LayoutInflater.from(getContext())
                    .inflate(R.layout.layout_help_dialog_league_place_reward, null);
            setContentView(helpDialog);
            setAnimatedView(helpDialog.findViewById(R.id.league_place_reward_animated));
            setHideButton(helpDialog.findViewById(R.id.league_place_reward_hide_button));

            background = helpDialog.findViewById(R.id.league_place_reward_bg);
            if (background != null) {
                bgShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bg_show);
                bgHideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bg_hide);
            }
        } else {
            // New copies replace the constructor's animations; setHideAnimation moves the dismiss
            // listener onto the new hide animation.
            setShowAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_show));
            setHideAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_hide));
            View helpDialog = LayoutInflater.from(getContext()).inflate(R.layout.layout_help_dialog_league_reward, null);
            setContentView(helpDialog);
            setAnimatedView(helpDialog.findViewById(R.id.help_dialog_animated));
            setHideButton(helpDialog.findViewById(R.id.help_dialog_hide_button));

            TextView desc = helpDialog.findViewById(R.id.help_dialog_league_reward_desc_text_view);
            // The text is filled with the first entry of the league crystal reward array, so that
            // array must not be empty.
            desc.setText(helpDialog.getResources().getString(
                    R.string.stats_tournament_reward_help_alert_stars_desc,
                    Manager.getGameDefaults().getCrystalRewardForLeagues()[0]));

            // This layout's backdrop uses the same id as the PPS help layout.
            background = helpDialog.findViewById(R.id.help_dialog_pps_bg);
            if (background != null) {
                bgShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bg_show);
                bgHideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bg_hide);
            }
        }
        return true;
    }

    @Override
    public void show() {
        // The backdrop fade starts after the base class has shown the window and started the panel
        // animation.
        super.show();
        if (background != null && bgShowAnim != null) {
            background.clearAnimation();
            background.startAnimation(bgShowAnim);
        }
    }

    @Override
    protected void onStartHiding() {
        // The panel's hide starts first, or the dialog closes at once without one. Fill-after
        // keeps the backdrop at its end frame instead of snapping back while the panel animation
        // runs to the dismiss.
        super.onStartHiding();
        if (background != null && bgHideAnim != null) {
            bgHideAnim.setFillAfter(true);
            background.clearAnimation();
            background.startAnimation(bgHideAnim);
        }
    }
}
