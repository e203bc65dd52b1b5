/*
 * Holds the fortune wheel's data: saved progress such as the current probability, last outcome,
 * spin count, charges and two countdowns, plus settings that FortuneManager.recalculateValues
 * reloads from the game defaults. initWithCoder and encodeWithCoder move only the saved fields to
 * and from JSON. After loading, the outcome list, prices, multipliers and bounds are null or zero
 * until recalculateValues runs.
 */
package com.torromex.rupee.model.game;

import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.game.entities.FortuneOutcome;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FortuneState {

    private static final String CDR_P_CURRENT = "probability_current";
    private static final String CDR_OUTCOME = "outcome";
    private static final String CDR_CHARGES_AVAILABLE = "charges_available";
    private static final String CDR_CHARGES_TIME_TO_NEXT = "time_to_next_charge";
    private static final String CDR_TIME_TO_VIDEO = "time_to_show_video";
    private static final String CDR_SPINS_TOTAL = "spins_counter";

    /**
     * Null until FortuneManager.recalculateValues builds it; a null value is also what makes that
     * method rebuild it.
     */
    private List<FortuneOutcome> possibleOutcomes;
    private FortuneOutcome outcome;
    private double probabilityBase;
    /**
     * Scaled by the restore and purchase multipliers and kept between probabilityMin and
     * probabilityMax by FortuneManager.
     */
    private double probabilityCurrent;
    private double probabilityRestoreMultiplier;
    private double probabilityIapMultiplier;
    private long timeToNextCharge;
    /**
     * Read from Manager's game defaults when the object is built, so those defaults must be loaded
     * before any FortuneState is created; a new state starts with full charges.
     */
    private int chargesAvailable = Manager.getGameDefaults().getFortuneChargesAmount();
    private boolean isTimeToShowVideoReady;
    /**
     * Counts down by the same dt that FortuneManager.tickWithDt takes off the charge countdown,
     * and may go negative.
     */
    private long timeToShowVideoForSpin;
    /**
     * Kept as a double because buyRespin multiplies it; it is truncated to whole stars when paid.
     */
    private double respinStarsPrice;
    private int buySpinStarsPrice;
    private double avoidStarsPrice;
    private boolean isNeedToShow;
    private int spinsTotal;
    private double probabilityMax;
    private double probabilityMin;

    /**
     * Missing keys decode as NaN for the probability and 0 for the rest; FortuneManager's
     * constructor then replaces the probability with the base. The outcome is looked up again by
     * its id, and charges are assigned directly, skipping the cap in setChargesAmount.
     */
    public static FortuneState initWithCoder(JSONObject json) {
        if (json == null) {
            return null;
        }

        FortuneState result = new FortuneState();

        result.probabilityCurrent = json.optDouble(CDR_P_CURRENT);
        result.outcome = Manager.getEntityManager().fortuneOutcomeWithId(json.optInt(CDR_OUTCOME));
        result.timeToShowVideoForSpin = json.optLong(CDR_TIME_TO_VIDEO);
        result.spinsTotal = json.optInt(CDR_SPINS_TOTAL);
        result.chargesAvailable = json.optInt(CDR_CHARGES_AVAILABLE);
        result.timeToNextCharge = json.optLong(CDR_CHARGES_TIME_TO_NEXT);

        return result;
    }

    /**
     * The outcome key is written only when an outcome exists, so a later load reads optInt's 0 for
     * it.
     */
    public void encodeWithCoder(JSONObject json) throws JSONException {
        json.put(CDR_P_CURRENT, probabilityCurrent);

        if (outcome != null) {
            json.put(CDR_OUTCOME, outcome.getIdentifier());
        }

        json.put(CDR_TIME_TO_VIDEO, timeToShowVideoForSpin);
        json.put(CDR_SPINS_TOTAL, spinsTotal);

        json.put(CDR_CHARGES_AVAILABLE, chargesAvailable);
        json.put(CDR_CHARGES_TIME_TO_NEXT, timeToNextCharge);
    }

    /**
     * Derived from the countdown alone rather than the isTimeToShowVideoReady field. Since the
     * value is a long, below 0.001 means 0 or less, so 0 counts as ready and 1 does not.
     */
    public boolean isTimeToShowVideoReady() {
        return timeToShowVideoForSpin < 0.001;
    }

    public void setIsNeedToShow(boolean needToShow) {
        isNeedToShow = needToShow;
    }

    public double getProbabilityCurrent() {
        return probabilityCurrent;
    }

    public void setProbabilityCurrent(double probabilityCurrent) {
        this.probabilityCurrent = probabilityCurrent;
    }

    public double getProbabilityBase() {
        return probabilityBase;
    }

    public void setProbabilityBase(double probabilityBase) {
        this.probabilityBase = probabilityBase;
    }

    /**
     * Caps at the default maximum but sets no lower bound, so wasting a charge at 0 stores −1.
     */
    public void setChargesAmount(int amount) {
        if (Manager.getGameDefaults().getFortuneChargesAmount() < amount) {
            chargesAvailable = Manager.getGameDefaults().getFortuneChargesAmount();
        } else {
            chargesAvailable = amount;
        }
    }

    public int getChargesAmount() {
        return chargesAvailable;
    }

    public void setTimeToNextCharge(long time) {
        timeToNextCharge = time;
    }

    public long getTimeToNextCharge() {
        return timeToNextCharge;
    }

    public double getProbabilityIapMultiplier() {
        return probabilityIapMultiplier;
    }

    public void setProbabilityIapMultiplier(double probabilityIapMultiplier) {
        this.probabilityIapMultiplier = probabilityIapMultiplier;
    }

    public double getProbabilityRestoreMultiplier() {
        return probabilityRestoreMultiplier;
    }

    public void setProbabilityRestoreMultiplier(double probabilityRestoreMultiplier) {
        this.probabilityRestoreMultiplier = probabilityRestoreMultiplier;
    }

    public List<FortuneOutcome> getPossibleOutcomes() {
        return possibleOutcomes;
    }

    public void setPossibleOutcomes(List<FortuneOutcome> possibleOutcomes) {
        this.possibleOutcomes = possibleOutcomes;
    }

    public FortuneOutcome getOutcome() {
        return outcome;
    }

    public void setOutcome(FortuneOutcome outcome) {
        this.outcome = outcome;
    }

    public double getRespinStarsPrice() {
        return respinStarsPrice;
    }

    public void setRespinStarsPrice(double respinStarsPrice) {
        this.respinStarsPrice = respinStarsPrice;
    }

    public double getAvoidStarsPrice() {
        return avoidStarsPrice;
    }

    public void setAvoidStarsPrice(double avoidStarsPrice) {
        this.avoidStarsPrice = avoidStarsPrice;
    }

    public void setIsTimeToShowVideoReady(boolean isTimeToShowVideoReady) {
        this.isTimeToShowVideoReady = isTimeToShowVideoReady;
    }

    public long getTimeToShowVideoForSpin() {
        return timeToShowVideoForSpin;
    }

    public void setTimeToShowVideoForSpin(long timeToShowVideoForSpin) {
        this.timeToShowVideoForSpin = timeToShowVideoForSpin;
    }

    public boolean isNeedToShow() {
        return isNeedToShow;
    }

    public int getSpinsTotal() {
        return spinsTotal;
    }

    public void setSpinsTotal(int spinsTotal) {
        this.spinsTotal = spinsTotal;
    }

    public double getProbabilityMax() {
        return probabilityMax;
    }

    public void setProbabilityMax(double probabilityMax) {
        this.probabilityMax = probabilityMax;
    }

    public double getProbabilityMin() {
        return probabilityMin;
    }

    public void setProbabilityMin(double probabilityMin) {
        this.probabilityMin = probabilityMin;
    }

    public int getBuySpinStarsPrice() {
        return buySpinStarsPrice;
    }

    public void setBuySpinStarsPrice(int buySpinStarsPrice) {
        this.buySpinStarsPrice = buySpinStarsPrice;
    }
}
