/*
 * Shows queued game alerts for one activity while it is in the foreground: dialogs for full alerts
 * and toasts for micro alerts. onResumeActivity enables showing, subscribes to the two queue
 * broadcasts and shows what is waiting; onPauseActivity turns showing off and unsubscribes, so
 * alerts stay queued in the alerts manager meanwhile. Only one dialog is shown at a time, and when
 * it is dismissed or cancelled onHideAlert clears it and pulls the next alert. An open dialog does
 * not hold back micro alerts.
 */
package com.torromex.rupee.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.controller.dialogs.GameAlertDialog;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.alerts.Alert;
import com.torromex.rupee.model.alerts.MicroAlert;
import com.torromex.rupee.view.toasts.MicroAlertToast;
import com.torromex.rupee.view.toasts.MicroAlertToastBuilder;
import com.torromex.sound.SoundPlayer;

public class ShowAlertController {

    /**
     * Both queue actions lead to the same check, which shows something only while the activity is
     * resumed.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            switch (intent.getAction()) {
                case "alert_added_to_queue":
                case "alert_help_added_to_queue":
                    showNextAlertIfPossible();
                    break;
            }
        }
    };

    private FragmentActivity activity;
    private boolean canShowAlerts;
    @Nullable
    private GameAlertDialog showingAlertDialog;

    /**
     * Cannot show alerts until onResumeActivity; the two alert sounds are loaded up front so they
     * are ready when a toast appears.
     */
    public ShowAlertController(FragmentActivity activity) {
        this.activity = activity;
        canShowAlerts = false;
        SoundPlayer.getPlayer().loadSounds(
                R.raw.effect_building, R.raw.effect_achievement);
    }

    /**
     * Calls for any other activity are ignored, because the comparison is by identity.
     */
    public void onResumeActivity(FragmentActivity activity) {
        if (this.activity == activity) {
            canShowAlerts = true;
            Common.subscribeToIntent("alert_added_to_queue", broadcastReceiver);
            Common.subscribeToIntent("alert_help_added_to_queue", broadcastReceiver);
            showNextAlertIfPossible();
        }
    }

    public void onPauseActivity(FragmentActivity activity) {
        if (this.activity == activity) {
            canShowAlerts = false;
            Common.unsubcribeFromIntent(broadcastReceiver);
        }
    }


    /**
     * Full alerts come first: one is taken from the queue only while no dialog is showing. If none
     * is shown, a micro alert is tried instead, and each shown micro alert calls back here, so
     * waiting micro alerts appear one after another until the queue is empty or a toast cannot be
     * built.
     */
    private void showNextAlertIfPossible() {
        if (!canShowAlerts) {
            return;
        }

        if (showingAlertDialog == null) {
            Alert alert = Manager.getAlertsManager().nextAlert();
            if (alert != null) {
                showAlert(alert);
                return;
            }
        }

        MicroAlert microAlert = Manager.getAlertsManager().nextMicroAlert();
        if (microAlert != null) {
            showMicroAlert(microAlert);
        }
    }

    private void showAlert(Alert alert) {
        if (alert == null) {
            return;
        }
        GameAlertDialog dialog =  new GameAlertDialog
                .Builder(activity, alert.getKind())
                .build();
        // When no dialog can be built or prepared, the alert is skipped and onHideAlert moves on
        // to the next one.
        if (dialog == null) {
            onHideAlert();
            return;
        }
        dialog.setAlert(alert);
        if (!dialog.prepareDialog()) {
            onHideAlert();
            return;
        }
        dialog.setOnDismissListener(alertDismissListener);
        dialog.setOnCancelListener(alertCancelListener);
        this.showingAlertDialog = dialog;
        dialog.show();
    }

    /**
     * Dismiss and cancel both lead to onHideAlert, so the queue keeps moving however the dialog
     * closes.
     */
    private DialogInterface.OnDismissListener alertDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            onHideAlert();
        }
    };

    private DialogInterface.OnCancelListener alertCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            onHideAlert();
        }
    };

    private void onHideAlert() {
        showingAlertDialog = null;
        showNextAlertIfPossible();
    }

    private void showMicroAlert(MicroAlert microAlert) {
        if (activity == null || microAlert == null) {
            return;
        }
        MicroAlertToast alertToast = MicroAlertToastBuilder
                .instantiateMicroAlertToast(activity, microAlert.getKind());
        alertToast.setMicroAlert(microAlert);
        Toast toast = alertToast.generateMicroAlert();
        // A null toast ends this pass without pulling further micro alerts; they wait for the next
        // broadcast or resume.
        if (toast == null) return;
        // Only building-complete and achievement alerts play a sound. All other kinds are silent.
        if (microAlert.getKind() == MicroAlert.MICRO_ALERT_KIND_BUILDINGCOMPLETE) {
            SoundPlayer.getPlayer().playSound(R.raw.effect_building);
        } else if (microAlert.getKind() == MicroAlert.MICRO_ALERT_KIND_ACHIEVEMENT) {
            SoundPlayer.getPlayer().playSound(R.raw.effect_achievement);
        }
        toast.show();
        showNextAlertIfPossible();
    }
}
