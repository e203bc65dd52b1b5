/*
 * Puts Unity Ads behind IAdsPlatform through one listener registered with the SDK at construction.
 * Each show method stores the caller's block, calls UnityAds.show with the placement, and records
 * in wasRewarded which kind was shown. The finish and error handlers take and clear the stored
 * block before reporting, and on a success the finish handler uses wasRewarded to pick the
 * analytics event. Availability is the SDK's readiness of each placement, and this class starts no
 * loads itself.
 */
package com.torromex.rupee.model.advertising.platform;

import android.app.Activity;
import android.util.Log;

import com.torromex.rupee.model.CancelableBlock;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.advertising.AdNotAvailableException;
import com.torromex.rupee.model.advertising.IAdsPlatform;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

/**
 * Uses the Unity placement ids "rewardedVideo" and "video". The callback is cleared once it has
 * been given a result, so later finish or error events do not reach it again.
 */
public class UnityAdPlatform implements IAdsPlatform {

    private Activity activity;
    /**
     * Set after each show call and read only in onUnityAdsFinish, to choose between the rewarded
     * and interstitial view events.
     */
    private boolean wasRewarded;

    private static final String LOG_TAG = UnityAdPlatform.class.getSimpleName();

    private CancelableBlock<Void> showAdCallback;

    private IUnityAdsListener unityAdsListener = new IUnityAdsListener() {
        @Override
        public void onUnityAdsReady(String s) {
            Log.i(LOG_TAG, "Unity ads ready");
        }

        @Override
        public void onUnityAdsStart(String s) {
            Log.i(LOG_TAG, "Unity ads start");
        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            // The block is taken and cleared before any branch, so each finish event reaches a
            // given block at most once.
            CancelableBlock<Void> callback = showAdCallback;
            showAdCallback = null;
            // Only SKIPPED counts as a cancel and ERROR as a failure. Every other finish state reports success.
            if (finishState == UnityAds.FinishState.SKIPPED) {
                if (callback != null) {
                    callback.onCancel();
                }
            } else if (finishState == UnityAds.FinishState.ERROR) {
                if (callback != null) {
                    callback.onFail(new AdNotAvailableException());
                }
            } else {
                if (callback != null) {
                    // Analytics are sent only when a block was pending, and only after onSuccess
                    // returns.
                    callback.onSuccess(null);

                    Manager.getAnalyticsManager().sendAdsViewEvent();

                    if (wasRewarded) {
                        Manager.getAnalyticsManager().sendAdsViewRewardedEvent();
                    } else {
                        Manager.getAnalyticsManager().sendAdsViewInterstitialEvent();
                    }
                }
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

            // An error with no pending block is ignored, and one with a pending block clears it
            // before failing it.
            if (showAdCallback != null) {
                CancelableBlock<Void> callback = showAdCallback;
                showAdCallback = null;
                callback.onFail(new AdNotAvailableException());
            }
        }
    };


    public UnityAdPlatform(Activity context, String advertisingId) {
        this.activity = context;

        // The listener is added after initialize, so it is in place before any show call on this
        // instance.
        UnityAds.initialize(context, advertisingId);
        UnityAds.addListener(unityAdsListener);
    }

    @Override
    public boolean isRewardedAdsAvailable() {
        return UnityAds.isReady("rewardedVideo");
    }

    @Override
    public boolean isInterstitialAdsAvailable() {
        return UnityAds.isReady("video");
    }

    @Override
    public void showRewardedAd(CancelableBlock<Void> showAdCallback) {
        // The block is stored before show, so the finish event for this view finds it.
        this.showAdCallback = showAdCallback;
        UnityAds.show(activity, "rewardedVideo");
        wasRewarded = true;
    }

    @Override
    public void showInterstitialAd(CancelableBlock<Void> showAdCallback) {
        this.showAdCallback = showAdCallback;
        UnityAds.show(activity, "video");
        wasRewarded = false;
    }

    @Override
    public String getPlatformName() {
        return "Unity";
    }
}
