/*
 * Runs the fortune wheel over a FortuneState: a weighted random spin among the current outcomes,
 * star purchases for respins and extra spins, and a current probability value pushed within
 * configured bounds by spins and purchases. spinWheel refreshes prices and probability settings
 * from the game defaults before spinning, while a bought respin spins without that refresh.
 * tickWithDt and offlineTick count down to new charges only while charges are below the maximum.
 */
package com.torromex.rupee.model.game;

import android.util.Log;

import com.torromex.rupee.model.Block;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.game.entities.FortuneOutcome;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FortuneManager {

    private static final String LOG_TAG = FortuneManager.class.getSimpleName();

    private FortuneState state;

    private static final int MAX_OUTCOMES = 8;

    private Random random = new Random();
    /**
     * Set true by buySpinWithStars, resetTimer and resetTimeToShowVideoForSpin; no code in this
     * class sets it back to false.
     */
    private boolean isSpinForStars;

    /**
     * A null state gets a fresh FortuneState. A supplied state has its current probability
     * replaced by the base value once recalculateValues has loaded that base.
     */
    public FortuneManager(FortuneState state) {
        this.state = state;
        if (state == null) {
            this.state = new FortuneState();
        }
        recalculateValues();
        if (state != null) {
            this.state.setProbabilityCurrent(this.state.getProbabilityBase());
        }
    }

    public void recalculateValues() {
        // The outcome list is built only when absent, from ids 1 to MAX_OUTCOMES, skipping ids for
        // which the entity manager returns null.
        if (state.getPossibleOutcomes() == null) {
            List<FortuneOutcome> availableOutcomes = new ArrayList<>(MAX_OUTCOMES);

            for (int i = 1; i <= MAX_OUTCOMES; i++) {
                FortuneOutcome outcome = Manager.getEntityManager().fortuneOutcomeWithId(i);
                if (outcome != null) {
                    availableOutcomes.add(outcome.copy());
                }
            }

            this.state.setPossibleOutcomes(availableOutcomes);
        }

        // Prices are reset to the defaults on every call, which also undoes any respin price
        // raised by buyRespin.
        this.state.setRespinStarsPrice(Manager.getGameDefaults().getFortuneWheelRespinStars());
        this.state.setAvoidStarsPrice(Manager.getGameDefaults().getFortuneWheelAvoidStars());
        this.state.setBuySpinStarsPrice(Manager.getGameDefaults().getFortuneWheelRespinStars());

        Map<String, Double> probabilities = Manager.getGameDefaults().getFortuneWheelProbabilityDic();

        state.setProbabilityBase(probabilities.get("base"));
        state.setProbabilityIapMultiplier(probabilities.get("iap_mp"));
        state.setProbabilityRestoreMultiplier(probabilities.get("restore_mp"));
        state.setProbabilityMax(probabilities.get("max"));
        state.setProbabilityMin(probabilities.get("min"));

        // A current probability under 0.01, including the 0 of a fresh state, is treated as unset
        // and replaced by the base.
        if (state.getProbabilityCurrent() < 0.01) {
            this.state.setProbabilityCurrent(this.state.getProbabilityBase());
        }
    }

    /**
     * The order matters: defaults are refreshed first, then the current probability is scaled by
     * the restore multiplier and clamped, and only then does the wheel spin.
     */
    public FortuneOutcome spinWheel() {
        recalculateValues();

        loosenCurrentValues();

        return innerSpinWheel();
    }

    private FortuneOutcome innerSpinWheel() {
        // Incremented before filtering so that skipOutcome sees this spin's number, which is 1 on
        // the first spin.
        state.setSpinsTotal(state.getSpinsTotal() + 1);

        List<FortuneOutcome> outcomes = state.getPossibleOutcomes();
        double totalProbability = 0;

        for (FortuneOutcome outcome : outcomes) {
            if (!skipOutcome(outcome)) {
                totalProbability += outcome.getProbability();
            }
        }

        // rnd lies in 0..9999, so threshold is that fraction of the eligible total. Each eligible
        // probability is subtracted in list order, and the first outcome to drive threshold below
        // zero wins. With weights 2, 3 and 5, rnd 4500 gives 4.5, then 2.5, then −0.5, which picks
        // the second outcome.
        int rnd = random.nextInt(Integer.MAX_VALUE) % 10000;
        double threshold = rnd * 0.0001 * totalProbability;

        for (FortuneOutcome fortuneOutcome : outcomes) {

            if (skipOutcome(fortuneOutcome)) {
                continue;
            }

            threshold -= fortuneOutcome.getProbability();

            if (threshold < 0) {
                state.setOutcome(fortuneOutcome);
                fortuneOutcome.decreaseProbability();

                return fortuneOutcome;
            }
        }

        // Reached when no outcome is eligible, or when every eligible weight is 0, since 0 minus 0
        // never goes below zero.
        return null;
    }

    /**
     * The first spin ever excludes Nothing and Sale outcomes. Later spins exclude only Nothing,
     * and only while isSpinForStars is set.
     */
    private boolean skipOutcome(FortuneOutcome outcome) {
        int spinNumber = state.getSpinsTotal();

        if (spinNumber == 1) {

            if (outcome.getKind() == FortuneOutcome.OutcomeKind.Nothing
                    || outcome.getKind() == FortuneOutcome.OutcomeKind.Sale) {
                return true;
            } else {
                return false;
            }

        } else {

           return isSpinForStars && outcome.getKind() == FortuneOutcome.OutcomeKind.Nothing;

        }
    }

    /**
     * Swaps the last result for a random copy drawn from all outcomes, which may duplicate an
     * outcome already on the wheel. If the last result is not in the list, remove finds nothing
     * and the list grows by one.
     */
    public void updatePossibleOutcomes() {
        List<FortuneOutcome> replacedOutcomes = new ArrayList<>(state.getPossibleOutcomes());

        replacedOutcomes.remove(state.getOutcome());
        replacedOutcomes.add(Manager.getEntityManager().getAllFortuneOutcomes()
                        .get(random.nextInt(Manager.getEntityManager().getAllFortuneOutcomes().size()))
                        .copy());

        state.setPossibleOutcomes(new ArrayList<>(replacedOutcomes));
    }

    public void buyRespin(final Block<FortuneOutcome> block) {
        // The price is truncated to whole stars. A successful purchase calls innerSpinWheel
        // directly, so the probability is not loosened, and the respin price is multiplied for the
        // next respin until recalculateValues resets it. A failure is only logged and block is not
        // called.
        Manager.getGameManager().buyForStars((int)state.getRespinStarsPrice(), new Block<Void>() {
            @Override
            public void onSuccess(Void data) {
                FortuneOutcome outcome = innerSpinWheel();

                state.setRespinStarsPrice(state.getRespinStarsPrice() * Manager.getGameDefaults().getFortuneWheelRespinStartMultiplier());

                if (block != null) {
                    block.onSuccess(outcome);
                }
            }

            @Override
            public void onFail(Exception e) {
                Log.e(LOG_TAG, "Buy respin fail:", e);
            }
        });
    }

    /**
     * Only pays and sets isSpinForStars; the spin itself is left to the caller through block.
     */
    public void buySpinWithStars(final Block<Void> block) {
        Manager.getGameManager().buyForStars(state.getBuySpinStarsPrice(), new Block<Void>() {
            @Override
            public void onSuccess(Void data) {
                isSpinForStars = true;

                if (block != null) {
                    block.onSuccess(null);
                }
            }

            @Override
            public void onFail(Exception e) {
                Log.e(LOG_TAG, "Buy spin with stars fail:", e);
            }
        });
    }

    public void iapJustSucceeded() {
        // Scales the current probability by the purchase multiplier and clamps it to [min, max];
        // for example 0.2 with multiplier 1.5 gives 0.3, which a max of 0.25 cuts to 0.25.
        state.setProbabilityCurrent(state.getProbabilityCurrent() * state.getProbabilityIapMultiplier());

        if (state.getProbabilityCurrent() > state.getProbabilityMax()) {
            state.setProbabilityCurrent(state.getProbabilityMax());
        }

        if (state.getProbabilityCurrent() < state.getProbabilityMin()) {
            state.setProbabilityCurrent(state.getProbabilityMin());
        }

        state.setIsNeedToShow(true);
    }

    private void loosenCurrentValues() {
        state.setProbabilityCurrent(state.getProbabilityCurrent() * state.getProbabilityRestoreMultiplier());

        if (state.getProbabilityCurrent() > state.getProbabilityMax()) {
            state.setProbabilityCurrent(state.getProbabilityMax());
        }

        if (state.getProbabilityCurrent() < state.getProbabilityMin()) {
            state.setProbabilityCurrent(state.getProbabilityMin());
        }
    }

    public void resetTimer() {
        isSpinForStars = true;

        // The countdown restarts only while charges are full; with fewer charges the running
        // countdown is kept.
        if (state.getChargesAmount() == Manager.getGameDefaults().getFortuneChargesAmount()) {
            state.setTimeToNextCharge(Manager.getGameDefaults().getFortuneChargesRepairTime());
        }
    }

    public void resetTimeToShowVideoForSpin() {
        isSpinForStars = true;
        state.setTimeToShowVideoForSpin(Manager.getGameDefaults().getFortuneTimeToShowVideo());
    }

    public void wasteCharge() {
        state.setChargesAmount(state.getChargesAmount() - 1);
    }

    public void addCharge(int amount) {
        // Nothing is added once charges reach the maximum. Below it, setChargesAmount caps the
        // sum, so 1 charge plus 5 with a maximum of 3 gives 3.
        if(state.getChargesAmount() >= Manager.getGameDefaults().getFortuneChargesAmount()){
            return;
        }
        state.setChargesAmount(state.getChargesAmount() + amount);
    }

    public void tickWithDt(long dt) {
        // Timers freeze while charges are full. Values are read through Manager.getFortuneState()
        // but written to this manager's state.
        if (Manager.getFortuneState().getChargesAmount() == Manager.getGameDefaults().getFortuneChargesAmount()) {
            return;
        }

        state.setTimeToShowVideoForSpin(
                Manager.getFortuneState().getTimeToShowVideoForSpin() - dt);

        state.setTimeToNextCharge(
                Manager.getFortuneState().getTimeToNextCharge() - dt);

        // On expiry one charge is added and the countdown restarts at the full repair time,
        // dropping any overshoot.
        if (state.getTimeToNextCharge() <= 0) {
            addCharge(1);
            state.setTimeToNextCharge(Manager.getGameDefaults().getFortuneChargesRepairTime());
        }
    }

    public void offlineTick(long delta) {
        if (Manager.getFortuneState().getChargesAmount() == Manager.getGameDefaults().getFortuneChargesAmount()) {
            return;
        }

        // Whole repair periods in delta become charges, and only the remainder comes off the
        // timers. With repair time 600 and delta 1500, 2 charges are added and 300 is subtracted,
        // so a countdown of 200 drops to −100 and earns one more charge below.
        long chargeCount = (int) (delta / Manager.getGameDefaults().getFortuneChargesRepairTime());
        addCharge((int) chargeCount);

        state.setTimeToShowVideoForSpin(
                Manager.getFortuneState().getTimeToShowVideoForSpin() -
                        (delta - Manager.getGameDefaults().getFortuneChargesRepairTime() * chargeCount));

        state.setTimeToNextCharge(
                Manager.getFortuneState().getTimeToNextCharge() -
                        (delta - Manager.getGameDefaults().getFortuneChargesRepairTime() * chargeCount));

        if (state.getTimeToNextCharge() <= 0) {
            addCharge(1);
            state.setTimeToNextCharge(Manager.getGameDefaults().getFortuneChargesRepairTime());
        }
    }
}
