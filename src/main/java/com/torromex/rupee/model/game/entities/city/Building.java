/*
 * Models a city building as prototypes and per-player instances. entityFromDictionary builds
 * prototypes from config entries. copy() turns a prototype into a per-player instance with level
 * 0, a randomized lucky percentage and a copied collector. newFromDictionary restores such an
 * instance from saved state, and toDictionary writes that state back. updateValues recomputes
 * production, upgrade price and star price whenever the level changes. tick counts down a started
 * upgrade and, when it runs out, reports to the game manager and broadcasts "building_done";
 * customLevelUpWithLevel then applies the new levels.
 */
package com.torromex.rupee.model.game.entities.city;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.torromex.rupee.Common;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.People;
import com.torromex.rupee.model.Rectangle;
import com.torromex.rupee.model.Tickable;
import com.torromex.rupee.model.core.FastEntityInterface;

import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Building implements FastEntityInterface<Building>, Tickable {
    /**
     * Kinds read from the "kind" config field. updateValues derives production only for SIMPLE
     * (base rate times level) and BORDELLO (zero); other kinds keep their current peoplePerSecond.
     */
    public static final int ENUM_BUILDING_KIND_SIMPLE       = 0;
    public static final int ENUM_BUILDING_KIND_BORDELLO     = 1;
    public static final int ENUM_BUILDING_KIND_SACRIFICE    = 2;
    /**
     * Sharing flags stored in sharedKind. setSharedKind combines them with bitwise OR, so the
     * values 1 and 4 can be held together as 5.
     */
    public static final int ENUM_BUILDING_SHARED_KIND_NONE = 0;
    public static final int ENUM_BUILDING_SHARED_KIND_VKONTAKTE = 1;
    public static final int ENUM_BUILDING_SHARED_KIND_TWITTER = 4;

    private static final String LOG_TAG = Building.class.getSimpleName();
    public static final String INTENT_KEY = Building.class.getName();
    /**
     * Keys of the saved-state dictionary that toDictionary writes and newFromDictionary reads;
     * config entries use different keys, given as literals in entityFromDictionary.
     */
    private static final String CDR_IDENTIFIER                      = "identifier";
    private static final String CDR_LEVEL                           = "level";
    private static final String CDR_UPGRADING                       = "is_upgrading";
    private static final String CDR_TIME_TO_UPGRADE                 = "time_to_upgrade";
    private static final String CDR_COLLECTOR                       = "collector";
    private static final String CDR_COUNT                           = "buildings_count";
    private static final String CDR_SHARED_AT                       = "building_shared_at";
    private static final String CDR_PRODUCTION                      = "production";

    /**
     * Set to true by entityFromDictionary and carried over by the copy constructor.
     */
    private boolean prototype = true;

    private int identifier;
    private String visualName;

    private People basePPS;
    private People baseUpgradePrice;
    private double priceMultiplier;
    private double baseStarsPrice;
    private double specialStarsPrice;
    private int kind;
    private int sortIndex;
    private int collectorId;
    /**
     * Milliseconds, since entityFromDictionary multiplies the config seconds by 1000. upgradeTime
     * starts equal to it and is the value startUpgrade actually uses.
     */
    private long baseUpgradeTime;
    private long upgradeTime;
    /**
     * Number of levels the pending upgrade grants. It is passed to the game manager when the timer
     * runs out and reset to 1 afterwards.
     */
    private int buildingUpgradesCount;
    private int[] requiredBuildingIDs;
    private int sharedKind;
    /**
     * On prototypes this is the config base value; on instances made by copy() it is a randomized
     * value clamped to 0..99.
     */
    private int luckyPercentage;

    private int level;
    private People upgradePrice;
    private int starsPrice;
    private People peoplePerSecond;
    private People displayingPPS;
    private boolean isUpgrading;
    /**
     * Remaining upgrade time, counted down by tick in the same unit as upgradeTime.
     */
    private double timeToUpgrade;
    private Collector collector;

    private Rectangle visualRectangle;
    private int zIndex;

    /**
     * required for complex serialization (load or create)
     */
    public Building() {}

    /**
     * base building constructor
     * @param building prototype for copy
     */
    public Building(Building building) {
        // Copies the configuration fields and current production values from the source. Level,
        // collector, upgrade state and upgradeTime are not copied, which is why newFromDictionary
        // follows this with copy(). The source must have a non-null visualRectangle.
        identifier       = building.identifier;
        visualName       = building.visualName;
        basePPS          = new People(building.basePPS);
        baseUpgradePrice = new People(building.baseUpgradePrice);
        priceMultiplier  = building.priceMultiplier;
        baseStarsPrice   = building.baseStarsPrice;
        specialStarsPrice= building.specialStarsPrice;
        collectorId      = building.collectorId;
        kind             = building.kind;
        sortIndex        = building.sortIndex;
        baseUpgradeTime  = building.baseUpgradeTime;

        prototype        = building.prototype;
        displayingPPS    = building.displayingPPS;
        peoplePerSecond  = building.peoplePerSecond;
        luckyPercentage  = building.luckyPercentage;

        // A null ID list stays null here, which isAvailable treats as having no requirements.
        if (building.requiredBuildingIDs != null) {
            requiredBuildingIDs = new int[building.requiredBuildingIDs.length];

            for (int i = 0; i < requiredBuildingIDs.length; i++) {
                requiredBuildingIDs[i] = building.requiredBuildingIDs[i];
            }
        }

        visualRectangle = (Rectangle) building.visualRectangle.clone();
        zIndex          = building.zIndex;
    }

    @Override
    public Building entityFromDictionary(JSONObject dictionary) {
        Building b = new Building();

        b.identifier         = dictionary.optInt("building_id");
        b.visualName         = dictionary.optString("name");
        b.basePPS            = new People(Common.parseCoolDoubleString(dictionary.optString("pps")));
        b.baseUpgradePrice   = new People(Common.parseCoolDoubleString(dictionary.optString("price")));
        b.priceMultiplier    = dictionary.optDouble("price_mp");
        b.baseStarsPrice     = dictionary.optDouble("price_stars");
        b.specialStarsPrice  = dictionary.optDouble("price_stars_special");
        b.collectorId        = dictionary.optInt("collector");
        b.kind               = dictionary.optInt("kind");
        b.sortIndex          = dictionary.optInt("sort_index");
        // Config time is in seconds and is stored as milliseconds, so 30 becomes 30000.
        b.baseUpgradeTime    = dictionary.optLong("upgrade_time") * 1000;
        b.luckyPercentage    = dictionary.optInt("lucky_percentage");

        b.upgradeTime        = b.baseUpgradeTime;
        b.prototype          = true;
        // Prototypes show their base rate but produce nothing until a level is set.
        b.displayingPPS      = new People(b.basePPS);
        b.peoplePerSecond    = new People(0.0);

        JSONArray rBuildingsJSON = dictionary.optJSONArray("required_buildings");

        if (rBuildingsJSON != null) {
            b.requiredBuildingIDs = new int[rBuildingsJSON.length()];

            for (int i = 0; i < b.requiredBuildingIDs.length; i++) {
                b.requiredBuildingIDs[i] = rBuildingsJSON.optInt(i);
            }
        } else {
            // An absent list becomes empty rather than null, so isAvailable returns true for it.
            b.requiredBuildingIDs = new int[0];
        }

        b.prototype = true;

        b.visualRectangle = Rectangle.entityFromJSON(dictionary.optJSONArray("rect"));
        b.zIndex          = dictionary.optInt("z");

        return b;
    }

    /**
     * create instance from dictionary
     * @return fresh instance of Building with adjust params
     */
    public static Building newFromDictionary(JSONObject dictionary) {
        // Restores a saved building. It returns null when no prototype has the saved identifier,
        // and otherwise starts from a fresh copy of that prototype.
        int buildingIdentifier = dictionary.optInt(CDR_IDENTIFIER);

        Building c = Manager.getEntityManager().buildingWithId(buildingIdentifier);

        if (c == null) { return null; }

        // copy() rerolls luckyPercentage, resets buildingUpgradesCount to 1, and attaches a copy
        // of the collector prototype when collectorId is positive.
        c = new Building(c).copy();

        c.level = dictionary.optInt(CDR_LEVEL);

        if (c.level < 0) { c.level = 0; }

        Collector d = Collector.newFromDictionary(dictionary.optJSONObject(CDR_COLLECTOR));

        // The saved collector replaces the fresh one only if a fresh collector exists and the
        // saved one has a non-zero identifier; otherwise the fresh copy is kept.
        if (c.collector != null && d != null && d.getIdentifier() != 0) {
            c.collector = d;
        }

        c.isUpgrading           = dictionary.optBoolean(CDR_UPGRADING);
        c.timeToUpgrade         = dictionary.optDouble(CDR_TIME_TO_UPGRADE);
        c.buildingUpgradesCount = dictionary.optInt(CDR_COUNT);

        // A missing or zero count is stored as 1, so a pending upgrade grants at least one level.
        if (c.buildingUpgradesCount <= 0) {
            c.buildingUpgradesCount = 1;
        }

        // Runs after the level is restored, so peoplePerSecond, upgradePrice, starsPrice and the
        // collector level match the saved level.
        c.updateValues();

        c.sharedKind = dictionary.optInt(CDR_SHARED_AT);
        return c;
    }

    /**
     * get instance copy
     * @return adjust instance copy
     */
    public Building copy() {
        // Builds a per-player instance with level 0 and derived values computed by updateValues.
        // basePPS and baseUpgradePrice refer to the same People objects as this building.
        Building c = new Building();

        c.identifier         = identifier;
        c.visualName         = visualName;
        c.basePPS            = basePPS;
        c.baseUpgradePrice   = baseUpgradePrice;
        c.baseStarsPrice     = baseStarsPrice;
        c.priceMultiplier    = priceMultiplier;
        c.specialStarsPrice  = specialStarsPrice;
        c.collectorId          = collectorId;
        c.kind = kind;
        c.sortIndex          = sortIndex;
        c.baseUpgradeTime    = baseUpgradeTime;

        c.upgradeTime        = baseUpgradeTime;
        c.buildingUpgradesCount = 1;
        // Rolled once per copy, starting from this building's luckyPercentage.
        c.luckyPercentage = calculateLuckyPercentage();

        if (requiredBuildingIDs != null) {
            c.requiredBuildingIDs = new int[requiredBuildingIDs.length];

            for (int i = 0; i < requiredBuildingIDs.length; i++) {
                c.requiredBuildingIDs[i] = requiredBuildingIDs[i];
            }
        }

        c.updateValues();

        if (c.collectorId > 0) {
            // The collector is taken from the entity manager's prototype for collectorId, not from
            // this building.
            c.collector = Manager.getEntityManager().collectorWithId(c.collectorId).copy();
        }

        c.zIndex = zIndex;
        c.visualRectangle = (Rectangle) visualRectangle.clone();

        return c;
    }

    private int calculateLuckyPercentage() {
        // Moves luckyPercentage up or down by the factor times its value, in a random direction,
        // then clamps the result to 0..99. With factor 0.25, 40 gives 50 or 30, and 90 gives 112
        // (clamped to 99) or 67.
        float percentageDeviation = luckyPercentage *
                Manager.getGameDefaults().getBuildingLuckypercentageFactor();

        boolean positiveFactor = new Random().nextBoolean();

        int percentage = positiveFactor ?
                (int) (luckyPercentage + percentageDeviation) : (int) (luckyPercentage - percentageDeviation);

        if (percentage > 99) {
            percentage = 99;
        }

        if (percentage < 0) {
            percentage = 0;
        }

        return percentage;
    }

    /**
     * Recomputes every value that depends on level. It runs on creation and after each level
     * change made by newFromDictionary and customLevelUpWithLevel.
     */
    private void updateValues() {
        //peoplePerSecond
        switch (kind) {
            case ENUM_BUILDING_KIND_SIMPLE:
                // For example, basePPS 2.5 at level 4 gives 10 per second.
                peoplePerSecond = new People(basePPS.getValue() * (double) level);
                break;
            case ENUM_BUILDING_KIND_BORDELLO:
                peoplePerSecond = new People(0.0);
                break;
            default:
                break;
        }

        //upgradePrice
        double x = Math.exp(((double) level) * priceMultiplier);
        // The next level's price grows exponentially: base 100, multiplier 0.5 and level 2 give
        // e^1 × 100, about 271.8.
        upgradePrice = new People(x * baseUpgradePrice.getValue());

        //starsPrice
        starsPrice = (int)baseStarsPrice;

        // A level-0 building whose predecessor (identifier one less) in the game state has been
        // built uses the special star price. The search stops at the first building with that
        // identifier.
        if (level == 0 && Manager.gameStateExist())
        for (Building b : Manager.getGameState().getBuildings()) {
            if (b.identifier == this.identifier - 1) {
                if (b.level > 0) {
                    starsPrice = (int) specialStarsPrice;
                }
                break;
            }
        }

        if (collector != null) {
            // Keeps the collector's level equal to the building level.
            collector.setLevel(level);
        }
    }

    public JSONObject toDictionary() {
        // The keys written in the collector block are written again below, so the only thing a
        // collector adds is the extra collector entry.
        JSONObject dictionary = new JSONObject();

        if (collector != null) {
            try {
                dictionary.put(CDR_IDENTIFIER, identifier);
                dictionary.put(CDR_LEVEL, level);
                dictionary.put(CDR_COLLECTOR, collector.toDictionary());
                dictionary.put(CDR_COUNT, buildingUpgradesCount);
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Create JSONObject failed", e);
            }
        }

        try {
            dictionary.put(CDR_IDENTIFIER, identifier);
            dictionary.put(CDR_LEVEL, level);
            dictionary.put(CDR_UPGRADING, isUpgrading);
            dictionary.put(CDR_SHARED_AT, sharedKind);
            dictionary.put(CDR_TIME_TO_UPGRADE, timeToUpgrade);
            dictionary.put(CDR_COUNT, buildingUpgradesCount);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Create JSONObject failed", e);
        }

        return dictionary;
    }

    // Getter-Setter
    public String getVisualName() {
        return visualName;
    }

    public People getBasePPS() {
        return basePPS;
    }

    public People getBaseUpgradePrice() {
        return baseUpgradePrice;
    }

    // Utilities

    @Override
    public void tick(float dt) {
        // The collector advances only while its level is above zero.
        if (collector != null && collector.getLevel() > 0) {
            collector.tick(dt);
        }

        if (!isUpgrading) { return; }

        // dt is subtracted in the same unit as timeToUpgrade, which startUpgrade sets from
        // upgradeTime.
        timeToUpgrade -= dt;

        // When the timer passes zero, the game manager receives the pending level count, the count
        // resets to 1, and a "building_done" broadcast carries this identifier. isUpgrading is not
        // cleared here; customLevelUpWithLevel clears it.
        if (timeToUpgrade < 0) {
            Manager.getGameManager().buildingFinishedUpgrading(
                    this,
                    buildingUpgradesCount);

            buildingUpgradesCount = 1;

            Bundle data = new Bundle();
            data.putInt(INTENT_KEY, this.getIdentifier());
            Common.sendIntent("building_done", data);
        }
    }

    public void startUpgrade(int count) {
        // A second call during an upgrade is ignored, so neither the count nor the timer restarts.
        if (isUpgrading) { return; }

        buildingUpgradesCount = count;
        isUpgrading = true;
        timeToUpgrade = upgradeTime;
    }

    public int getLevel() {
        return level;
    }

    public void customLevelUpWithLevel(int lvl) {
        // Adds lvl levels. A BORDELLO at level 0 gets one extra, so lvl 1 takes it from 0 to 2.
        isUpgrading = false;

        if (this.level == 0 && kind == ENUM_BUILDING_KIND_BORDELLO) {
            this.level = 1;
        }

        this.level += lvl;

        updateValues();

        // updateValues has just set the collector's level, and a collector at level 1 has its
        // timer restarted.
        if (collector != null && collector.getLevel() == 1) {
            collector.resetTime();
        }

        Bundle data = new Bundle();
        data.putInt(INTENT_KEY, this.getIdentifier());
        Common.sendIntent("building_done", data);
    }

    public People getDisplayingPPS() {
        return displayingPPS;
    }

    public void setDisplayingPPS(People pps) {
        displayingPPS = pps;
    }

    public People getPeoplePerSecond() {
        // Returns a new People object rather than the field itself, with a value of zero when the
        // field is null.
        if (peoplePerSecond == null) return new People(0.0);
        return new People(peoplePerSecond);
    }

    public void setPeoplePerSecond(People pps) {
        peoplePerSecond = pps;
    }

    public People getUpgradePrice() {
        return upgradePrice;
    }

    /**
     * Total price of buying fromCount levels in a row, summing the per-level formula from the
     * current level upward. Base 100, multiplier 0.5, level 0 and fromCount 3 give 100 × (1 +
     * 1.649 + 2.718), about 536.7; fromCount 0 gives 0.
     */
    public People getUpgradePrice(int fromCount) {
        double value = 0.0;

        for (int i = 0; i < fromCount; i++) {
            value += baseUpgradePrice.getValue() * Math.exp(((double) (level + i)) * priceMultiplier);
        }

        return new People(value);
    }

    public boolean isAvailable() {
        // The building is unavailable only when a required identifier matches a building in the
        // game state that is below level 1. Identifiers with no matching building do not block it.
        if (this.requiredBuildingIDs == null) { return true; }

        for (int requiredBuildingId : requiredBuildingIDs) {
            for (Building b : Manager.getGameState().getBuildings()) {
                if (b.identifier == requiredBuildingId) {
                    if (b.level < 1) { return false; }
                }
            }
        }

        return true;
    }

    public int getStarsPrice(int forCount) {
        // While upgrading, this is the price to finish now: seconds left times the per-second
        // crystal rate, plus 1. For example, 5000 ms left at a rate of 2 gives 11.
        if (isUpgrading) {
            return ((int)(((double) timeToUpgrade / (double) 1000) *
                    Manager.getGameDefaults().getBuildingTimeInCrystals()) + 1);
        } else {
            // Otherwise it is forCount times the integer base price, scaled by the multiplier
            // stored at index forCount, which must exist. The 99999 cap is checked before the
            // level-0 case that returns specialStarsPrice. Base 30, count 10 and multiplier 0.8
            // give 240.
            int stars = 0;

            for (int i = 0; i < forCount; i++) {
                stars += (int)baseStarsPrice;
            }

            double countMultiplier = (Double) Manager.getGameDefaults().getBuildingsPurchaseCountMultipliers().get(forCount);
            if (((double)stars * countMultiplier) > 99999) return 99999;
            else return (level > 0) ? (int) ((double) stars * countMultiplier) : (int) specialStarsPrice;
        }
    }

    public int getStarsPriceWithoutSale(int forCount) {
        // Same sum as getStarsPrice, but without the count multiplier, the cap, or the upgrading
        // and level-0 cases.
        int stars = 0;

        for (int i = 0; i < forCount; i++) {
            stars += (int)baseStarsPrice;
        }

        return stars;
    }

    public boolean isUpgrading() {
        return isUpgrading;
    }

    @Override
    public int getIdentifier() {
        return identifier;
    }

    public int getKind() {
        return kind;
    }

    @Override
    public void setIdentifier(int value) {
        identifier = value;
    }

    @Override
    public boolean isPrototype() {
        return prototype;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public Collector getCollector() {
        return collector;
    }

    public long getBaseUpgradeTime() {
        return baseUpgradeTime;
    }

    public double getTimeToUpgrade() {
        return timeToUpgrade;
    }

    public long getUpgradeTime() {
        return upgradeTime;
    }

    public void setUpgradeTime(long newTime) {
        upgradeTime = newTime;
    }

    public void removeCollector() {
        collector = null;
    }

    public int getBuildingUpgradesCount() {
        return buildingUpgradesCount;
    }

    public int getLuckyPercentage() {
        return luckyPercentage;
    }

    public int getSharedKind() {
        return sharedKind;
    }

    public void setSharedKind(int sharedKind) {
        // Flags accumulate because existing bits are kept: setting 1 and then 4 gives 5, and no
        // bit is cleared here.
        this.sharedKind = sharedKind | this.sharedKind;
    }

    public String getDetails(Context context) {
        final String format = "%s_desc";
        // The key is "<name>_desc" in English lower case. An empty string is returned
        // when there is no such string resource.
        String descriptionKey = String.format(format, visualName).toLowerCase(Locale.ENGLISH);
        int resourceId = context.getResources().getIdentifier(descriptionKey, "string", context.getPackageName());

        return resourceId == 0 ? "" : context.getString(resourceId);
    }

    public int getZIndex() {
        return zIndex;
    }

    public String getName(Context context) {
        final String format = "%s";
        // Same resource lookup as getDetails, using the lower-cased name itself as the key.
        String nameKey = String.format(format, visualName).toLowerCase(Locale.ENGLISH);
        int resourceId = context.getResources().getIdentifier(nameKey, "string", context.getPackageName());

        return resourceId == 0 ? "" : context.getString(resourceId);
    }

    public Rectangle getVisualRectangle() {
        return visualRectangle;
    }

    public int getCollectorId() {
        return collectorId;
    }
}
