/*
 * Abstract base for micro-alert toasts that holds the Context given at construction and an
 * optional MicroAlert attached later, which subclasses read when building their Toast.
 */
package com.torromex.rupee.view.toasts;

import android.content.Context;
import android.widget.Toast;

import com.torromex.rupee.model.alerts.MicroAlert;

public abstract class MicroAlertToast {

    private Context context;
    private MicroAlert microAlert;

    protected Context getContext() {
        return context;
    }

    public MicroAlert getMicroAlert() {
        return microAlert;
    }

    public void setMicroAlert(MicroAlert microAlert) {
        this.microAlert = microAlert;
    }

    public MicroAlertToast(Context context) {
        this.context = context;
    }

    /**
     * Returns the toast without showing it; a subclass may return null when it cannot build one.
     */
    public abstract Toast generateMicroAlert();
}
