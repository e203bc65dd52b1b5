/*
 * Holds the mutable state of one clicker game session: people totals and rates, the bank, bonus
 * timers, buildings with their collectors, achievements, artifacts, the daily reward schedule and
 * ad or banner timestamps. init builds a fresh state from Manager's game defaults and entity
 * templates. initWithCoder starts from that fresh state, overlays a saved JSONObject, and merges
 * saved buildings and achievements with the template ones by identifier. encodeWithCoder writes
 * the persisted subset back under the same keys. backupState and restoreFromBackup carry stars,
 * timers and the altar achievement across a reset, and several setters broadcast UI intents or
 * EventManager bank events so views refresh.
 */
package com.torromex.rupee.model.game;

import android.util.Log;

import com.torromex.rupee.Common;
import com.torromex.rupee.controller.core.ClickerCoreApplication;
import com.torromex.rupee.controller.core.EventManager;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.People;
import com.torromex.rupee.model.game.entities.achievement.Achievement;
import com.torromex.rupee.model.game.entities.artifacts.Artifact;
import com.torromex.rupee.model.game.entities.city.Building;
import com.torromex.rupee.model.game.entities.city.City;
import com.torromex.rupee.model.game.entities.city.Collector;
import com.torromex.rupee.model.game.entities.city.LocalCity;
import com.torromex.rupee.model.social.Friend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class GameState {

    /**
     * Visual name of the one building that init and initWithCoder both skip, so it never enters
     * buildings or collectors, even when a save file contains it.
     */
    public static final String BUILDING_AIRSHIP = "BUILDING_AIRSHIP";

    /**
     * Tag for the Log.d call in initWithCoder.
     */
    private static final String LOG_TAG = GameState.class.getSimpleName();

    private static final String BASE_PEOPLE_PER_CLICK = "base_people_per_click";
    private static final String HEAT_MULTIPLIER_PER_CLICK = "heat_multiplier_per_click";

    // Saved state keys
    private static final String CDR_BIRTH_TIME = "birth_time";
    /**
     * These strings are the JSON field names shared by initWithCoder, encodeWithCoder,
     * processGameState and the backup map. Renaming one makes existing saves load that field with
     * its org.json opt default instead of the stored value.
     */
    private static final String CDR_TIME_ONLINE = "time_online";
    private static final String CDR_BONUSES_TOTAL = "bonuses_total";
    private static final String CDR_WAS_SOCIAL_BONUS_GIVEN = "social_bonus_given";
    private static final String CDR_CATACLYSMS_COUNT = "cataclysms_count";
    private static final String CDR_CATACLYSM_CURRENT = "cataclysm_current";
    private static final String CDR_STARS = "stars";
    private static final String CDR_CATACLYSM_TIME = "cataclysm_time";
    private static final String CDR_PERMANENT_PPS_DECREASE = "permanent_decrease";
    private static final String CDR_NEXT_DAILY_REWARD_TIME = "daily_reward_next_time";
    private static final String CDR_NEXT_DAILY_REWARD_ID = "daily_reward_next_id";
    private static final String CDR_SCORE = "score";
    private static final String CDR_OVERALL_TAPS = "overall_taps";
    private static final String CDR_OVERALL_PEOPLE = "overall_people";
    private static final String CDR_BUILDINGS = "buildings";

    private static final String CDR_BORDELLO_BOUGHT = "bordello_bought";
    private static final String CDR_SHOWED_TUTORIAL = "showed_tutorial";
    private static final String CDR_SHOWED_PRIVACY_POLICY = "showed_privacy_policy";
    private static final String CDR_COUNT_SHOWED_BANNERS = "count_showed_banners";
    private static final String CDR_LAST_TIME_SHOWED_BANNERS = "last_time_showed_banners";
    private static final String CDR_RATE_REQUEST_TIME = "rate_request_time";

    private static final String CDR_ARTIFACTS = "artifacts";
    private static final String CDR_TEMPORARY_DECREASE_TIME = "temporary_decrease_time";
    private static final String CDR_BANK_PPS_LEVEL = "bank_pps_level";
    private static final String CDR_BANK_TIME_TO_CHARGE = "bank_time_to_charge";
    private static final String CDR_BANK_PARTS_CURRENT = "bank_parts_current";

    private static final String CDR_BONUS_X2_RELOAD = "x2_bonus_reload";
    private static final String CDR_BONUS_X2_REVOKE = "x2_bonus_revoke";

    private static final String CDR_PEOPLE_TOTAL = "people";
    private static final String CDR_PEOPLE_BY_CLICK_TOTAL = "people_by_click";

    private static final String CDR_ACHIEVEMENTS = "achievements";
    private static final String CDR_COMPLETED_ACHIEVEMENTS = "completed_achievements";
    private static final String CDR_BANK_CAPACITY_LEVEL = "bank_capacity_level";
    private static final String CDR_BUILDING_MAX_ID = "building_max_id";
    /**
     * Used only as a key in the backupState map for active achievements, kept apart from
     * CDR_ACHIEVEMENTS, which names the full active list in the saved JSON.
     */
    private static final String CDR_BACKUP_ACTIVE_ACHIEVEMENTS = "active_achievements";

    /**
     * Toggled only inside setPeopleTotal, from the sign and size of the new total relative to
     * peoplePerSecond.
     */
    private boolean isCheater;
    private long timeOnline;
    private int bonusesCollectedTotal;
    private boolean wasSocialBonusGiven;
    private int cataclysmsHappenedCount;
    /**
     * init sets this to 1; initWithCoder overwrites it with the saved double.
     */
    private double cataclysmCurrent;
    private long cataclysmTime;
    /**
     * Starts at 1 in init, which is neutral for a multiplier, and is replaced on load only when
     * the save actually has the key.
     */
    private double permanentPPSDecreaseMultiplier;
    private boolean tutorialdShowed;
    private boolean privacyPolicyShowed;
    private boolean bordelloBought;
    /**
     * Daily reward index. It starts at 1 and processGameState resets it to 1 when the reward
     * window has lapsed.
     */
    private int nextDailyRewardId;
    private double unitPriceFactor;
    private long unitBuildingTime;
    /**
     * Epoch milliseconds, since processGameState compares it with new Date().getTime().
     */
    private long nextDailyRewardTime;
    private long timeToRateRequestAppearance;
    private int overallTaps;
    private double overallPeople;
    private double powerPPCByPPS;
    private boolean bankNotificationShowed;
    private int countShowedBanners;
    private long timeLastShowedBanners;
    /**
     * Neither cataclysm countdown is read or written anywhere in this class.
     */
    private long timeToCataclysm;
    private long timeToPreCataclysm;


    private long timeToBonusX3Appearance;
    private long timeToBonusX3Revoke;

    private long timeToBonusX100Revoke;

    private long timeToBonusX10Revoke;


    private long timeToBonusX7Appearance;
    private long timeToBonusX7Revoke;

    private long timeToCoinBonusAppearance;
    private long timeToBribeBonusAppearance;

    /**
     * Scales peoplePerSecond in timeToNextBuilding. At its default of 0 that method returns -1.
     */
    private double backgroundPeopleMultiplier;

    private double bonusX3Probability;
    private double bonusX7Probability;

    /**
     * bonusX2Reload is persisted and resettable to the default through setBonusX2ReloadToDefault.
     * timeToBonusX2Revoke drives isBonusX2Active.
     */
    private long bonusX2Time;
    private long bonusX2Reload;
    private long timeToBonusX2Revoke;
    /**
     * Final so it can be used as a lock: init, setPeopleTotal and addTotalPeople mutate it only
     * while synchronized on this object, and it is changed with setValue rather than replaced.
     */
    private final People peopleTotal = new People(0);
    private People peopleByClickTotal = new People(0.0);
    private double heatMultiplier;
    private double heatMultiplierMax;
    private long timeToUnheat;
    private double nextHeatMultiplierMax;
    /**
     * Final and used as its own lock by init, addWaitingArtifacts and deleteWaitingArtifacts.
     * Holds template artifacts that are not yet bought.
     */
    private final List<Artifact> waitingArtifacts = new ArrayList<>();
    /**
     * setBankCurrent caps it at bankCapacity. initWithCoder writes it directly with setValue.
     */
    private People bankCurrent = new People(0.0);
    private int bankCapacityLevel;
    private People bankCapacityPrice = new People(0.0);
    private People bankCapacityIncrement = new People(0.0);
    private People bankCapacity = new People(0.0);
    private People nextBankCapacity = new People(0.0);
    private People additionalBankCapacity = new People(0.0);
    /**
     * Can stay null. getAltarPowerBankPPS substitutes a zero People in that case.
     */
    private People altarPowerBankPPS;
    private People bankPPS = new People(0.0);
    private People additionalBankPPS = new People(0.0);
    /**
     * Can stay null. getAltarPowerPPS substitutes a zero People in that case.
     */
    private People altarPowerPPS;
    private People nextBankPPS = new People(0.0);
    private long timeToFullBank;
    private int squad;
    /**
     * Created lazily by getLocalCity on first access.
     */
    private City localCity;
    private double buildingSpeedMultiplier;
    private double additionalBuildingSpeedMultiplier;
    private double nextBuildingSpeedMultiplier;
    private People nextPPC = new People(0.0);
    private People nextPPS = new People(0.0);
    private People additionalPPC = new People(0.0);
    private People additionalPPS = new People(0.0);
    /**
     * No initialiser, so it stays null until setAltarAdditionalPPC is called.
     */
    private People altarAdditionalPPC;
    private double bankPPSLevel;
    /**
     * A fresh state earns one person per click until a setter replaces the value.
     */
    private People peoplePerClick = new People(1);
    private People peoplePerSecond = new People(0);
    private long previousBirthTime;
    private People basePPS = new People(0.0);
    private List<Achievement> activeAchievements = new ArrayList<>();
    private List<Artifact> availableArtifacts = new ArrayList<>();
    private Map<Integer, Achievement> completedAchievements = new HashMap<>();
    private Map<Integer, Artifact> boughtArtifacts = new HashMap<>();
    /**
     * Package-private and kept ordered by sortIndex after init and after loading. The reverse
     * scans in getLastAvailableBuilding and getLastBoughtBuilding, and the first-unbought search
     * in timeToNextBuilding, all depend on that order.
     */
    List<Building> buildings = new ArrayList<>();
    /**
     * Gathered from the buildings whose getCollector is non-null, during init and again during
     * load. addCollector can append more.
     */
    private List<Collector> collectors = new ArrayList<>();
    private People bordelloPPS = new People(0.0d);
    private long bonusX7Time;
    private long bonusX3Time;
    private double bankChargePart;
    private long bankPartChargeTime;
    private long timeToTemporaryPPSDecreaseRevoke;
    private boolean isTemporaryPPSDecreaseActive;
    private double bonusCoin;
    private double bonusBribe;
    private long bankTimeToNextCharge;

    private int stars;
    private double tempProccessingUnitPriceFactor;
    private boolean isBonusX3Active;
    private boolean isBonusX7Active;
    private long timeToRevokeShield;
    private boolean shieldNormal;
    /**
     * These ad and building-watch timestamps start at the moment the object is constructed, except
     * lastNextBuildingWatch, which starts at 0. encodeWithCoder does not write any of them.
     */
    private long lastInterstitialWatch = System.currentTimeMillis();
    private long lastRewardedlWatch = System.currentTimeMillis();
    private long lastNextBuildingWatch;
    private long lastNextBuildingBought = System.currentTimeMillis();
    private long lastCurrentBuildingWatch = System.currentTimeMillis();
    private boolean isDoubleIapActive;
    private long timeAlive;
    private Friend selectedFriend;

    /**
     * Private so that instances come only from init or initWithCoder, which fill in the defaults.
     */
    private GameState() {
    }

    public long getTimeToBonusX3Appearance() {
        return timeToBonusX3Appearance;
    }

    long getTimeToBonusX7Appearance() {
        return timeToBonusX7Appearance;
    }

    void setTimeToBonusX7Appearance(long timeToBonusX7Appearance) {
        this.timeToBonusX7Appearance = timeToBonusX7Appearance;
    }

    public void setTimeToBonusX3Appearance(long timeToBonusX3Appearance) {
        this.timeToBonusX3Appearance = timeToBonusX3Appearance;
    }

    long getTimeToCoinBonusAppearance() {
        return timeToCoinBonusAppearance;
    }

    void setTimeToCoinBonusAppearance(long timeToCoinBonusAppearance) {
        this.timeToCoinBonusAppearance = timeToCoinBonusAppearance;
    }

    long getTimeToBribeBonusAppearance() {
        return timeToBribeBonusAppearance;
    }

    void setTimeToBribeBonusAppearance(long timeToBribeBonusAppearance) {
        this.timeToBribeBonusAppearance = timeToBribeBonusAppearance;
    }

    /**
     * The score is the sum of every building's level. See buildingsTotal.
     */
    public int getScore() {
        return buildingsTotal();
    }

    /**
     * powerPPCByPPS is stored and returned here; this class does not use it in any calculation.
     */
    public double getPowerPPCByPPS() {
        return powerPPCByPPS;
    }

    public void setPowerPPCByPPS(double powerPPCByPPS) {
        this.powerPPCByPPS = powerPPCByPPS;
    }

    public double getOverallPeople() {
        return overallPeople;
    }

    public void addOverallPeople(People overallPeople) {
        // Accumulates the raw double value, so the running total lives outside any People object.
        this.overallPeople += overallPeople.getValue();
    }

    public long getTimeToRevokeShield() {
        return timeToRevokeShield;
    }

    void setTimeToRevokeShield(long timeToRevokeShield) {
        this.timeToRevokeShield = timeToRevokeShield;
    }

    public boolean isShieldNormal() {
        return shieldNormal;
    }

    void setShieldNormal(boolean shieldNormal) {
        this.shieldNormal = shieldNormal;
    }

    public long getTimeAlive() {
        return timeAlive;
    }

    void setTimeAlive(long timeAlive) {
        this.timeAlive = timeAlive;
    }

    public Friend getSelectedFriend() {
        return selectedFriend;
    }

    public void setSelectedFriend(Friend selectedFriend) {
        this.selectedFriend = selectedFriend;
    }

    /**
     * Default game state.
     *
     * @return default game state.
     */
    public static GameState init() {
        // The constructor leaves every field at its Java default, so each value the game needs at
        // start is assigned explicitly below.
        GameState gameState = new GameState();
        gameState.squad = Manager.getGameDefaults().getSquad();
        // Locks on peopleTotal to match setPeopleTotal and addTotalPeople, which mutate the same
        // object under the same lock.
        synchronized (gameState.peopleTotal) {
            gameState.peopleTotal.setValue(Manager.getGameDefaults().getInitialPeople());
        }
        gameState.peopleByClickTotal = new People(0);
        // The birth time and the next daily reward time both start at "now" in epoch milliseconds.
        gameState.previousBirthTime = new Date().getTime();
        gameState.bonusesCollectedTotal = 0;
        gameState.cataclysmsHappenedCount = 0;
        // A cataclysm multiplier of 1 and a permanent decrease of 1 leave production unchanged.
        gameState.cataclysmCurrent = 1;
        gameState.stars = Manager.getGameDefaults().getInitialStar();
        gameState.permanentPPSDecreaseMultiplier = 1;
        gameState.bonusX2Reload = Manager.getGameDefaults().getBonusX2Reload();
        gameState.heatMultiplierMax = Manager.getGameDefaults().getHeatMultiplierMax();
        gameState.nextDailyRewardId = 1;
        gameState.unitBuildingTime = Manager.getGameDefaults().getUnitBuildingTime();
        gameState.nextDailyRewardTime = new Date().getTime();

        List<Building> defaultSavedBuildings;
        // Each template building is passed through copy() and the result is stored, while the
        // airship template is left out. Collectors come from those stored results.
        List<Building> buildings = Manager.getEntityManager().getBuildings();
        defaultSavedBuildings = new ArrayList<>(buildings.size());
        for (Building building : buildings) {
            if (building.getVisualName().equals(BUILDING_AIRSHIP)){
                continue;
            }
            Building copy = building.copy();
            defaultSavedBuildings.add(copy);
            // Only buildings that carry a collector add to the collectors list, so its size can be
            // smaller than the number of buildings.
            if (copy.getCollector() != null) {
                gameState.collectors.add(copy.getCollector());
            }
        }
        // Assigned before sorting. Because it is the same list object, the sort below still orders
        // gameState.buildings.
        gameState.buildings = defaultSavedBuildings;

        // Ascending by sortIndex through subtraction. For example, lhs 3 and rhs 7 give -4, so lhs
        // comes first.
        Collections.sort(defaultSavedBuildings, new Comparator<Building>() {
            @Override
            public int compare(Building lhs, Building rhs) {
                return lhs.getSortIndex() - rhs.getSortIndex();
            }
        });
        List<Achievement> defaultSavedAchievements;
        List<Achievement> achievements = Manager.getEntityManager().getAchievements();
        defaultSavedAchievements = new ArrayList<>(achievements.size());
        for (Achievement achievement : achievements) {
            Achievement ach = achievement.copy();
            // Templates whose copy() returns null are dropped rather than stored.
            if (ach != null) {
                defaultSavedAchievements.add(ach);
            }
        }
        gameState.activeAchievements = defaultSavedAchievements;

        List<Artifact> defaultArtifacts = Manager.getEntityManager().getArtifacts();
        List<Artifact> list = new ArrayList<>();
        for (Artifact artifact : defaultArtifacts) {
            Artifact art = artifact.copy();
            if (art != null) {
                list.add(art);
            }
        }

        // Filled under the waitingArtifacts lock. Every copied template artifact starts as
        // waiting, and initWithCoder later removes the bought ones.
        synchronized (gameState.waitingArtifacts) {
            gameState.waitingArtifacts.clear();
            gameState.waitingArtifacts.addAll(list);
        }

        // The first rating prompt time comes from the defaults. initWithCoder may overwrite it
        // from the save.
        gameState.timeToRateRequestAppearance = Manager.getGameDefaults().getRatingFirstAskTime();
        return gameState;
    }

    /**
     * Create game state from dictionary.
     *
     * @param dictionary saved state dictionary
     * @return game state from dictionary.
     */
    public static GameState initWithCoder(JSONObject dictionary) {
        // Starts from a full default state, so template buildings, achievements and artifacts
        // exist for the merge steps below, and fields absent from the save keep init's values.
        GameState gameState = GameState.init();

        // squad always comes from the defaults and is never read from the save.
        gameState.squad = Manager.getGameDefaults().getSquad();
        // The org.json opt getters return NaN for a missing double, 0 for a missing int or long
        // and false for a missing boolean. Fields read this way take those values when a save
        // lacks the key.
        gameState.peopleTotal.setValue(dictionary.optDouble(CDR_PEOPLE_TOTAL));
        gameState.peopleByClickTotal = new People(dictionary.optDouble(CDR_PEOPLE_BY_CLICK_TOTAL));
        // An absent birth time falls back to the current time instead of 0.
        gameState.previousBirthTime = dictionary.has(CDR_BIRTH_TIME) ? dictionary.optLong(CDR_BIRTH_TIME) : new Date().getTime();
        gameState.timeOnline = dictionary.optLong(CDR_TIME_ONLINE);
        gameState.bonusesCollectedTotal = dictionary.optInt(CDR_BONUSES_TOTAL);
        gameState.wasSocialBonusGiven = dictionary.optBoolean(CDR_WAS_SOCIAL_BONUS_GIVEN);
        gameState.cataclysmsHappenedCount = dictionary.optInt(CDR_CATACLYSMS_COUNT);
        gameState.cataclysmCurrent = dictionary.optDouble(CDR_CATACLYSM_CURRENT);
        gameState.stars = dictionary.optInt(CDR_STARS);
        gameState.bonusX2Reload = dictionary.optLong(CDR_BONUS_X2_RELOAD);
        gameState.timeToBonusX2Revoke = dictionary.optLong(CDR_BONUS_X2_REVOKE);
        // Reads the stored app_version from the "application" SharedPreferences, with -1 when it
        // is absent. For -1 or 29 the saved rating prompt time is kept. Any other value resets the
        // prompt time to the default first-ask time.
        int appVersionCode = ClickerCoreApplication.getContext().getSharedPreferences("application", 0).getInt("app_version", -1);
        if (appVersionCode == -1 || appVersionCode == 29) {
            gameState.timeToRateRequestAppearance = dictionary.optLong(CDR_RATE_REQUEST_TIME);
        } else {
            Log.d(LOG_TAG, "Version update");
            gameState.timeToRateRequestAppearance = Manager.getGameDefaults().getRatingFirstAskTime();
        }
        gameState.overallTaps = dictionary.optInt(CDR_OVERALL_TAPS);
        gameState.overallPeople = dictionary.optDouble(CDR_OVERALL_PEOPLE);

        gameState.cataclysmTime = dictionary.optLong(CDR_CATACLYSM_TIME);
        // has() is checked so that a missing key keeps init's value of 1 instead of taking
        // optDouble's NaN.
        gameState.permanentPPSDecreaseMultiplier = dictionary.has(CDR_PERMANENT_PPS_DECREASE) ? dictionary.optDouble(CDR_PERMANENT_PPS_DECREASE) : gameState.permanentPPSDecreaseMultiplier;
        gameState.bankPPSLevel = dictionary.optDouble(CDR_BANK_PPS_LEVEL);
        gameState.bankCapacityLevel = dictionary.optInt(CDR_BANK_CAPACITY_LEVEL);
        // Writes into the existing bankCurrent directly, so the capacity cap and the bank event in
        // setBankCurrent do not apply here.
        gameState.bankCurrent.setValue(dictionary.optDouble(CDR_BANK_PARTS_CURRENT));
        gameState.bankTimeToNextCharge = dictionary.optLong(CDR_BANK_TIME_TO_CHARGE);
        gameState.nextDailyRewardTime = dictionary.optLong(CDR_NEXT_DAILY_REWARD_TIME);

        gameState.bordelloBought = dictionary.optBoolean(CDR_BORDELLO_BOUGHT);
        gameState.tutorialdShowed = dictionary.optBoolean(CDR_SHOWED_TUTORIAL);
        gameState.privacyPolicyShowed = dictionary.optBoolean(CDR_SHOWED_PRIVACY_POLICY);
        gameState.countShowedBanners = dictionary.optInt(CDR_COUNT_SHOWED_BANNERS);
        gameState.timeLastShowedBanners = dictionary.optLong(CDR_LAST_TIME_SHOWED_BANNERS);
        // Must run after nextDailyRewardTime is loaded on the line above, because processGameState
        // compares that saved time with the current time and reads the reward id from the same
        // dictionary.
        gameState.processGameState(dictionary);
        // Saved buildings are rebuilt first with Building.newFromDictionary. Entries that parse to
        // null or to the airship are skipped.
        JSONArray jsonArray = dictionary.optJSONArray(CDR_BUILDINGS);
        List<Building> buildings = new ArrayList<>(jsonArray.length());
        List<Collector> collectors = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Building building = Building.newFromDictionary(jsonArray.optJSONObject(i));
            if (building != null && building.getVisualName().equals(BUILDING_AIRSHIP)){
                continue;
            }
            if (building != null) {
                if (building.getCollector() != null) {
                    collectors.add(building.getCollector());
                }
                buildings.add(building);
            }
        }
        // Appends every template building whose identifier is not among the saved ones, so
        // buildings added to the templates after a save still appear. Saved entries win when both
        // have the same identifier.
        for (Building building : gameState.buildings) {
            boolean contains = false;
            if (building.getVisualName().equals(BUILDING_AIRSHIP)){
                continue;
            }
            for (Building savedBuilding : buildings) {
                if (savedBuilding.getIdentifier() == building.getIdentifier()) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                if (building.getCollector() != null) {
                    collectors.add(building.getCollector());
                }
                buildings.add(building);
            }
        }

        // Replaces contents only when the merged list is non-empty. Clear and addAll keep the same
        // list object, and the default instances that are still wanted are already held by the
        // local list.
        if (buildings.size() > 0) {
            gameState.buildings.clear();
            gameState.buildings.addAll(buildings);
        }
        // Saved order is not trusted, so the merged list is sorted again by sortIndex.
        Collections.sort(gameState.buildings, new Comparator<Building>() {
            @Override
            public int compare(Building lhs, Building rhs) {
                return lhs.getSortIndex() - rhs.getSortIndex();
            }
        });
        // Collectors are rebuilt from the merged buildings, which replaces the list gathered in
        // init.
        gameState.collectors = collectors;

        // Active achievements follow the same scheme as buildings: saved entries first, then
        // template ones missing by identifier. The result is installed only when it is non-empty.
        jsonArray = dictionary.optJSONArray(CDR_ACHIEVEMENTS);
        List<Achievement> achievements = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            Achievement achievement = Achievement.newFromDictionary(jsonArray.optJSONObject(i));
            if (achievement != null) {
                achievements.add(achievement);
            }
        }
        for (Achievement achievement : gameState.activeAchievements) {
            boolean contains = false;
            for (Achievement savedAchievement : achievements) {
                if (savedAchievement.getIdentifier() == achievement.getIdentifier()) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                achievements.add(achievement);
            }
        }
        if (achievements.size() > 0) {
            gameState.activeAchievements = achievements;
        }

        // Completed achievements are keyed by identifier. A duplicate identifier in the save keeps
        // the last entry, and an empty result leaves init's empty map in place.
        jsonArray = dictionary.optJSONArray(CDR_COMPLETED_ACHIEVEMENTS);
        Map<Integer, Achievement> achievementsMap = new HashMap<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            Achievement achievement = Achievement.newFromDictionary(jsonArray.optJSONObject(i));
            if (achievement != null) {
                achievementsMap.put(achievement.getIdentifier(), achievement);
            }
        }
        if (achievementsMap.size() > 0) {
            gameState.completedAchievements = achievementsMap;
        }

        // Bought artifacts are keyed by identifier and always replace init's map, even when empty.
        jsonArray = dictionary.optJSONArray(CDR_ARTIFACTS);
        Map<Integer, Artifact> artifactsMap = new HashMap<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            Artifact artifact = Artifact.newFromDictionary(jsonArray.optJSONObject(i));
            if (artifact != null) {
                artifactsMap.put(artifact.getIdentifier(), artifact);
            }
        }
        gameState.boughtArtifacts = artifactsMap;

        // For each bought artifact, the first waiting template with the same identifier is
        // removed, so the waiting list holds only artifacts not yet bought. At most one waiting
        // entry goes per bought artifact.
        for (Artifact a : artifactsMap.values()) {
            for (Iterator<Artifact> iterator = gameState.waitingArtifacts.iterator(); iterator.hasNext(); ) {
                Artifact artifact = iterator.next();
                if (a.getIdentifier() == artifact.getIdentifier()) {
                    iterator.remove();
                    break;
                }
            }
        }
        return gameState;
    }

    /**
     * Writes game state into dictionary.
     *
     * @param dictionary saved state dictionary
     */
    public void encodeWithCoder(JSONObject dictionary) {
        JSONArray jsonBuildings;
        try {
            // Only the keys below are written. All puts share one try block, so a JSONException
            // stops the rest and leaves the dictionary partly filled.
            dictionary.put(CDR_PEOPLE_TOTAL, peopleTotal.getValue());
            dictionary.put(CDR_PEOPLE_BY_CLICK_TOTAL, peopleByClickTotal.getValue());
            dictionary.put(CDR_BIRTH_TIME, previousBirthTime);
            dictionary.put(CDR_TIME_ONLINE, timeOnline);
            dictionary.put(CDR_BONUSES_TOTAL, bonusesCollectedTotal);
            dictionary.put(CDR_WAS_SOCIAL_BONUS_GIVEN, wasSocialBonusGiven);
            dictionary.put(CDR_CATACLYSMS_COUNT, cataclysmsHappenedCount);
            dictionary.put(CDR_CATACLYSM_CURRENT, cataclysmCurrent);
            dictionary.put(CDR_NEXT_DAILY_REWARD_TIME, nextDailyRewardTime);
            dictionary.put(CDR_NEXT_DAILY_REWARD_ID, nextDailyRewardId);
            dictionary.put(CDR_STARS, stars);
            dictionary.put(CDR_RATE_REQUEST_TIME, timeToRateRequestAppearance);
            dictionary.put(CDR_OVERALL_TAPS, overallTaps);
            dictionary.put(CDR_OVERALL_PEOPLE, overallPeople);

            dictionary.put(CDR_BANK_PPS_LEVEL, bankPPSLevel);
            dictionary.put(CDR_BANK_PARTS_CURRENT, bankCurrent.getValue());
            dictionary.put(CDR_BANK_TIME_TO_CHARGE, bankTimeToNextCharge);
            dictionary.put(CDR_BANK_CAPACITY_LEVEL, bankCapacityLevel);
            dictionary.put(CDR_BONUS_X2_RELOAD, bonusX2Reload);
            dictionary.put(CDR_BONUS_X2_REVOKE, timeToBonusX2Revoke);

            dictionary.put(CDR_BORDELLO_BOUGHT, isBordelloBought());

            dictionary.put(CDR_SHOWED_TUTORIAL, tutorialdShowed);
            dictionary.put(CDR_SHOWED_PRIVACY_POLICY, privacyPolicyShowed);

            dictionary.put(CDR_COUNT_SHOWED_BANNERS, countShowedBanners);
            dictionary.put(CDR_LAST_TIME_SHOWED_BANNERS, timeLastShowedBanners);
            // Buildings are written in their current list order, which is the sortIndex order
            // after init or load.
            jsonBuildings = new JSONArray();
            for (Building building : buildings) {
                jsonBuildings.put(building.toDictionary());
            }
            dictionary.put(CDR_BUILDINGS, jsonBuildings);

            JSONArray jsonAchievements = new JSONArray();
            for (Achievement a : activeAchievements) {
                jsonAchievements.put(a.toDictionary());
            }
            dictionary.put(CDR_ACHIEVEMENTS, jsonAchievements);

            jsonAchievements = new JSONArray();
            // Completed achievements and bought artifacts are written in HashMap iteration order.
            // Loading re-keys them by identifier, so that order does not matter.
            for (Achievement a : completedAchievements.values()) {
                jsonAchievements.put(a.toDictionary());
            }
            dictionary.put(CDR_COMPLETED_ACHIEVEMENTS, jsonAchievements);

            jsonAchievements = new JSONArray();
            for (Artifact a : boughtArtifacts.values()) {
                jsonAchievements.put(a.toDictionary());
            }
            dictionary.put(CDR_ARTIFACTS, jsonAchievements);

        } catch (JSONException e) {
            // The exception is only printed and not rethrown, so the caller gets whatever keys
            // were put before the failure.
            e.printStackTrace();
        }
    }

    public void processGameState(JSONObject dictionary) {
        if ((new Date().getTime() - nextDailyRewardTime) > (Manager.getGameDefaults().getDailyRewardInterval())) {
            nextDailyRewardTime = new Date().getTime() + (Manager.getGameDefaults().getDailyRewardInterval());
            nextDailyRewardId = 1;
            return;
        }

        if (dictionary != null) {
            // When the window is still open, the saved id is restored. A save without the key
            // yields 1.
            nextDailyRewardId = dictionary.optInt(CDR_NEXT_DAILY_REWARD_ID, 1);
        } else {
            if (getNextDailyRewardId() == 0) {
                setNextDailyRewardId(1);
            }
        }
    }

    /**
     * Predicting time to next building.
     *
     * @return seconds to next building
     */
    public double timeToNextBuilding() {
        // Estimates the seconds until the first unbought building becomes affordable at the
        // current background rate. It returns -1 when the rate is effectively zero or when every
        // building has a level.
        Building buildingToBy = null;
        // A rate below 0.00001 is treated as zero. This avoids division by zero, and it covers the
        // default backgroundPeopleMultiplier of 0.
        if (peoplePerSecond.multiply(backgroundPeopleMultiplier).getValue() < 0.00001) {
            return -1;
        }

        // Takes the first building with level 0 in sortIndex order, which is the next one in the
        // progression.
        for (Building building : buildings) {
            if (building.getLevel() == 0) {
                buildingToBy = building;
                break;
            }
        }

        if (buildingToBy != null) {
            // Remaining cost divided by the effective rate. For example, a price of 1000 and a
            // total of 400 leave 600; with a rate of 10 per second and a multiplier of 2, the
            // result is 600 / 20 = 30 seconds.
            double remaining = buildingToBy.getUpgradePrice().sum(-peopleTotal.getValue()).getValue();
            return remaining / (peoplePerSecond.getValue() * backgroundPeopleMultiplier);
        }

        return -1;
    }

    /**
     * Returns the time until the bank is full: the countdown to the next charge plus the whole
     * charges still needed, times the default part charge time.
     */
    public float timeToFullBank() {
        // The 0.01 tolerance treats a bank within a hundredth of capacity as full and returns 0.
        if ((bankCurrent.getValue() + 0.01) >= bankCapacity.getValue()) {
            return 0;
        }
        float timeLeft = bankTimeToNextCharge;
        double charges = (bankCapacity.getValue() - bankCurrent.getValue()) / bankPPS.getValue();
        // For example, capacity 100, current 40 and bankPPS 20 give 3 charges. With a part charge
        // time of 5 that is ceil(15) = 15, and with 2 left on bankTimeToNextCharge the result is
        // 17.
        timeLeft += Math.ceil(charges * Manager.getGameDefaults().getBankPartChargeTime());
        return timeLeft;
    }

    /**
     * Sums the levels of all buildings. For example, levels 3, 0 and 5 give 8. getScore returns
     * this value.
     */
    public int buildingsTotal() {
        int sum = 0;
        for (Building building : buildings) {
            sum += building.getLevel();
        }
        return sum;
    }

    public List<Collector> getCollectors() {
        return collectors;
    }

    /* Accessors */

    public List<Building> getBuildings() {
        return buildings;
    }

    public People getPeoplePerClick() {
        return peoplePerClick;
    }

    public void setPeoplePerClick(People peoplePerClick) {
        this.peoplePerClick = peoplePerClick;
        // The string name is what receivers match on, so changing it silences every UI listener
        // for per-click updates.
        Common.sendIntent("ui_people_per_click_updated");
    }

    public double getHeatMultiplier() {
        return heatMultiplier;
    }

    public void setHeatMultiplier(double heatMultiplier) {
        this.heatMultiplier = heatMultiplier;
        // The intent name is spelled as it stands here, and receivers must use the same spelling.
        Common.sendIntent("ui_heat_miltiplier_updated");
    }

    public People getPeopleByClickTotal() {
        return peopleByClickTotal;
    }

    public void setPeopleByClickTotal(People peopleByClickTotal) {
        this.peopleByClickTotal = peopleByClickTotal;
    }

    public int getOverallTaps() {
        return overallTaps;
    }

    public void setOverallTaps(int overallTaps) {
        this.overallTaps = overallTaps;
    }

    public People getPeopleTotal() {
        // Returns a new People built from the shared total, not the locked field itself.
        return new People(peopleTotal);
    }

    public void setPeopleTotal(People peopleTotal) {
        // The write and the cheater check happen under the same lock that addTotalPeople uses.
        synchronized (this.peopleTotal) {
            this.peopleTotal.setValue(peopleTotal.getValue());

            // Once flagged, the cheater flag clears as soon as the total is positive. It is set
            // when the total falls below -1000 times peoplePerSecond. For example, at 5 per second
            // the threshold is -5000.
            if (isCheater && peopleTotal.getValue() > 0) {
                isCheater = false;
            } else if (!isCheater && peopleTotal.getValue() < peoplePerSecond.multiply(-1000).getValue()) {
                isCheater = true;
            }
        }
        // The UI intent is sent after the lock is released.
        Common.sendIntent("ui_people_total_updated");
    }

    public People getPeoplePerSecond() {
        return peoplePerSecond;
    }

    public void setPeoplePerSecond(People peoplePerSecond) {
        this.peoplePerSecond = peoplePerSecond;
        Common.sendIntent("ui_people_per_second_updated");
    }

    public void addTotalPeople(People p) {
        synchronized (this.peopleTotal) {
            // Adds under the lock, but without the cheater check or UI intent that setPeopleTotal
            // performs.
            this.peopleTotal.setValue(this.peopleTotal.sum(p).getValue());
        }
    }

    public People getNextPPS() {
        return nextPPS;
    }

    public void setNextPPS(People nextPPS) {
        this.nextPPS = nextPPS;
    }

    public People getBasePPS() {
        return basePPS;
    }

    public void setBasePPS(People newBasePPS) {
        this.basePPS = newBasePPS;
    }

    public People getAdditionalPPS() {
        // A null field is reported as zero. Otherwise a new People is built from the stored value.
        if (this.additionalPPS == null) {
            return new People(0.0);
        }
        return new People(this.additionalPPS);
    }

    public void setAdditionalPPS(People additionalPPS) {
        // Stores a new People built from the argument rather than the caller's object.
        this.additionalPPS = new People(additionalPPS);
    }

    public People getNextPPC() {
        return nextPPC;
    }

    public void setNextPPC(People nextPPC) {
        this.nextPPC = nextPPC;
    }

    // time spent by user
    void addTimeOnline(long dt) {
        // Adds dt as given. The unit is whatever the caller accumulates.
        timeOnline += dt;
    }

    public long getPreviousBirthTime() {
        return previousBirthTime;
    }

    public void setPreviousBirthTime(long currentBirthTime) {
        previousBirthTime = currentBirthTime;
    }

    public People getAdditionalPPC() {
        return additionalPPC;
    }

    public void setAdditionalPPC(People additionalPPC) {
        this.additionalPPC = additionalPPC;
    }

    public List<Achievement> getActiveAchievements() {
        return activeAchievements;
    }

    public void addAchievement(Achievement achievement) {
        // Appends without checking for an existing identifier.
        activeAchievements.add(achievement);
    }

    public long getTimeOnline() {
        return timeOnline;
    }

    public Map<Integer, Achievement> getCompletedAchievements() {
        return completedAchievements;
    }

    public Artifact getBoughtArtifact(int id) {
        return boughtArtifacts.get(id);
    }

    public List<Artifact> getBoughtArtifacts() {
        // Builds a new list from the map values, so adding to or removing from the result does not
        // change boughtArtifacts. The order follows HashMap iteration.
        return new ArrayList<>(boughtArtifacts.values());
    }

    public void addBoughtArtifact(Integer artifactId, Artifact artifact) {
        // The key is the id passed in, not read from the artifact, so callers must pass a matching
        // identifier for initWithCoder's keying to agree.
        boughtArtifacts.put(artifactId, artifact);
    }

    public double getBackgroundPeopleMultiplier() {
        return backgroundPeopleMultiplier;
    }

    public void setBackgroundPeopleMultiplier(double backgroundPeopleMultiplier) {
        this.backgroundPeopleMultiplier = backgroundPeopleMultiplier;
    }

    public double getBonusX3Probability() {
        return bonusX3Probability;
    }

    public void setBonusX3Probability(double bonusX3Probability) {
        this.bonusX3Probability = bonusX3Probability;
    }

    public double getBonusX7Probability() {
        return bonusX7Probability;
    }

    public void setBonusX7Probability(double bonusX7Probability) {
        this.bonusX7Probability = bonusX7Probability;
    }

    public long getBonusX2Time() {
        return bonusX2Time;
    }

    public void setBonusX2Time(long bonusX2Time) {
        this.bonusX2Time = bonusX2Time;
    }

    public long getBonusX3Time() {
        return bonusX3Time;
    }

    public void setBonusX3Time(long bonusX3Time) {
        this.bonusX3Time = bonusX3Time;
    }

    public long getBonusX7Time() {
        return bonusX7Time;
    }

    public void setBonusX7Time(long bonusX7Time) {
        this.bonusX7Time = bonusX7Time;
    }

    public double getBonusCoin() {
        return bonusCoin;
    }

    public void setBonusCoin(double bonusCoin) {
        this.bonusCoin = bonusCoin;
    }

    public double getBonusBribe() {
        return bonusBribe;
    }

    public void setBonusBribe(double bonusBribe) {
        this.bonusBribe = bonusBribe;
    }

    public double getPermanentPPSDecreaseMultiplier() {
        return permanentPPSDecreaseMultiplier;
    }

    public void setPermanentPPSDecreaseMultiplier(double permanentPPSDecreaseMultiplier) {
        this.permanentPPSDecreaseMultiplier = permanentPPSDecreaseMultiplier;
    }

    public long getTimeToTemporaryPPSDecreaseRevoke() {
        return timeToTemporaryPPSDecreaseRevoke;
    }

    public void setTimeToTemporaryPPSDecreaseRevoke(long timeToTemporaryPPSDecreaseRevoke) {
        this.timeToTemporaryPPSDecreaseRevoke = timeToTemporaryPPSDecreaseRevoke;
    }

    public void addAvailableArtifacts(Artifact artifact) {
        availableArtifacts.add(artifact);
    }

    public void removeAvailableArtifacts(Artifact artifact) {
        // Removal goes by equals and takes the first match only.
        availableArtifacts.remove(artifact);
    }

    public void deleteBoughtArtifacts(Integer id) {
        boughtArtifacts.remove(id);
    }

    public void deleteWaitingArtifacts(Artifact artifact) {
        // The list change and the UI intent both happen under the waitingArtifacts lock.
        synchronized (waitingArtifacts) {
            waitingArtifacts.remove(artifact);
            Common.sendIntent("ui_available_artifacts_changed");
        }
    }

    public void addWaitingArtifacts(Artifact artifact) {
            synchronized (waitingArtifacts) {
            waitingArtifacts.add(artifact);
            Common.sendIntent("ui_available_artifacts_changed");
            }
    }

    public long getBankTimeToNextCharge() {
        return bankTimeToNextCharge;
    }

    public void setBankTimeToNextCharge(long bankTimeToNextCharge) {
        this.bankTimeToNextCharge = bankTimeToNextCharge;
    }

    public People getBordelloPPS() {
        // The getter and the setter both wrap the value in a new People.
        return new People(bordelloPPS);
    }

    void setBordelloPPS(People bordelloPPS) {
        this.bordelloPPS = new People(bordelloPPS);
    }

    public long getBankPartChargeTime() {
        return bankPartChargeTime;
    }

    public void setBankPartChargeTime(long bankPartChargeTime) {
        this.bankPartChargeTime = bankPartChargeTime;
    }

    public double getBankPart() {
        // The fraction of the bank that is filled. For example, 25 of 100 gives 0.25.
        return bankCurrent.getValue() / bankCapacity.getValue();
    }

    public double getBankChargePart() {
        return bankChargePart;
    }

    public void setBankChargePart(double bankChargePart) {
        this.bankChargePart = bankChargePart;
    }

    public People getBankCurrent() {
        return bankCurrent;
    }

    void setBankCurrent(People bankCurrent) {
        // A null argument becomes a new People(). A value above capacity is replaced by
        // bankCapacity. For example, capacity 100 and an input of 130 store 100.
        if (bankCurrent == null) {
            bankCurrent = new People();
        }
        if (bankCurrent.getValue() > this.bankCapacity.getValue()) {
            bankCurrent = this.bankCapacity;
        }
        this.bankCurrent = new People(bankCurrent);
        // A bank-updated event is emitted on every call, including when the value was capped.
        EventManager.getInstance().getBankUdpdatedEvent().onNext(null);
    }

    public People getBankPPS() {
        return bankPPS;
    }

    public void setBankPPS(People bankPPS) {
        this.bankPPS = bankPPS;
        // Notifies EventManager subscribers that the bank rate changed.
        EventManager.getInstance().getBankUdpdatedPPSEvent().onNext(null);
    }

    public double getBankPPSLevel() {
        return bankPPSLevel;
    }

    public void setBankPPSLevel(double bankPPSLevel) {
        this.bankPPSLevel = bankPPSLevel;
    }

    public People getBankCapacity() {
        return bankCapacity;
    }

    public void setBankCapacity(People bankCapacity) {
        this.bankCapacity = bankCapacity;
        // Notifies subscribers of the capacity change. bankCurrent is not re-capped here.
        EventManager.getInstance().getBankUdpdatedCapacityEvent().onNext(null);
    }

    public People getBankCapacityIncrement() {
        return bankCapacityIncrement;
    }

    public void setBankCapacityIncrement(People bankCapacityIncrement) {
        this.bankCapacityIncrement = bankCapacityIncrement;
    }

    public People getBankCapacityPrice() {
        return bankCapacityPrice;
    }

    public void setBankCapacityPrice(People bankCapacityPrice) {
        this.bankCapacityPrice = bankCapacityPrice;
    }

    public int getBankCapacityLevel() {
        return bankCapacityLevel;
    }

    public void setBankCapacityLevel(int bankCapacityLevel) {
        this.bankCapacityLevel = bankCapacityLevel;
    }

    public long getTimeToFullBank() {
        return timeToFullBank;
    }

    public void setTimeToFullBank(long timeToFullBank) {
        this.timeToFullBank = timeToFullBank;
    }

    public List<Artifact> getWaitingArtifacts() {
        // Returns the list itself, which addWaitingArtifacts and deleteWaitingArtifacts mutate
        // while holding its own lock.
        return waitingArtifacts;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
        Common.sendIntent("ui_stars_updated");
    }

    public void addStars(int stars) {
        // Adds a delta, which can be negative, and sends the same UI intent as setStars.
        this.stars += stars;
        Common.sendIntent("ui_stars_updated");
    }

    public List<Artifact> getAvailableArtifacts() {
        return availableArtifacts;
    }

    public void addCollector(Collector collector) {
        collectors.add(collector);
    }

    public long getNextDailyRewardTime() {
        return nextDailyRewardTime;
    }

    public void setNextDailyRewardTime(long nextDailyRewardTime) {
        this.nextDailyRewardTime = nextDailyRewardTime;
    }

    public int getNextDailyRewardId() {
        return nextDailyRewardId;
    }

    void setNextDailyRewardId(int nextDailyRewardId) {
        this.nextDailyRewardId = nextDailyRewardId;
    }

    public double getHeatMultiplierMax() {
        return heatMultiplierMax;
    }

    public void setHeatMultiplierMax(double heatMultiplierMax) {
        this.heatMultiplierMax = heatMultiplierMax;
    }

    public long getTimeToUnheat() {
        return timeToUnheat;
    }

    public void setTimeToUnheat(long timeToUnheat) {
        this.timeToUnheat = timeToUnheat;
    }

    public double getNextHeatMultiplierMax() {
        return nextHeatMultiplierMax;
    }

    public void setNextHeatMultiplierMax(double nextHeatMultiplierMax) {
        this.nextHeatMultiplierMax = nextHeatMultiplierMax;
    }

    public People getNextBankPPS() {
        return nextBankPPS;
    }

    public void setNextBankPPS(People nextBankPPS) {
        this.nextBankPPS = nextBankPPS;
    }

    public People getAdditionalBankPPS() {
        return additionalBankPPS;
    }

    public void setAdditionalBankPPS(People additionalBankPPS) {
        this.additionalBankPPS = additionalBankPPS;
    }

    public People getNextBankCapacity() {
        return nextBankCapacity;
    }

    public void setNextBankCapacity(People nextBankCapacity) {
        this.nextBankCapacity = nextBankCapacity;
    }

    public People getAdditionalBankCapacity() {
        return additionalBankCapacity;
    }

    public void setAdditionalBankCapacity(People additionalBankCapacity) {
        this.additionalBankCapacity = additionalBankCapacity;
    }

    public City getLocalCity() {
        // Created on first access, so later calls return the same instance.
        if (localCity == null) {
            localCity = new LocalCity();
        }
        return localCity;
    }

    public double getUnitPriceFactor() {
        return unitPriceFactor;
    }

    void setUnitPriceFactor(double unitPriceFactor) {
        this.unitPriceFactor = unitPriceFactor;
    }

    public double getTempProccessingUnitPriceFactor() {
        return tempProccessingUnitPriceFactor;
    }

    public void setTempProccessingUnitPriceFactor(int priceFactor) {
        // Takes an int but stores it in a double field.
        this.tempProccessingUnitPriceFactor = priceFactor;
    }

    public long getUnitBuildingTime() {
        return unitBuildingTime;
    }

    public int getSquad() {
        return squad;
    }

    public int getBonusesCollectedTotal() {
        return bonusesCollectedTotal;
    }

    void setBonusesCollectedTotal(int bonusesCollectedTotal) {
        this.bonusesCollectedTotal = bonusesCollectedTotal;
    }

    void setTimeToBonusX7Revoke(long timeToBonusX7Revoke) {
        this.timeToBonusX7Revoke = timeToBonusX7Revoke;
    }

    public void setTimeToBonusX3Revoke(long timeToBonusX3Revoke) {
        this.timeToBonusX3Revoke = timeToBonusX3Revoke;
    }

    public void setTimeToBonusX2Revoke(long timeToBonusX2Revoke) {
        this.timeToBonusX2Revoke = timeToBonusX2Revoke;
    }

    void setTimeToBonusX10Revoke(long timeToBonusX10Revoke) {
        this.timeToBonusX10Revoke = timeToBonusX10Revoke;
    }

    public void setTimeToBonusX100Revoke(long timeToBonusX100Revoke) {
        this.timeToBonusX100Revoke = timeToBonusX100Revoke;
    }


    long getTimeToBonusX7Revoke() {
        return timeToBonusX7Revoke;
    }

    public long getTimeToBonusX3Revoke() {
        return timeToBonusX3Revoke;
    }

    public long getTimeToBonusX2Revoke() {
        return timeToBonusX2Revoke;
    }

    public long getTimeToBonusX100Revoke() {
        return timeToBonusX100Revoke;
    }

    public long getTimeToBonusX10Revoke() {
        return timeToBonusX10Revoke;
    }

    public boolean isBonusX7Active() {
        // Each bonus counts as active while its revoke countdown is positive. Setting the
        // countdown to 0 or below turns it off.
        return timeToBonusX7Revoke > 0;

    }

    public boolean isBonusX3Active() {
        return timeToBonusX3Revoke > 0;

    }

    public boolean isBonusX2Active() {
        return  timeToBonusX2Revoke > 0;

    }


    public boolean isBonusX100Active() {
        return timeToBonusX100Revoke > 0;
    }

    public boolean isBonusX10Active() {
        return timeToBonusX10Revoke > 0;
    }

    People getAltarPowerPPS() {
        // A missing altar power reads as zero. Otherwise a new People is built from the stored
        // value.
        if (this.altarPowerPPS == null) {
            return new People(0.0);
        }
        return new People(this.altarPowerPPS);
    }

    void setAltarPowerPPS(People altarPowerPPS) {
        this.altarPowerPPS = new People(altarPowerPPS);
    }


    public double getBuildingSpeedMultiplier() {
        return buildingSpeedMultiplier;
    }

    public void setBuildingSpeedMultiplier(double buildingSpeedMultiplier) {
        this.buildingSpeedMultiplier = buildingSpeedMultiplier;
    }

    public double getAdditionalBuildingSpeedMultiplier() {
        return additionalBuildingSpeedMultiplier;
    }

    public void setAdditionalBuildingSpeedMultiplier(double additionalBuildingSpeedMultiplier) {
        this.additionalBuildingSpeedMultiplier = additionalBuildingSpeedMultiplier;
    }

    public double getNextBuildingSpeedMultiplier() {
        return nextBuildingSpeedMultiplier;
    }

    public void setNextBuildingSpeedMultiplier(double nextBuildingSpeedMultiplier) {
        this.nextBuildingSpeedMultiplier = nextBuildingSpeedMultiplier;
    }

    People getAltarPowerBankPPS() {
        // Same null-to-zero rule as getAltarPowerPPS.
        if (this.altarPowerBankPPS == null) {
            return new People(0.0);
        }
        return new People(this.altarPowerBankPPS);
    }

    void setAltarPowerBankPPS(People altarPowerBankPPS) {
        this.altarPowerBankPPS = new People(altarPowerBankPPS);
    }


    People getAltarAdditionalPPC() {
        return new People(altarAdditionalPPC);
    }

    public void setAltarAdditionalPPC(People altarAdditionalPPC) {
        this.altarAdditionalPPC = new People(altarAdditionalPPC);
    }

    /* Persistent state dumping/restoring */
    public Map<String, Object> backupState() {
        // Captures the values kept across a reset: stars, daily reward id and time, and the rating
        // prompt time. Only achievements whose identifier equals the altar-sacrificed id are kept,
        // from both the completed map and the active list.
        Map<String, Object> backup = new HashMap<>();
        backup.put(CDR_STARS, stars);
        backup.put(CDR_NEXT_DAILY_REWARD_ID, nextDailyRewardId);
        backup.put(CDR_NEXT_DAILY_REWARD_TIME, nextDailyRewardTime);
        backup.put(CDR_RATE_REQUEST_TIME, timeToRateRequestAppearance);

        List<JSONObject> completedAchievementsList = new ArrayList<>();
        for (Achievement achievement : completedAchievements.values()) {
            if (achievement.getIdentifier() == Manager.getGameDefaults().getAltarSacrificedAchievementId()) {
                completedAchievementsList.add(achievement.toDictionary());
            }
        }
        backup.put(CDR_COMPLETED_ACHIEVEMENTS, completedAchievementsList);

        List<JSONObject> activeAchievementsList = new ArrayList<>();
        for (Achievement achievement : activeAchievements) {
            if (achievement.getIdentifier() == Manager.getGameDefaults().getAltarSacrificedAchievementId()) {
                activeAchievementsList.add(achievement.toDictionary());
            }
        }
        backup.put(CDR_BACKUP_ACTIVE_ACHIEVEMENTS, activeAchievementsList);

        return backup;
    }

    @SuppressWarnings("unchecked")
    public void restoreFromBackup(Map<String, Object> backup) {
        // The casts unbox the Integer and Long values that backupState stored, so the map must
        // come from backupState. A missing key would fail on unboxing.
        this.stars = (int) backup.get(CDR_STARS);
        this.timeToRateRequestAppearance = (long) backup.get(CDR_RATE_REQUEST_TIME);
        this.nextDailyRewardId = (int) backup.get(CDR_NEXT_DAILY_REWARD_ID);
        this.nextDailyRewardTime = (long) backup.get(CDR_NEXT_DAILY_REWARD_TIME);

        List<JSONObject> completedAchievementJsons = (List<JSONObject>) backup.get(CDR_COMPLETED_ACHIEVEMENTS);
        Map<Integer, Achievement> tmpCompletedAchievements = new HashMap<>();
        for (JSONObject completedAchievementJson : completedAchievementJsons) {
            Achievement achievement = Achievement.newFromDictionary(completedAchievementJson);
            // The altar identifier filter is applied again on restore. A completed list with no
            // altar entry leaves the current completed map as it is.
            if (achievement != null && achievement.getIdentifier() == Manager.getGameDefaults().getAltarSacrificedAchievementId()) {
                tmpCompletedAchievements.put(achievement.getIdentifier(), achievement);
            }
        }

        if (!tmpCompletedAchievements.isEmpty()) {
            completedAchievements = tmpCompletedAchievements;
        }

        List<JSONObject> activeAchievementJsons = (List<JSONObject>) backup.get(CDR_BACKUP_ACTIVE_ACHIEVEMENTS);
        List<Achievement> tmpActiveAchievements = new ArrayList<>();
        // Active entries are not filtered by identifier here. backupState already kept only the
        // altar achievement.
        for (JSONObject activeAchievementJson : activeAchievementJsons) {
            Achievement achievement = Achievement.newFromDictionary(activeAchievementJson);
            if (achievement != null) {
                tmpActiveAchievements.add(achievement);
            }
        }

        // Add all achievements from initial activeAchievements if they are not in backup
        for (Achievement achievement : activeAchievements) {
            // An entry counts as present when any restored achievement has the same identifier, so
            // the restored copy takes precedence over the in-memory one.
            boolean contains = false;
            for (Achievement a2 : tmpActiveAchievements) {
                if (a2.getIdentifier() == achievement.getIdentifier()) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                tmpActiveAchievements.add(achievement);
            }
        }

        // Installed only when non-empty. The merge makes it non-empty whenever activeAchievements
        // already had entries.
        if (!tmpActiveAchievements.isEmpty()) {
            activeAchievements = tmpActiveAchievements;
        }
    }

    /* setters and getters */

    public boolean isBankNotificationShowed() {
        return bankNotificationShowed;
    }

    void setBankNotificationShowed(boolean bankNotificationShowed) {
        this.bankNotificationShowed = bankNotificationShowed;
    }


    public void setTutorialdShowed() {
        // There is no way to reset this flag here; once set it is saved as true.
        this.tutorialdShowed = true;
    }


    public boolean isPrivacyPolicyShowed() {
        return privacyPolicyShowed;
    }

    public void setPrivacyPolicyShowed(boolean privacyPolicyShowed) {
        this.privacyPolicyShowed = privacyPolicyShowed;
    }

    public boolean isTutorialShowed() {
        return tutorialdShowed;
    }

    public int getCountShowedBanners() {
        return countShowedBanners;
    }

    public void increaseCountShowedBanners() {
        // Persisted through CDR_COUNT_SHOWED_BANNERS alongside the last shown time.
        countShowedBanners++;
    }

    public long getTimeLastShowedBanners() {
        return timeLastShowedBanners;
    }

    public void setTimeLastShowedBanners(long timeLastShowedBanners) {
        this.timeLastShowedBanners = timeLastShowedBanners;
    }

    void setBordelloBought(boolean bordelloBought) {
        this.bordelloBought = bordelloBought;
    }

    public boolean isBordelloBought() {
        return bordelloBought;
    }


    public long getTimeToRateRequestAppearance() {
        return timeToRateRequestAppearance;
    }

    public void setTimeToRateRequestAppearance(long timeToRateRequestAppearance) {
        this.timeToRateRequestAppearance = timeToRateRequestAppearance;

    }

    public long getBonusX2Reload() {
        return bonusX2Reload;
    }

    public void setBonusX2Reload(long bonusX2Reload) {
        this.bonusX2Reload = bonusX2Reload;
    }

    public void setBonusX2ReloadToDefault() {
        // Resets the reload to the game default, the same value init uses.
        this.bonusX2Reload = Manager.getGameDefaults().getBonusX2Reload();
    }

    public void setLastInterstitialWatch(long lastInterstitialWatch) {
        this.lastInterstitialWatch = lastInterstitialWatch;
    }

    public long getLastInterstitialWatch() {
        return lastInterstitialWatch;
    }

    public void setLastRewardedlWatch(long lastRewardedlWatch) {
        this.lastRewardedlWatch = lastRewardedlWatch;
    }

    public long getLastRewardedlWatch() {
        return lastRewardedlWatch;
    }

    public void setLastNextBuildingWatch(long lastBuildingWatch) {
        this.lastNextBuildingWatch = lastBuildingWatch;
    }

    public long getLastNextBuildingWatch() {
        return lastNextBuildingWatch;
    }

    public void setLastNextBuildingBought(long lastBuildingWatch) {
        this.lastNextBuildingBought = lastBuildingWatch;
    }

    public long getLastNextBuildingBought() {
        return lastNextBuildingBought;
    }

    public void setLastCurrentBuildingWatch(long lastBuildingWatch) {
        this.lastCurrentBuildingWatch = lastBuildingWatch;
    }

    public long getLastCurrentBuildingWatch() {
        return lastCurrentBuildingWatch;
    }

    public Building getLastAvailableBuilding() {
        // Scans from the end for buildings of the simple kind and returns the last one with a
        // level. If none is bought, it returns the first simple building in list order, because
        // each simple building passed on the way down overwrites the candidate. For example, with
        // kinds [simple L0, other, simple L0] it returns index 0; make index 2 level 1 and index 2
        // is returned. It returns null when there is no simple building.
        Building buildingToBuy = null;
        for (int i = buildings.size() - 1; i >= 0; i--) {
            Building building = buildings.get(i);
            if (building.getKind() == Building.ENUM_BUILDING_KIND_SIMPLE) {
                buildingToBuy = building;
                if (building.getLevel() > 0) {
                    return building;
                }
            }
        }
        return buildingToBuy;
    }

    public Building getLastBoughtBuilding() {
        // Scans from the end and returns the last building with a level. If none has one, the
        // candidate ends as the building at index 0, or null for an empty list.
        Building buildingToBuy = null;
        for (int i = buildings.size() - 1; i >= 0; i--) {
            buildingToBuy = buildings.get(i);
            if (buildingToBuy.getLevel() > 0) {
                return buildingToBuy;
            }
        }
        return buildingToBuy;
    }
}
