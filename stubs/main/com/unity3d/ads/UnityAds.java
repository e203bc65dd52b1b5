// Stand-in for Unity Ads 2.x/3.x: initialize loads the default placements every Unity project
// starts with ("video", "rewardedVideo") locally; a shown placement reports start then finish
// (COMPLETED) and loads again. All callbacks are posted on the main thread to every listener.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The activity and game id are ignored, whereas Unity Ads uses the game id to fetch the project's
 * placements, and a finish here is always COMPLETED, never the SKIPPED or ERROR that Unity Ads
 * reports when a user skips or playback fails.
 */
public final class UnityAds {

    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED,
        SHOW_ERROR
    }

    private static final String[] DEFAULT_PLACEMENTS = {"video", "rewardedVideo"};

    private static final Set<IUnityAdsListener> listeners = new CopyOnWriteArraySet<>();
    private static final Set<String> ready = new HashSet<>();
    private static boolean initialized;

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId) {
        initialized = true;
        for (String placementId : DEFAULT_PLACEMENTS) {
            if (!ready.contains(placementId)) {
                load(placementId);
            }
        }
    }

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    public static boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        if (!initialized || !ready.remove(placementId)) {
            final UnityAdsError error = initialized ? UnityAdsError.SHOW_ERROR : UnityAdsError.NOT_INITIALIZED;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (IUnityAdsListener listener : listeners) {
                        listener.onUnityAdsError(error, "Placement " + placementId + " is not ready");
                    }
                }
            });
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (IUnityAdsListener listener : listeners) {
                    listener.onUnityAdsStart(placementId);
                }
                for (IUnityAdsListener listener : listeners) {
                    listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                }
                load(placementId);
            }
        });
    }

    private static void load(final String placementId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready.add(placementId);
                for (IUnityAdsListener listener : listeners) {
                    listener.onUnityAdsReady(placementId);
                }
            }
        });
    }
}
