/*
 * Puts Google Mobile Ads rewarded video and publisher interstitial ads behind IAdsPlatform. The
 * constructor starts the SDK, attaches one listener to each ad object and starts loading both, and
 * each close starts a new load so an ad is ready for the next call. A show method either shows a
 * loaded ad and stores the caller's block in showAdCallback, or fails the block at once and starts
 * a load. Both listeners read that one field, so only one pending show is tracked across both ad
 * kinds, and the listener that ends a show reports its result and sends the analytics events.
 */
package com.torromex.rupee.model.advertising.platform;

import android.content.Context;
import android.util.Log;

import com.torromex.rupee.R;
import com.torromex.rupee.model.CancelableBlock;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.advertising.AdNotAvailableException;
import com.torromex.rupee.model.advertising.IAdsPlatform;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdMobAdPlatform implements IAdsPlatform {

    private Context context;
    private static String TAG = AdMobAdPlatform.class.getSimpleName();

    private RewardedVideoAd rewardedVideoAd;
    private PublisherInterstitialAd publisherInterstitialAd;

    /**
     * Cleared when a shown ad closes, or when an interstitial leaves the app, so failures of the
     * background reloads that follow do not reach the caller's block again.
     */
    private CancelableBlock<Void> showAdCallback;


    private AdListener interstitialAdListener = new AdListener() {
        @Override
        public void onAdLeftApplication() {
            // The block is cancelled and cleared here, so the onAdClosed that follows finds null
            // and does not also report success.
            if (showAdCallback != null) {
                showAdCallback.onCancel();
                showAdCallback = null;
            }
        }

        @Override
        public void onAdFailedToLoad(int i) {
            // The block is failed but not cleared, so a later failure or close event can still
            // reach it.
            if (showAdCallback != null) {
                showAdCallback.onFail(new AdNotAvailableException());
            }
            Log.e(TAG, String.format("Interstitial video ad failed to load: %s", i));
        }

        @Override
        public void onAdClosed() {
            if (showAdCallback != null) {
                showAdCallback.onSuccess(null);
                showAdCallback = null;
            }

            Manager.getAnalyticsManager().sendAdsViewEvent();
            Manager.getAnalyticsManager().sendAdsViewInterstitialEvent();

            // Starts a new load after each close, so isInterstitialAdsAvailable can return true
            // again.
            loadInterstitialVideoAd();
        }
    };


    private RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
        // Set by onRewarded and read in onRewardedVideoAdClosed to choose the result: a view that
        // earns the reward closes with onSuccess, and a view closed before it closes with
        // onCancel.
        boolean needReward = false;
        @Override
        public void onRewardedVideoAdLeftApplication() {
            if (showAdCallback != null) {
                // Unlike the interstitial listener, the block is not cleared here, so the close
                // event that follows still calls onSuccess or onCancel on it.
                showAdCallback.onCancel();
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewardedVideoAdClosed() {
            if (showAdCallback != null) {
                if (needReward) {
                    showAdCallback.onSuccess(null);
                } else {
                    showAdCallback.onCancel();
                }
                showAdCallback = null;
            }
            // Reset on every close, even with no pending block, so a reward from one view never
            // counts for the next.
            needReward = false;

            Manager.getAnalyticsManager().sendAdsViewEvent();
            Manager.getAnalyticsManager().sendAdsViewRewardedEvent();

            loadRewardedVideoAd();
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            needReward = true;
        }

        @Override
        public void onRewardedVideoAdLoaded() {

        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
            if (showAdCallback != null) {
                showAdCallback.onFail(new AdNotAvailableException());
            }
            Log.e(TAG, String.format("Rewarded video ad failed to load: %s", i));
        }

        @Override
        public void onRewardedVideoStarted() {

        }

        @Override
        public void onRewardedVideoCompleted() {

        }
    };


    public AdMobAdPlatform(Context context) {
        this.context = context;

        // The SDK is started with the app id resource before any ad object is created from the
        // same context.
        MobileAds.initialize(context, context.getString(R.string.admob_app_id));

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(rewardedVideoAdListener);

        publisherInterstitialAd = new PublisherInterstitialAd(context);
        publisherInterstitialAd.setAdUnitId("");
        publisherInterstitialAd.setAdListener(interstitialAdListener);

        // Both loads start at construction, so the availability checks can turn true without a
        // show call.
        loadRewardedVideoAd();
        loadInterstitialVideoAd();
    }

    private void loadRewardedVideoAd() {
        rewardedVideoAd.loadAd(Manager.getGameDefaults().getAdmobPlacementId(), new AdRequest.Builder().build());
    }

    private void loadInterstitialVideoAd() {
        publisherInterstitialAd.loadAd(new PublisherAdRequest.Builder().build());
    }

    @Override
    public boolean isRewardedAdsAvailable() {
        return rewardedVideoAd.isLoaded();
    }

    @Override
    public boolean isInterstitialAdsAvailable() {
        return publisherInterstitialAd.isLoaded();
    }

    @Override
    public void showRewardedAd(CancelableBlock<Void> showAdCallback) {
        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            // The listener is attached again before show(), and the caller's block is stored only
            // after show() returns.
            rewardedVideoAd.setRewardedVideoAdListener(rewardedVideoAdListener);
            rewardedVideoAd.show();
        } else if (showAdCallback != null) {
            showAdCallback.onFail(null);

            loadRewardedVideoAd();
            return;
        }

        // Replaces any earlier pending block without giving that one a result.
        this.showAdCallback = showAdCallback;
    }

    @Override
    public void showInterstitialAd(CancelableBlock<Void> showAdCallback) {
        if (publisherInterstitialAd != null && publisherInterstitialAd.isLoaded()) {
            // Same flow as showRewardedAd: show if loaded, otherwise fail the block, load and
            // return.
            publisherInterstitialAd.show();
        } else if (showAdCallback != null) {
            showAdCallback.onFail(null);

            loadInterstitialVideoAd();
            return;
        }

        this.showAdCallback = showAdCallback;
    }

    @Override
    public String getPlatformName() {
        return "AdMob";
    }
}
