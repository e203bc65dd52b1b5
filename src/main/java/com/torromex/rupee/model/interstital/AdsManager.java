/*
 * Shows rewarded Unity Ads videos and runs the countdown until the next ad bonus, which is kept in
 * a MopubState. initialize registers the listener that receives video results, so it must run
 * before showAd. showAd keeps the caller's callback in a field, and the listener later reports
 * success, cancel or failure to it. Because each call overwrites that field, only the most recent
 * callback is notified. A completed, unskipped video resets the countdown to the game default
 * interval, and tickTimeToAd counts it down.
 */
package com.torromex.rupee.model.interstital;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.model.CancelableBlock;
import com.torromex.rupee.model.IUnityAdsAdapter;
import com.torromex.rupee.model.Manager;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class AdsManager {

    /**
     * Callback from the latest showAd call that reached UnityAds.show; the listener reads it.
     */
    private CancelableBlock<Void> showAdCallback;
    private static final int REQUEST_CODE = 23042;
    private MopubState state;

    public MopubState getState() {
        return state;
    }

    public AdsManager(MopubState state){
        // A null state becomes a fresh MopubState with zero counters and a zero countdown.
        this.state = state == null? new MopubState() : state;
    }

    public void initialize(@NonNull final Activity activity) {

        UnityAds.init(activity, activity.getString(R.string.unity_key), unityAdsListener);
    }

    public void showAd(@NonNull final Activity activity, @Nullable final CancelableBlock<Void> callback) {

        Manager.getAlertsManager().cleanAllQueues();

        if (UnityAds.canShow()){
            showAdCallback = callback;
            UnityAds.show();
        } else {
            if (callback != null) {
                // No video is ready, so the caller fails at once and the user sees an error toast.
                callback.onFail(new AdNotAvailableException());
            }
            Toast.makeText(activity, activity.getString(R.string.shop_item_error), Toast.LENGTH_SHORT).show();
        }

    }

    public void tickTimeToAd(long dt) {
        // Counts down only while the value is positive, so it can end below zero. For example, 50
        // left minus a dt of 100 gives -50, and MopubState.isReady then reports true.
        if (state.getTimeToAdBonus() > 0) {
            state.setTimeToAdBonus(state.getTimeToAdBonus() - dt);
        }
    }

    /* unity listener */
    private IUnityAdsListener unityAdsListener = new IUnityAdsAdapter() {
        @Override
        public void onVideoCompleted(String itemKey, boolean skipped) {
            if (!skipped) {
                rewardForWatching();
                if (showAdCallback != null){
                    showAdCallback.onSuccess(null);
                }
            } else {
                if (showAdCallback != null){
                    showAdCallback.onCancel();
                }
            }
        }

        @Override
        public void onFetchFailed() {
            if (showAdCallback != null){
                showAdCallback.onFail(new AdNotAvailableException());
            }
        }
    };

    private void rewardForWatching() {

        addBonusCrystal();

        Common.sendIntent("ui_help_check_quest_state");
    }

    private void addBonusCrystal() {

        // Restarting the countdown at the full interval makes isReady false until tickTimeToAd
        // brings it under 10.
        state.setTimeToAdBonus(Manager.getGameDefaults().getMopubTimeInterval());
        Manager.getAlertsManager().showVideoRewardAlert(null);
    }

}
