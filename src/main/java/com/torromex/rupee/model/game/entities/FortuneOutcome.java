/*
 * Models one segment of a fortune wheel. entityFromDictionary maps the JSON "name" to an
 * OutcomeKind and stores the segment's probability, angle, width, power, duration and optional
 * info counts. decreaseProbability lowers the chance of the segment between respins, and copy
 * restores it to the base value. applyEffect dispatches on the kind to game actions through the
 * Manager accessors: a timed shop sale, stars, gold, timed boosts or a building upgrade. For a
 * building outcome, the building is chosen relative to the highest built regular building.
 */
package com.torromex.rupee.model.game.entities;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.torromex.rupee.Common;
import com.torromex.rupee.controller.core.ClickerCoreApplication;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.People;
import com.torromex.rupee.model.game.entities.city.Building;
import com.torromex.rupee.model.shop.ShopSale;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class FortuneOutcome {

    // region static fields

    private static final String LOG_TAG = FortuneOutcome.class.getSimpleName();

    private static final String FORTUNE_NOTHING = "R_OUTCOME_NOTHING";

    private static final String FORTUNE_SALE = "FW_OUTCOME_DOUBLE_IAP";

    private static final String FORTUNE_SMALL_MONEY = "FW_OUTCOME_GIVE_PEOPLE_SMALL";

    private static final String FORTUNE_BIG_MONEY = "FW_OUTCOME_GIVE_PEOPLE_BIG";

    private static final String FORTUNE_HARD_BONUS = "FW_OUTCOME_GIVE_STAR";

    private static final String FORTUNE_SMALL_BOOST = "FW_OUTCOME_ACCELERATE_SMALL";

    private static final String FORTUNE_BIG_BOOST = "FW_OUTCOME_ACCELERATE_BIG";

    private static final String FORTUNE_BUILDINGS = "FW_OUTCOME_BUILDING";

    /**
     * A fixed gold amount is given by the money outcomes when income per second is zero or below;
     * scaling zero income by power would give nothing.
     */
    public static final int MIN_GOLD_REWARD_SMALL = 50;

    public static final int MIN_GOLD_REWARD_BIG = 100;

    // endregion

    // region private fields

    private int identifier;

    /**
     * The caption chooses the kind in entityFromDictionary and, in lower case, names the drawable
     * that getIcon looks up.
     */
    private String captionInternal;

    private double baseProbability;

    /**
     * Defaults to 1.0 when the JSON lacks it, which makes decreaseProbability leave the
     * probability unchanged.
     */
    private double respinProbabilityMultiplier;

    private double power;

    private double duration;

    private double width;

    /**
     * Starts at baseProbability, shrinks with each decreaseProbability call and is reset by copy.
     */
    private double probability;

    private OutcomeKind kind;

    private float angle;

    private int icon;

    private int count;

    /**
     * Added to the id of the highest built regular building to pick the building outcome.
     */
    private int idOffset;

    private boolean isPrototype;

    /**
     * Overwritten by each outcomeBuilding call that finds a built regular building.
     */
    private int outcomeBuildingId;

    public static enum OutcomeKind {

        /**
         * None marks a caption that matches no known outcome name.
         */
        None(0),

        Nothing(1),

        Sale(2),

        SmallMoney(3),

        BigMoney(4),

        Stars(5),

        SmallBoost(6),

        BigBoost(7),

        Building(8);

        private final int value;

        private OutcomeKind(int value) {

            this.value = value;
        }

        public int getValue() {

            return value;
        }
    }

    // endregion

    // region Public Static Methods

    public static FortuneOutcome entityFromDictionary(JSONObject dict) {

        FortuneOutcome entity = new FortuneOutcome();

        entity.identifier = dict.optInt("outcome_id");
        entity.captionInternal = dict.optString("name");
        entity.baseProbability = dict.optDouble("base_p");

        // has is checked because optDouble without a default returns NaN for a missing key.
        if (dict.has("respin_p_mp")) {

            entity.respinProbabilityMultiplier = dict.optDouble("respin_p_mp");

        } else {

            entity.respinProbabilityMultiplier = 1.0;
        }

        // These fields use optDouble without a default, so an absent key leaves them NaN.
        entity.angle = (float) dict.optDouble("angle");
        entity.width = dict.optDouble("width");
        entity.power = dict.optDouble("power");
        entity.duration = dict.optDouble("duration");

        entity.probability = entity.baseProbability;

        entity.isPrototype = true;

        // Without "info", count and idOffset stay 0.
        JSONObject info = dict.optJSONObject("info");

        if (info != null) {

            entity.count = info.optInt("count");
            entity.idOffset = info.optInt("id_offset");
        }

        // optString returns an empty string rather than null, so the switch always gets a value;
        // unknown names fall to None.
        switch (entity.captionInternal) {

            case FORTUNE_NOTHING: {

                entity.kind = OutcomeKind.Nothing;

                break;
            }

            case FORTUNE_SALE: {

                entity.kind = OutcomeKind.Sale;

                break;
            }

            case FORTUNE_SMALL_MONEY: {

                entity.kind = OutcomeKind.SmallMoney;

                break;
            }

            case FORTUNE_BIG_MONEY: {

                entity.kind = OutcomeKind.BigMoney;

                break;
            }

            case FORTUNE_HARD_BONUS: {

                entity.kind = OutcomeKind.Stars;

                break;
            }

            case FORTUNE_SMALL_BOOST: {

                entity.kind = OutcomeKind.SmallBoost;

                break;
            }

            case FORTUNE_BIG_BOOST: {

                entity.kind = OutcomeKind.BigBoost;

                break;
            }

            case FORTUNE_BUILDINGS: {

                entity.kind = OutcomeKind.Building;

                break;
            }

            default: {

                entity.kind = OutcomeKind.None;

                break;
            }
        }

        return entity;
    }

    // endregion

    // region Setters

    public void decreaseProbability() {

        // Example: base 0.2 with multiplier 0.5 gives 0.1 after one call and 0.05 after two.
        probability *= respinProbabilityMultiplier;
    }

    // endregion

    // region Public Methods

    public void applyEffect() {

        switch (kind) {

            case Sale: {

                ShopSale sale = new ShopSale();

                sale.setStartDate(new Date());

                // The sale runs from now for getFortuneVideoSaleTime milliseconds. The outcome's
                // power becomes the sale power, and then the prices_updated intent is sent.
                sale.setEndDate(new Date(sale.getStartDate().getTime() + Manager.getGameDefaults()
                        .getFortuneVideoSaleTime()));

                sale.setPower(power);

                Manager.getShopManager().setSale(sale);
                Common.sendIntent("prices_updated");
                Log.d(LOG_TAG, "Sale!");

                break;
            }

            case Stars: {

                // Power is truncated to whole stars, so 2.9 grants 2.
                Manager.getGameState().addStars((int) power);
                Log.d(LOG_TAG, "Hard bonus!");

                break;
            }

            case SmallMoney: {

                // When income is zero or below, the fixed minimum is used; otherwise the gain is
                // income per second multiplied by power, and it is added to the current total.
                People benefit = Manager.getGameState().getPeoplePerSecond().getValue() <= 0 ? new People
                        (FortuneOutcome.MIN_GOLD_REWARD_SMALL) : Manager.getGameState()
                        .getPeoplePerSecond().multiply(power);

                Manager.getGameState().setPeopleTotal(Manager.getGameState().getPeopleTotal().sum
                        (benefit));

                Log.d(LOG_TAG, "Add small money");

                break;
            }

            case BigMoney: {

                People benefit = Manager.getGameState().getPeoplePerSecond().getValue() <= 0 ? new People
                        (FortuneOutcome.MIN_GOLD_REWARD_BIG) : Manager.getGameState()
                        .getPeoplePerSecond().multiply(power);

                Manager.getGameState().setPeopleTotal(Manager.getGameState().getPeopleTotal().sum
                        (benefit));

                Log.d(LOG_TAG, "Add big money");

                break;
            }

            case SmallBoost: {

                // Duration is in seconds and is truncated before the conversion, so 2.7 becomes
                // 2000 ms.
                Manager.getGameManager().takeBonusX10(TimeUnit.SECONDS.toMillis((long) getDuration()),
                        getPower());

                Log.d(LOG_TAG, "Add small boost");

                break;
            }

            case BigBoost: {

                Manager.getGameManager().takeBonusX100(TimeUnit.SECONDS.toMillis((long) getDuration()),
                        getPower());

                Log.d(LOG_TAG, "Add big boost");

                break;

            }

            case Building: {

                // The target building is recomputed from the current building levels each time the
                // effect is applied.
                Manager.getGameManager().upgradeBuildingWithId(outcomeBuilding().getIdentifier(),
                        count);

                Log.d(LOG_TAG, "Add building");

                break;

            }

            default: {

                Log.d(LOG_TAG, "Make nothing");

                break;
            }
        }
    }

    public FortuneOutcome copy() {

        FortuneOutcome entity = new FortuneOutcome();

        entity.identifier = identifier;
        entity.captionInternal = captionInternal;
        entity.baseProbability = baseProbability;
        entity.respinProbabilityMultiplier = respinProbabilityMultiplier;
        entity.power = power;
        entity.duration = duration;
        // Probability restarts at the base value, which drops any earlier decreases; isPrototype
        // and outcomeBuildingId are not carried over.
        entity.probability = baseProbability;
        entity.kind = kind;
        entity.width = width;
        entity.angle = angle;
        entity.icon = icon;
        entity.count = count;
        entity.idOffset = idOffset;

        return entity;
    }

    // endregion

    // region Getters

    public int getIdentifier() {

        return this.identifier;
    }

    public int getIcon() {

        Context context = ClickerCoreApplication.getContext();

        Resources res = context.getResources();

        // Resolves a drawable from the lower-cased caption; Resources.getIdentifier returns 0 when
        // no such resource exists.
        return res.getIdentifier(getCaptionInternal().toLowerCase(Locale.ENGLISH), "drawable",
                context.getPackageName());
    }

    public OutcomeKind getKind() {

        return kind;
    }

    public float getAngle() {

        return angle;
    }

    public double getProbability() {

        return probability;
    }

    public String getCaptionInternal() {

        return captionInternal;
    }

    public double getPower() {

        return power;
    }

    public double getDuration() {

        return duration;
    }

    public boolean isPrototype() {

        return isPrototype;
    }

    public double getWidth() {

        return width;
    }

    /**
     * Returns the lowest regular building if none has been built; otherwise it returns the highest
     * built regular building shifted by idOffset and clamped between the lowest and the last
     * regular building ids.
     */
    private Building outcomeBuilding() {

        List<Building> buildings = Manager.getGameState().getBuildings();

        Building tmpBuilding;

        Building maxBuilding = null;

        Building minBuilding = null;

        Building lastEnabledBuilding = null;

        // kind 0 marks a regular building
        for (int i = buildings.size() - 1; i >= 0; --i) {

            tmpBuilding = buildings.get(i);

            // Scanning from the end, the first regular building seen is the last one in the list,
            // and it becomes the upper bound.
            if (tmpBuilding.getKind() == Building.ENUM_BUILDING_KIND_SIMPLE && lastEnabledBuilding == null) {

                lastEnabledBuilding = tmpBuilding;
            }

            // The first regular building with a nonzero level found from the end is the highest
            // built one, and the scan stops there.
            if (tmpBuilding.getLevel() != 0 && tmpBuilding.getKind() == Building.ENUM_BUILDING_KIND_SIMPLE) {

                maxBuilding = tmpBuilding;

                break;
            }
        }

        for (Building building : buildings) {

            // The first regular building in list order is the lower bound.
            if (building.getKind() == Building.ENUM_BUILDING_KIND_SIMPLE) {

                minBuilding = building;

                break;

            }

        }

        if (maxBuilding == null || minBuilding == null || lastEnabledBuilding == null) {

            // Only logged; execution continues with whichever buildings were found.
            Log.e(LOG_TAG, "Why there's null?");
        }

        if (maxBuilding == null) {

            // Nothing built yet, so the lowest regular building is returned and outcomeBuildingId
            // is not updated.
            return minBuilding;
        }

        outcomeBuildingId = maxBuilding.getIdentifier() + idOffset;

        // Example: max id 8 and offset 3 gives 11, clamped to a last id of 10; offset -9 gives -1,
        // clamped to a minimum id of 1.
        if (outcomeBuildingId > lastEnabledBuilding.getIdentifier()) {

            outcomeBuildingId = lastEnabledBuilding.getIdentifier();

        } else if (outcomeBuildingId < minBuilding.getIdentifier()) {

            outcomeBuildingId = minBuilding.getIdentifier();
        }

        // The building is fetched from the entity manager by id, not taken from the buildings
        // list.
        return Manager.getEntityManager().buildingWithId(outcomeBuildingId);
    }

    public int getOutcomeBuildingId() {

        // Recomputes the building on every call, so the result follows the current building
        // levels.
        return outcomeBuilding().getIdentifier();
    }

    // endregion
}
