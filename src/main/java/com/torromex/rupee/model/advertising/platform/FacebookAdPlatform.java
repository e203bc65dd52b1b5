/*
 * Puts Facebook Audience Network rewarded video behind IAdsPlatform. reloadAd destroys the current
 * ad object and builds and loads a new one, and showRewardedAd shows it only when loaded,
 * otherwise failing the block and reloading. The listener reports the stored block's result:
 * completion is a success, a close with the block still pending is a cancel, and an error is a
 * failure. Each path clears the block when it reports, and completion and close each call
 * reloadAd, so after one show the next call finds a fresh ad loading.
 */
package com.torromex.rupee.model.advertising.platform;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.facebook.GraphRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.torromex.rupee.model.CancelableBlock;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.advertising.IAdsPlatform;

/**
 * Rewarded video only. Interstitials are always reported unavailable, and showInterstitialAd does
 * nothing. After each completion the ad object is destroyed and replaced, and after an error it is
 * destroyed and replaced 3000 ms (3 s) later.
 */
public class FacebookAdPlatform implements IAdsPlatform {

    private Context context;

    private RewardedVideoAd rewardedVideoAd;

    /**
     * Set only after a successful show() call and cleared by every listener path that reports a
     * result.
     */
    private CancelableBlock<Void> showAdCallback;

    private RewardedVideoAdListener adListener = new RewardedVideoAdListener() {
        @Override
        public void onAdLoaded(Ad ad) {

        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Views are counted when the impression is logged, so a view later closed early is
            // counted as well.
            Manager.getAnalyticsManager().sendAdsViewEvent();
            Manager.getAnalyticsManager().sendAdsViewRewardedEvent();
        }

        @Override
        public void onRewardedVideoCompleted() {
            // The reload runs before the null check, so a completion with no pending block still
            // replaces the ad.
            reloadAd();

            if (showAdCallback == null) return;
            // Taken and cleared before the call, so the close event that follows a completion
            // finds null and neither cancels nor reloads a second time.
            CancelableBlock<Void> callback = showAdCallback;
            showAdCallback = null;

            callback.onSuccess(null);
        }

        @Override
        public void onRewardedVideoClosed() {
            // With no pending block, for example after a completion already reported, a close
            // returns without reloading.
            if (showAdCallback == null) return;
            CancelableBlock<Void> callback = showAdCallback;
            showAdCallback = null;
            reloadAd();

            callback.onCancel();
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            Log.e(GraphRequest.TAG, String.format("Rewarded video ad failed to load: %s — %s", adError.getErrorCode(), adError.getErrorMessage()));

            if (showAdCallback != null) {
                // The failure carries the SDK error text, and the block is cleared whether or not
                // one was pending.
                showAdCallback.onFail(new Exception(adError.toString()));
            }

            showAdCallback = null;
            // Dropping the ad now makes isRewardedAdsAvailable return false for the whole delay.
            resetAd();
            // Loads a new ad after 3000 ms (3 s), as MaxMediationAdPlatform does after a failed load.
            new Handler().postDelayed(() -> reloadAd(), 3000);
        }
    };

    public FacebookAdPlatform(Context context) {
        this.context = context;

        reloadAd();
    }

    private void reloadAd() {
        // The old ad is destroyed before anything else, so rewardedVideoAd is null if the
        // restriction check returns early.
        resetAd();

        if (isRestricted()) {
            return;
        }

        rewardedVideoAd = new RewardedVideoAd(context, Manager.getGameDefaults().getFacebookPlacementId());
        rewardedVideoAd.setAdListener(adListener);
        rewardedVideoAd.loadAd();
    }

    private void resetAd() {
        if (rewardedVideoAd == null) return;
        rewardedVideoAd.destroy();
        rewardedVideoAd = null;
    }

    @Override
    public boolean isRewardedAdsAvailable() {
        return (rewardedVideoAd != null) && rewardedVideoAd.isAdLoaded();
    }

    @Override
    public boolean isInterstitialAdsAvailable() {
        return false;
    }

    @Override
    public void showRewardedAd(CancelableBlock<Void> showAdCallback) {
        // The block is not null-checked here, so callers must pass a non-null block when no ad is
        // loaded.
        if (rewardedVideoAd == null || !rewardedVideoAd.isAdLoaded()) {
            showAdCallback.onFail(null);
            reloadAd();
            return;
        }

        rewardedVideoAd.show();
        this.showAdCallback = showAdCallback;
    }

    @Override
    public void showInterstitialAd(CancelableBlock<Void> showAdCallback) {

    }

    @Override
    public String getPlatformName() {
        return "Facebook";
    }

    private boolean isRestricted() {
        return false;
    }
}
