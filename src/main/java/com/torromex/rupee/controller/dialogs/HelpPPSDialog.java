/*
 * Help dialog with one fixed layout: its panel animates in and out through the base class, and an
 * optional backdrop fades alongside it.
 */
package com.torromex.rupee.controller.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.torromex.rupee.R;

public class HelpPPSDialog extends GameAlertDialog {
    private View background;
    private Animation bgShowAnim;
    private Animation bgHideAnim;

    public HelpPPSDialog(Context context) {
        super(context);

        setShowAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_show));
        setHideAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_hide));
    }

    /**
     * Ignores the alert and always returns true, inflating the same layout every time.
     */
    @Override
    public boolean prepareDialog() {

        View helpDialog = LayoutInflater.from(getContext()).inflate(R.layout.layout_help_dialog_pps, null);
        setContentView(helpDialog);
        setAnimatedView(helpDialog.findViewById(R.id.help_dialog_animated));
        setHideButton(helpDialog.findViewById(R.id.help_dialog_hide_button));

        // The backdrop is optional; its animations load only when the layout provides it.
        background = helpDialog.findViewById(R.id.help_dialog_pps_bg);
        if (background != null) {
            bgShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bg_show);
            bgHideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bg_hide);
        }
        return true;
    }

    @Override
    public void show() {
        super.show();
        if (background != null && bgShowAnim != null) {
            background.clearAnimation();
            background.startAnimation(bgShowAnim);
        }
    }

    @Override
    protected void onStartHiding() {
        // The panel's hide starts first; the backdrop then fades and holds its end frame until the
        // dialog is dismissed.
        super.onStartHiding();
        if (background != null && bgHideAnim != null) {
            bgHideAnim.setFillAfter(true);
            background.clearAnimation();
            background.startAnimation(bgHideAnim);
        }
    }
}
