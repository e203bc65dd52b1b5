/*
 * Puts AppLovin MAX interstitial and rewarded ads behind IAdsPlatform. The constructor creates
 * both ad objects, attaches their listeners and starts both loads. Each show method stores the
 * caller's block in the shared callback field and sets rewardedPending, then shows the ad if ready
 * or else starts a load. Load failures cancel the block only when the failing kind matches
 * rewardedPending, while hide and display failure events from either listener act on whatever
 * block is stored. After a hide or a display failure the ad is loaded again at once, and after a
 * load failure it is retried 3000 ms (3 s) later.
 */
package com.torromex.rupee.model.advertising.platform;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.torromex.rupee.model.CancelableBlock;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.advertising.IAdsPlatform;

public class MaxMediationAdPlatform implements IAdsPlatform {

    /**
     * One field for both ad kinds, so a new show call replaces any pending block without giving it
     * a result.
     */
    private CancelableBlock<Void> callback;
    /**
     * True after showRewardedAd and false after showInterstitialAd; only the two load failure
     * handlers read it.
     */
    private boolean rewardedPending;

    private MaxInterstitialAd interstitialAd;
    private MaxRewardedAd rewardedAd;

    public MaxMediationAdPlatform(Activity activity) {
        interstitialAd = new MaxInterstitialAd(Manager.getGameDefaults().getMaxInterstitialUnitId(), activity);
        // Field initializers run before the constructor body, so both listener fields are already
        // set although they are declared below.
        interstitialAd.setListener(interstitialListener);
        interstitialAd.loadAd();

        rewardedAd = MaxRewardedAd.getInstance(Manager.getGameDefaults().getMaxRewardedUnitId(), activity);
        rewardedAd.setListener(rewardedListener);
        rewardedAd.loadAd();
    }

    private MaxAdListener interstitialListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {

        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            // Interstitial views are counted when displayed, not when hidden.
            Manager.getAnalyticsManager().sendAdsViewEvent();
            Manager.getAnalyticsManager().sendAdsViewInterstitialEvent();
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            // For an interstitial, hiding after display is the success case.
            if (callback != null) {
                callback.onSuccess(null);
                callback = null;
            }

            interstitialAd.loadAd();
        }

        @Override
        public void onAdClicked(MaxAd ad) {

        }

        @Override
        public void onAdLoadFailed(String adUnitId, int errorCode) {
            // Example: a rewarded show is pending (rewardedPending true) and an interstitial
            // reload fails; the block is left alone, since only a failure of the kind being waited
            // for cancels it.
            if (callback != null && !rewardedPending) {
                callback.onCancel();
                callback = null;
            }
            // new Handler() uses the calling thread's Looper, so the retry runs on that thread
            // after 3000 ms.
            new Handler().postDelayed(() -> interstitialAd.loadAd(), 3000);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, int error) {
            if (callback != null) {
                callback.onCancel();
                callback = null;
            }
            interstitialAd.loadAd();
        }
    };

    private MaxRewardedAdListener rewardedListener = new MaxRewardedAdListener() {
        @Override
        public void onRewardedVideoStarted(MaxAd ad) {

        }

        @Override
        public void onRewardedVideoCompleted(MaxAd ad) {
            // Rewarded views are counted only when the video completes, not when it is displayed.
            Manager.getAnalyticsManager().sendAdsViewEvent();
            Manager.getAnalyticsManager().sendAdsViewRewardedEvent();
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            // The reward reports success and clears the block, so the onAdHidden that follows
            // finds null and does not also cancel.
            if (callback != null) {
                callback.onSuccess(null);
                callback = null;
            }
        }

        @Override
        public void onAdLoaded(MaxAd ad) {

        }

        @Override
        public void onAdDisplayed(MaxAd ad) {

        }

        @Override
        public void onAdHidden(MaxAd ad) {
            // Reached with a block still set only when no reward arrived, so closing early is a
            // cancel.
            if (callback != null) {
                callback.onCancel();
                callback = null;
            }
            rewardedAd.loadAd();
        }

        @Override
        public void onAdClicked(MaxAd ad) {

        }

        @Override
        public void onAdLoadFailed(String adUnitId, int errorCode) {
            if (callback != null && rewardedPending) {
                callback.onCancel();
                callback = null;
            }
            new Handler().postDelayed(() -> rewardedAd.loadAd(), 3000);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, int error) {
            if (callback != null) {
                callback.onCancel();
                callback = null;
            }
            rewardedAd.loadAd();
        }
    };

    @Override
    public boolean isRewardedAdsAvailable() {
        return rewardedAd.isReady();
    }

    @Override
    public boolean isInterstitialAdsAvailable() {
        return interstitialAd.isReady();
    }

    @Override
    public void showRewardedAd(CancelableBlock<Void> callback) {
        this.callback = callback;
        rewardedPending = true;
        if (rewardedAd.isReady()) {
            rewardedAd.showAd();
        } else {
            // onAdLoaded does nothing, so an ad loaded from here is not shown; the stored block
            // waits for a later failure, a later show call, or a hide or display failure from
            // either listener.
            rewardedAd.loadAd();
        }
    }

    @Override
    public void showInterstitialAd(CancelableBlock<Void> callback) {
        this.callback = callback;
        rewardedPending = false;
        if (interstitialAd.isReady()) {
            interstitialAd.showAd();
        } else {
            interstitialAd.loadAd();
        }
    }

    @Override
    public String getPlatformName() {
        return "MaxMediation";
    }
}
