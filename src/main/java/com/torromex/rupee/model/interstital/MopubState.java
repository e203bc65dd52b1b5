/*
 * Holds the countdown to the next ad bonus in milliseconds, plus two interstitial counters, and
 * saves and restores them as JSON. AdsManager sets the countdown through the package-private
 * setter and ticks it down. isReady reports whether it has run down.
 */
package com.torromex.rupee.model.interstital;

import com.torromex.rupee.model.Manager;

import org.json.JSONException;
import org.json.JSONObject;

public class MopubState {

    private static final String CDR_SHOWED_COUNTER = "mopub_showed_counter";
    private static final String CDR_TAPS_COUNTER = "mopub_taps_counter";
    private static final String CDR_TIME_TO_SHOW = "mopub_time_to_show";

    private long timeToAdBonus;

    public long getTimeToAdBonus() {
        return timeToAdBonus;
    }

    void setTimeToAdBonus(long timeToAdBonus) {
        this.timeToAdBonus = timeToAdBonus;
    }

    public boolean isReady() {
        // Any value under 10 counts as ready, including negative values left by tickTimeToAd.
        return timeToAdBonus < 10;
    }

    public MopubState() {
        this.interstitialShowed = 0;
        this.interstitialTapped = 0;
    }

    private int interstitialShowed;
    private int interstitialTapped;

    public static MopubState initWithCoder(JSONObject decoder) {
        MopubState self;
        // A null decoder yields null rather than a default state.
        if (decoder == null) {
            self = null;
        } else {
            self = new MopubState();
            // optInt gives 0 for a missing key, so absent counters load as zero.
            self.interstitialShowed = decoder.optInt(CDR_SHOWED_COUNTER);
            self.interstitialTapped = decoder.optInt(CDR_TAPS_COUNTER);
            // stored in seconds, kept in milliseconds
            self.timeToAdBonus = (long) (decoder.optDouble(CDR_TIME_TO_SHOW) * 1000);

            // A countdown saved as nearly run out is restored as ready only if no interstitial was
            // ever shown. For example, 0.005 s loads as 5 ms, which becomes 0 with a zero counter
            // and the full game default interval otherwise.
            if (self.timeToAdBonus < 10) {
                if (self.interstitialShowed == 0) {
                    self.timeToAdBonus = 0;
                } else {
                    self.timeToAdBonus = Manager.getGameDefaults().getMopubTimeInterval();
                }
            }
        }
        return self;
    }

    public void encodeWithCoder(JSONObject coder) {
        try {
            coder.put(CDR_SHOWED_COUNTER, this.interstitialShowed);
            coder.put(CDR_TAPS_COUNTER, this.interstitialTapped);
            // Written back in seconds, the unit initWithCoder expects.
            coder.put(CDR_TIME_TO_SHOW, this.timeToAdBonus / 1000.0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
