/*
 * Chooses which ad network shows each rewarded or interstitial ad and keeps the ad-bonus timer
 * running. initialize reads per-country weights, creates at most one adapter per network and files
 * it in the rewarded map, the interstitial map or both; until it runs, the maps are empty and show
 * calls find no network. A show call tries networks from the highest weight down and hands the
 * first available one a callback chain. prepareCallback's wrapper runs first and grants the bonus
 * on success, then the watch times are recorded, then the caller's callback runs.
 */
package com.torromex.rupee.model.advertising;

import android.app.Activity;
import android.util.Log;

import com.torromex.rupee.model.CancelableBlock;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.advertising.platform.AdMobAdPlatform;
import com.torromex.rupee.model.advertising.platform.FacebookAdPlatform;
import com.torromex.rupee.model.advertising.platform.MaxMediationAdPlatform;
import com.torromex.rupee.model.advertising.platform.UnityAdPlatform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdsManager {

    public static final String ADMOB_PLATFORM = "AdMob";
    public static final String UNITY_PLATFORM = "Unity";
    public static final String FACEBOOK_PLATFORM = "Facebook";
    public static final String MAX_MEDIATION_PLATFORM = "MaxMediation";

    private MopubState state;

    /**
     * The weight per network only decides the order in which networks are tried, higher first; it
     * is never used as a probability.
     */
    private Map<IAdsPlatform, Float> adsRewardedPlatforms;
    private Map<IAdsPlatform, Float> adsInterstitialPlatforms;

    public AdsManager(MopubState state) {
        adsRewardedPlatforms = new HashMap<>();
        adsInterstitialPlatforms = new HashMap<>();

        // A null state starts from a fresh MopubState with its timer at 0.
        this.state = (state == null) ? new MopubState() : state;
    }

    public void initialize(Activity activity) {
        // Lowercased with Locale.ENGLISH so the key doesn't depend on the device language, e.g.
        // country "US" becomes "us".
        String countryCode = Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);

        // Clearing first makes a repeated call rebuild the maps instead of merging into them;
        // adapters are created anew on each call.
        adsRewardedPlatforms.clear();
        adsInterstitialPlatforms.clear();
        
        // Declared outside both loops so a network listed for both rewarded and interstitial ads
        // shares one adapter instance across the two maps.
        AdMobAdPlatform admobPlatform = null;
        UnityAdPlatform unityPlatform = null;
        MaxMediationAdPlatform maxMediationPlatform = null;
        FacebookAdPlatform facebookPlatform = null;

        for (Map.Entry<String, Float> rewardedEntry : Manager.getGameDefaults().getAdsDistributionByCountry(countryCode).entrySet()) {

            // A negative weight switches the network off for that country; a weight of 0 still
            // adds it, tried after all positive weights. Unknown names fall through the switch and
            // are ignored.
            if (rewardedEntry.getValue() < 0.f) {
                continue;
            }

            switch (rewardedEntry.getKey()) {
                case ADMOB_PLATFORM:
                    if (admobPlatform == null) {
                        admobPlatform = new AdMobAdPlatform(activity);
                    }

                    adsRewardedPlatforms.put(admobPlatform, rewardedEntry.getValue());
                    break;

                case UNITY_PLATFORM:
                    if (unityPlatform == null) {
                        unityPlatform = new UnityAdPlatform(activity, Manager.getGameDefaults().getUnityAppId());
                    }

                    adsRewardedPlatforms.put(unityPlatform, rewardedEntry.getValue());
                    break;

                case FACEBOOK_PLATFORM:
                    if (facebookPlatform == null) {
                        facebookPlatform = new FacebookAdPlatform(activity);
                    }

                    adsRewardedPlatforms.put(facebookPlatform, rewardedEntry.getValue());

                    break;

                case MAX_MEDIATION_PLATFORM:
                    if (maxMediationPlatform == null) {
                        maxMediationPlatform = new MaxMediationAdPlatform(activity);
                    }

                    adsRewardedPlatforms.put(maxMediationPlatform, rewardedEntry.getValue());

                    break;
            }
        }

        // Same rules as above for the interstitial weights, reusing any adapter already created
        // for rewarded ads.
        for (Map.Entry<String, Float> interstitialEntry : Manager.getGameDefaults().getAdsInterstitialDistributionByCountry(countryCode).entrySet()) {
            if (interstitialEntry.getValue() < 0.f) {
                continue;
            }

            switch (interstitialEntry.getKey()) {
                case ADMOB_PLATFORM:
                    if (admobPlatform == null) {
                        admobPlatform = new AdMobAdPlatform(activity);
                    }

                    adsInterstitialPlatforms.put(admobPlatform, interstitialEntry.getValue());
                    break;

                case UNITY_PLATFORM:
                    if (unityPlatform == null) {
                        unityPlatform = new UnityAdPlatform(activity, Manager.getGameDefaults().getUnityAppId());
                    }

                    adsInterstitialPlatforms.put(unityPlatform, interstitialEntry.getValue());
                    break;

                case FACEBOOK_PLATFORM:
                    if (facebookPlatform == null) {
                        facebookPlatform = new FacebookAdPlatform(activity);
                    }

                    adsInterstitialPlatforms.put(facebookPlatform, interstitialEntry.getValue());

                    break;

                case MAX_MEDIATION_PLATFORM:
                    if (maxMediationPlatform == null) {
                        maxMediationPlatform = new MaxMediationAdPlatform(activity);
                    }

                    adsInterstitialPlatforms.put(maxMediationPlatform, interstitialEntry.getValue());

                    break;
            }
        }
    }

    public void tickTimeToAd(long timePassed) {
        // All good, no need to tick
        if (state.getTimeToAdBonus() <= 0) {
            return;
        }

        // The timer can drop below 0, e.g. 5000 left and 7000 passed leaves -2000; the guard above
        // then stops further ticking until a reward resets it.
        state.setTimeToAdBonus(state.getTimeToAdBonus() - timePassed);
    }

    private void rewardForWatching() {
        addBonusCrystal();
    }

    /**
     * Restarts the bonus countdown at the configured interval and shows the video reward alert.
     */
    private void addBonusCrystal() {
        state.setTimeToAdBonus(Manager.getGameDefaults().getMopubTimeInterval());

        Manager.getAlertsManager().showVideoRewardAlert(null);
    }

    public void showRewardedAd(final CancelableBlock<Void> showAdCallback) {


        // Records the watch times before passing the result on. A failure updates only the
        // interstitial time, so a failed rewarded ad still delays the next interstitial.
        CancelableBlock rewardCallback = new CancelableBlock<Void>() {
            @Override
            public void onCancel() {
                Manager.getGameState().setLastRewardedlWatch(System.currentTimeMillis());
                Manager.getGameState().setLastInterstitialWatch(System.currentTimeMillis());
                if (showAdCallback != null) {
                    showAdCallback.onCancel();
                }
            }

            @Override
            public void onSuccess(Void data) {
                Manager.getGameState().setLastRewardedlWatch(System.currentTimeMillis());
                Manager.getGameState().setLastInterstitialWatch(System.currentTimeMillis());
                if (showAdCallback != null) {
                    showAdCallback.onSuccess(data);
                }
            }

            @Override
            public void onFail(Exception error) {
                Manager.getGameState().setLastInterstitialWatch(System.currentTimeMillis());
                if (showAdCallback != null) {
                    showAdCallback.onFail(error);
                }
            }
        };


        // Sorted afresh on each call so networks with equal weight take turns at random; the first
        // one reporting an ad ready wins and the loop stops.
        for (Map.Entry<IAdsPlatform, Float> entry : sortHashMapByValues(adsRewardedPlatforms).entrySet()) {

            IAdsPlatform adPlatform = entry.getKey();

            if (adPlatform.isRewardedAdsAvailable()) {
                // The wrapper from prepareCallback grants the bonus on success before
                // rewardCallback runs.
                adPlatform.showRewardedAd(prepareCallback(rewardCallback));

                Log.i("Platform", adPlatform.getPlatformName());

                return;
            }
        }

        // No network is ready, so this is reported to analytics and treated as a cancel for the
        // caller.
        Manager.getAnalyticsManager().sendNoRewardedAds();

        if (showAdCallback != null) {
            showAdCallback.onCancel();
        }
    }

    public void showInterstitialAd(final CancelableBlock<Void> showAdCallback) {

        // A disabled interstitial and the cool-down both return without calling showAdCallback at
        // all, unlike the no-network case below.
        if (!Manager.getGameDefaults().isInterstitialEnabled()) {
            return;
        }

        if (!interstitialIsReady()) {
            return;
        }

        CancelableBlock interstitialCallback = new CancelableBlock<Void>() {
            @Override
            public void onCancel() {
                Manager.getGameState().setLastInterstitialWatch(System.currentTimeMillis());
                if (showAdCallback != null) {
                    showAdCallback.onCancel();
                }
            }

            @Override
            public void onSuccess(Void data) {
                Manager.getGameState().setLastInterstitialWatch(System.currentTimeMillis());
                if (showAdCallback != null) {
                    showAdCallback.onSuccess(data);
                }
            }

            @Override
            public void onFail(Exception error) {
                Manager.getGameState().setLastInterstitialWatch(System.currentTimeMillis());
                if (showAdCallback != null) {
                    showAdCallback.onFail(error);
                }
            }
        };

        for (Map.Entry<IAdsPlatform, Float> entry : sortHashMapByValues(adsInterstitialPlatforms).entrySet()) {

            IAdsPlatform adPlatform = entry.getKey();

            if (adPlatform.isInterstitialAdsAvailable()) {
                // Also wrapped by prepareCallback, so a successful interstitial resets the bonus
                // timer and shows the reward alert as well.
                adPlatform.showInterstitialAd(prepareCallback(interstitialCallback));

                Log.i("Platform", adPlatform.getPlatformName());

                return;
            }
        }

        Manager.getAnalyticsManager().sendNoInterstitialAds();

        if (showAdCallback != null) {
            showAdCallback.onCancel();
        }
    }

    private boolean interstitialIsReady() {
        // Strictly greater: with a gap of 60000, an interstitial watched 60000 ms ago still
        // blocks, while one watched 60001 ms ago passes.
        return (System.currentTimeMillis() - Manager.getGameState().getLastInterstitialWatch() > Manager.getGameDefaults().getTimeBetweenInterstitial());
    }

    /**
     * Returns a LinkedHashMap so iteration follows the sorted order, e.g. weights AdMob 0.5 and
     * Unity 0.8 try Unity first; ties are reshuffled on every call.
     */
    private Map<IAdsPlatform, Float> sortHashMapByValues(Map<IAdsPlatform, Float> map) {

        List<Map.Entry<IAdsPlatform, Float>> list = new ArrayList<>(map.entrySet());

        // Descending by weight; equal weights are ordered randomly
        Collections.sort(list, (o1, o2) -> {
            if (o2.getValue().compareTo(o1.getValue()) == 0) {
                return Double.compare(Math.random(), Math.random());
            }
            return o2.getValue().compareTo(o1.getValue());
        });

        Map<IAdsPlatform, Float> result = new LinkedHashMap<>();
        for (Map.Entry<IAdsPlatform, Float> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }

        return result;
    }

    /**
     * Reads the unsorted rewarded map because only whether any network has a rewarded ad ready
     * matters, not which one.
     */
    public boolean checkAdsAvailability() {
        boolean available = false;

        for (Map.Entry<IAdsPlatform, Float> entry : adsRewardedPlatforms.entrySet()) {
            IAdsPlatform adPlatform = entry.getKey();

            if (adPlatform.isRewardedAdsAvailable()) {
                available = true;
                break;
            }
        }

        return available;
    }

    /**
     * This wrapper is the one the network calls first. On success it grants the bonus before
     * forwarding; cancel and fail pass through unchanged.
     */
    private CancelableBlock<Void> prepareCallback(final CancelableBlock<Void> showAdCallback) {
        return new CancelableBlock<Void>() {
            @Override
            public void onCancel() {
                if (showAdCallback != null) {
                    showAdCallback.onCancel();
                }
            }

            @Override
            public void onSuccess(Void data) {
                rewardForWatching();

                if (showAdCallback != null) {
                    showAdCallback.onSuccess(data);
                }
            }

            @Override
            public void onFail(Exception error) {
                if (showAdCallback != null) {
                    showAdCallback.onFail(error);
                }
            }
        };
    }
}
