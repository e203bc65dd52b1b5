// Stand-in for Facebook Audience Network RewardedVideoAd: a load completes locally, and showing a
// loaded ad reports the impression, completion and close; all callbacks are posted on the main
// thread. A shown ad must be loaded again; a destroyed ad reports nothing more.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loading;
    private boolean loaded;
    private boolean destroyed;

    public RewardedVideoAd(Context context, String placementId) {
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (destroyed || loading || loaded) {
            return;
        }
        loading = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (destroyed) {
                    return;
                }
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(RewardedVideoAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (destroyed || !loaded) {
            return false;
        }
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener may destroy this ad from any callback.
                if (destroyed || listener == null) {
                    return;
                }
                listener.onLoggingImpression(RewardedVideoAd.this);
                if (destroyed) {
                    return;
                }
                listener.onRewardedVideoCompleted();
                if (destroyed) {
                    return;
                }
                listener.onRewardedVideoClosed();
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
    }
}
