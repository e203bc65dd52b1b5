/*
 * Persists the ad-bonus countdown and two interstitial counters to JSON and back. The countdown is
 * kept in milliseconds but written in seconds, and below 10 ms it counts as ready.
 */
package com.torromex.rupee.model.advertising;

import com.torromex.rupee.model.Manager;

import org.json.JSONException;
import org.json.JSONObject;

public class MopubState {
    private static final String CDR_SHOWED_COUNTER = "mopub_showed_counter";
    private static final String CDR_TAPS_COUNTER = "mopub_taps_counter";
    private static final String CDR_TIME_TO_SHOW = "mopub_time_to_show";

    private int interstitialShowed = 0;
    private int interstitialTapped = 0;
    private long timeToAdBonus;

    public long getTimeToAdBonus() {
        return timeToAdBonus;
    }

    /**
     * Package-private so only classes in this package, such as AdsManager, can move the countdown.
     */
    void setTimeToAdBonus(long timeToAdBonus) {
        this.timeToAdBonus = timeToAdBonus;
    }

    public boolean isReady() {
        return timeToAdBonus < 10;
    }

    public static MopubState initWithCoder(JSONObject jsonObject) {
        if (jsonObject == null) return null;

        MopubState state = new MopubState();

        state.interstitialShowed = jsonObject.optInt(CDR_SHOWED_COUNTER);
        state.interstitialTapped = jsonObject.optInt(CDR_TAPS_COUNTER);
        // Stored in seconds, kept in milliseconds
        state.timeToAdBonus = (long) (jsonObject.optDouble(CDR_TIME_TO_SHOW) * 1000);

        // A finished or missing countdown (a missing key reads as NaN, which casts to 0) is ready
        // only if no interstitial was ever shown; otherwise it restarts at the configured
        // interval. For example, a stored 0.005 s is 5 ms, and with 3 shown it becomes the
        // interval.
        if (state.timeToAdBonus < 10) {
            if (state.interstitialShowed == 0) {
                state.timeToAdBonus = 0;
            } else {
                state.timeToAdBonus = Manager.getGameDefaults().getMopubTimeInterval();
            }
        }

        return state;
    }

    public void encodeWithCoder(JSONObject jsonObject) {
        try {
            jsonObject.put(CDR_SHOWED_COUNTER, interstitialShowed);
            jsonObject.put(CDR_TAPS_COUNTER, interstitialTapped);
            // Dividing by 1000.0 keeps fractions, e.g. 90500 ms is saved as 90.5.
            jsonObject.put(CDR_TIME_TO_SHOW, timeToAdBonus / 1000.0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
