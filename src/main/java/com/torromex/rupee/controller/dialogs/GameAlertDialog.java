/*
 * Base for full-screen game dialogs with a transparent window, driven by an Alert and created by
 * kind through the nested Builder. Subclasses fill their content in prepareDialog and may register
 * a panel view with show and hide animations plus a hide button. show plays the show animation.
 * The hide button and back press start the hide animation, whose end dismisses the dialog; when no
 * animation is set, the hide button dismisses at once.
 */
package com.torromex.rupee.controller.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.animation.Animation;

import com.torromex.rupee.R;
import com.torromex.rupee.model.alerts.Alert;
import com.torromex.rupee.model.alerts.HelpAlert;
import com.torromex.sound.SoundPlayer;

public abstract class GameAlertDialog extends Dialog {
    /**
     * Both animations play on animatedView; if either that view or the hide animation is missing,
     * hiding skips the animation.
     */
    private Animation showAnimation;
    private Animation hideAnimation;
    private View animatedView;
    private View hideButton;

    /**
     * AfterSpinDialog and HelpLeagueRewardDialog return false from prepareDialog while this is
     * null, so it must be set before preparing.
     */
    private Alert alert;
    private HelpAlert helpAlert;

    public Alert getAlert() {
        return alert;
    }

    public void setAlert(Alert alert) {
        this.alert = alert;
    }

    public HelpAlert getHelpAlert() {
        return helpAlert;
    }

    public void setHelpAlert(HelpAlert helpAlert) {
        this.helpAlert = helpAlert;
    }

    /**
     * Every dialog gets a theme without an action bar and a transparent window, so only the
     * layout's own views show. The tap sound played by the hide button is preloaded here.
     */
    protected GameAlertDialog(Context context) {
        super(context, R.style.Theme_AppCompat_NoActionBar);

        SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap);

        //Transparent background
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    protected Animation getShowAnimation() {
        return showAnimation;
    }

    protected void setShowAnimation(Animation showAnimation) {
        if (this.showAnimation == showAnimation) {
            return;
        }

        this.showAnimation = showAnimation;
    }

    protected Animation getHideAnimation() {
        return hideAnimation;
    }

    /**
     * Moves the dismissing listener from the old animation to the new one, so a replaced animation
     * can no longer dismiss this dialog when it ends.
     */
    protected void setHideAnimation(Animation hideAnimation) {
        if (this.hideAnimation == hideAnimation) {
            return;
        }
        if (this.hideAnimation != null) {
            this.hideAnimation.setAnimationListener(null);
        }
        this.hideAnimation = hideAnimation;
        if (this.hideAnimation != null) {
            this.hideAnimation.setAnimationListener(hideAnimationListener);
        }
    }

    protected View getAnimatedView() {
        return animatedView;
    }

    /**
     * Stops any animation still running on the view being replaced.
     */
    protected void setAnimatedView(View animatedView) {
        if (this.animatedView == animatedView) {
            return;
        }
        if (this.animatedView != null) {
            this.animatedView.clearAnimation();
        }
        this.animatedView = animatedView;
    }

    protected View getHideButton() {
        return hideButton;
    }

    /**
     * The new button is wired to cancelClickListener, and the replaced button loses its listener.
     */
    public void setHideButton(View hideButton) {
        if (this.hideButton == hideButton) {
            return;
        }
        if (this.hideButton != null) {
            this.hideButton.setOnClickListener(null);
        }
        this.hideButton = hideButton;
        if (this.hideButton != null) {
            this.hideButton.setOnClickListener(cancelClickListener);
        }
    }

    /**
     * On the animated path, the end of the hide animation is what closes the dialog, through the
     * overridable dismiss.
     */
    private Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            dismiss();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tap sound starts before hiding begins.
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
            onStartHiding();
        }
    };

    @Override
    public void show() {
        // The window is shown first; clearAnimation then drops any run in progress so the show
        // animation restarts from its beginning.
        super.show();
        if (animatedView != null && showAnimation != null) {
            animatedView.clearAnimation();
            animatedView.startAnimation(showAnimation);
        }
    }

    @Override
    public void onBackPressed() {
        // Back uses the same animated exit as the hide button when one is possible; otherwise
        // Dialog's default back handling applies.
        if (animatedView != null && hideAnimation != null) {
            onStartHiding();
        } else {
            super.onBackPressed();
        }
    }

    protected void onStartHiding() {
        if (animatedView != null && hideAnimation != null) {
            animatedView.clearAnimation();
            animatedView.startAnimation(hideAnimation);
        } else {
            // Calls Dialog.dismiss directly, so subclass overrides of dismiss do not run on this
            // path.
            super.dismiss();
        }
    }

    /**
     * Builds the content from the alert; returns false when there is nothing valid to show.
     */
    public abstract boolean prepareDialog();

    /**
     * Maps an alert kind constant to its dialog class. Unknown kinds give null, which callers must
     * check, and the returned dialog is not yet prepared.
     */
    public static class Builder {

        private int kind;
        private Activity activity;

        public Builder(Activity activity, int kind) {
            this.activity = activity;
            this.kind = kind;
        }

        public GameAlertDialog build() {

            GameAlertDialog dialog;

            switch (kind) {
                case Alert.ALERT_KIND_HELP_PPS:
                    dialog = new HelpPPSDialog(activity);
                    break;
                case Alert.ALERT_KIND_LEAGUE_REWARD:
                    dialog = new HelpLeagueRewardDialog(activity);
                    break;
                case Alert.ALERT_KIND_STAR_SHOP:
                    dialog = new MarketDialog(activity);
                    break;
                case Alert.ALERT_KIND_AFTER_SPIN:
                    dialog = new AfterSpinDialog(activity);
                    break;

                default:
                    dialog = null;
            }

            return dialog;
        }
    }
}
