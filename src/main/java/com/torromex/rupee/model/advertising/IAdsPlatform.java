package com.torromex.rupee.model.advertising;

import com.torromex.rupee.model.CancelableBlock;

/**
 * One ad network. AdsManager checks the matching availability method before each show call.
 */
public interface IAdsPlatform {

    String getPlatformName();

    boolean isRewardedAdsAvailable();

    void showRewardedAd(CancelableBlock<Void> callback);

    boolean isInterstitialAdsAvailable();

    void showInterstitialAd(CancelableBlock<Void> callback);
}
