// Shared part of the AppLovin MAX full-screen ad stand-ins: a load completes locally, and showing a
// loaded ad reports its display events; all callbacks are posted on the main thread. A shown ad
// must be loaded again.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

abstract class FullscreenAd<L extends MaxAdListener> {

    private static final int ERROR_NOT_READY = -1;

    private final MaxAd ad = new MaxAd() {
    };
    private L listener;
    private boolean ready;

    public void setListener(L listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (ready) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        final boolean wasReady = ready;
        ready = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (wasReady) {
                    reportShow(listener, ad);
                } else {
                    listener.onAdDisplayFailed(ad, ERROR_NOT_READY);
                }
            }
        });
    }

    /** Reports, in order, the events of one showing, ending with onAdHidden. */
    abstract void reportShow(L listener, MaxAd ad);
}
