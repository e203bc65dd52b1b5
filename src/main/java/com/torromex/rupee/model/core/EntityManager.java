/*
 * Loads the game's static definitions from a JSON config file once, at construction, into
 * integer-keyed sparse maps, one per entity kind, and then serves them by identifier or as lists.
 * The constructor reads the file, takes its "collections" object and hands it to one parse method
 * per kind. Each parse method walks one named array, turns each object into an entity and stores
 * it under that entity's identifier. Lookups return null for unknown identifiers, and if no config
 * path is set or reading fails, every map stays empty.
 */
package com.torromex.rupee.model.core;

import android.util.Log;

import androidx.collection.SparseArrayCompat;

import com.torromex.rupee.controller.core.ClickerCoreApplication;
import com.torromex.rupee.helpers.ArrayHelper;
import com.torromex.rupee.helpers.StringHelper;
import com.torromex.rupee.model.game.AltarUpgrade;
import com.torromex.rupee.model.game.entities.DailyReward;
import com.torromex.rupee.model.game.entities.FortuneOutcome;
import com.torromex.rupee.model.game.entities.achievement.Achievement;
import com.torromex.rupee.model.game.entities.artifacts.Artifact;
import com.torromex.rupee.model.game.entities.city.Building;
import com.torromex.rupee.model.game.entities.city.Collector;
import com.torromex.rupee.model.shop.ShopItem;
import com.torromex.rupee.model.shop.ShopSale;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntityManager {
    private static final String LOG_TAG = EntityManager.class.getSimpleName();
    /**
     * Keyed by each entity's getIdentifier(); a later config entry with the same identifier
     * replaces the earlier one, since put overwrites.
     */
    private SparseArrayCompat<Building> buildings = new SparseArrayCompat<>();
    private SparseArrayCompat<Collector> collectors = new SparseArrayCompat<>();
    private SparseArrayCompat<Achievement> achievements = new SparseArrayCompat<>();
    private SparseArrayCompat<Artifact> artifacts = new SparseArrayCompat<>();
    private SparseArrayCompat<DailyReward> rewards = new SparseArrayCompat<>();
    private SparseArrayCompat<FortuneOutcome> fortuneOutcomes = new SparseArrayCompat<>();
    private SparseArrayCompat<ShopItem> shopItems = new SparseArrayCompat<>();
    private SparseArrayCompat<ShopSale> shopSales = new SparseArrayCompat<>();
    private SparseArrayCompat<AltarUpgrade> altarUpgrades = new SparseArrayCompat<>();

    public EntityManager() {
        // A null path means no config is available, so the manager is left with every collection
        // empty instead of failing.
        String path = ClickerCoreApplication.getPathToConfig();
        if (path == null) return;
        File config = new File(path);
        JSONObject json;
        try {
            json = StringHelper.toJsonObject(config);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Every array this class reads sits under this one key, and each parse method below takes
        // its own named array from it.
        JSONObject collections = json.optJSONObject("collections");
        parseBuildings(collections);
        parseAchievements(collections);
        parseArtifacts(collections);
        parseCollectors(collections);
        parseDailyRewards(collections);
        parseShopItems(collections);
        parseShopSales(collections);
        parseFortuneOutcomes(collections);
        parseAltarUpgrades(collections);
    }

    /**
     * Returns null when no building was loaded under itemId, and the other lookups below behave
     * the same way for their own kinds.
     */
    public Building buildingWithId(int itemId) {
        return buildings.get(itemId);
    }

    public Collector collectorWithId(int itemId) {
        return collectors.get(itemId);
    }

    public Artifact artifactWithId(int id) {
        return artifacts.get(id);
    }

    public Achievement achievementWithId(int id) {
        return achievements.get(id);
    }

    public DailyReward dailyRewardWithId(int id) {
        return rewards.get(id);
    }

    public ShopItem shopItemWithId(int id) {
        return shopItems.get(id);
    }

    public AltarUpgrade altarUpgradeWithId(int id) {
        return altarUpgrades.get(id);
    }

    public FortuneOutcome fortuneOutcomeWithId(int id) {
        return fortuneOutcomes.get(id);
    }

    public List<Building> getBuildings() {
        return ArrayHelper.asList(buildings);
    }

    public List<Achievement> getAchievements() {
        return ArrayHelper.asList(achievements);
    }

    public List<Artifact> getArtifacts() {
        return ArrayHelper.asList(artifacts);
    }

    public List<Collector> getCollectors() {
        return ArrayHelper.asList(collectors);
    }

    public List<DailyReward> getDailyRewards() {
        return ArrayHelper.asList(rewards);
    }

    public List<ShopItem> getAllShopItems() {
        return ArrayHelper.asList(shopItems);
    }

    public List<ShopSale> getAllShopSales() {
        return ArrayHelper.asList(shopSales);
    }

    public List<AltarUpgrade> getAllAltarUpgrades() {
        return ArrayHelper.asList(altarUpgrades);
    }

    public List<FortuneOutcome> getAllFortuneOutcomes() {
        return ArrayHelper.asList(fortuneOutcomes);
    }

    /**
     * Linear scan over all shop items that returns the first one whose getIapName() equals
     * iapName, or null when iapName is null or nothing matches. If two items share an iapName, the
     * one that ArrayHelper lists first wins.
     */
    public ShopItem getShopItem(String iapName) {
        if (iapName == null) return null;

        for (ShopItem sh : getAllShopItems()) {
            if (sh.getIapName().equals(iapName)) return sh;
        }
        return null;
    }

    /**
     * Each object becomes a Building by calling entityFromDictionary on a fresh instance. Array
     * slots that are not JSON objects are skipped, because optJSONObject gives null for them.
     */
    private void parseBuildings(JSONObject collections) {
        JSONArray buildingsJson = collections.optJSONArray("buildings");

        for (int i = 0; i < buildingsJson.length(); i++) {
            JSONObject json = buildingsJson.optJSONObject(i);
            if (json != null) {
                Building b = new Building().entityFromDictionary(json);
                buildings.put(b.getIdentifier(), b);
            }
        }
    }

    /**
     * Same pattern as buildings: the entity's own identifier decides its key, so with duplicate
     * identifiers the last one read is kept.
     */
    private void parseAchievements(JSONObject collections) {
        JSONArray achievementsJson = collections.optJSONArray("achievements");

        for (int i = 0; i < achievementsJson.length(); i++) {
            JSONObject json = achievementsJson.optJSONObject(i);
            if (json != null) {
                Achievement a = new Achievement().entityFromDictionary(json);
                achievements.put(a.getIdentifier(), a);
            }
        }
    }

    private void parseArtifacts(JSONObject collections) {
        JSONArray artifactsJson = collections.optJSONArray("artifacts");

        for (int i = 0; i < artifactsJson.length(); i++) {
            JSONObject json = artifactsJson.optJSONObject(i);
            if (json != null) {
                Artifact a = new Artifact().entityFromDictionary(json);
                artifacts.put(a.getIdentifier(), a);
            }
        }
    }

    private void parseCollectors(JSONObject collections) {
        JSONArray collectorsJson = collections.optJSONArray("collectors");

        for (int i = 0; i < collectorsJson.length(); i++) {
            JSONObject json = collectorsJson.optJSONObject(i);
            if (json != null) {
                Collector c = new Collector().entityFromDictionary(json);
                collectors.put(c.getIdentifier(), c);
            }
        }
    }

    /**
     * Unlike the buildings-style parsers, DailyReward is built by a static factory, and a null
     * result drops that entry instead of storing it.
     */
    private void parseDailyRewards(JSONObject collections) {
        JSONArray rewardsJson = collections.optJSONArray("daily_rewards");

        for (int i = 0; i < rewardsJson.length(); i++) {
            JSONObject json = rewardsJson.optJSONObject(i);
            if (json != null) {
                DailyReward r = DailyReward.entityFromDictionary(json);
                if (r != null) {
                    rewards.put(r.getIdentifier(), r);
                }
            }
        }
    }

    /**
     * Reads the Android-specific shop array. A JSONException from one entry is logged and only
     * that entry is skipped, so the loop goes on with the next index.
     */
    private void parseShopItems(JSONObject collections) {
        JSONArray itemsJson = collections.optJSONArray("shop_items_android");
        for (int i = 0; i < itemsJson.length(); i++) {
            try {
                JSONObject json = itemsJson.optJSONObject(i);
                if (json != null) {
                    ShopItem s = ShopItem.entityFromDictionary(json);
                    shopItems.put(s.getIdentifier(), s);
                }
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Shop items from JSON fail", e);
            }
        }
    }

    /**
     * Uses the same per-entry failure handling as shop items: a sale that throws JSONException is
     * logged and left out.
     */
    private void parseShopSales(JSONObject collections) {
        JSONArray salesJson = collections.optJSONArray("shop_sales");
        for (int i = 0; i < salesJson.length(); i++) {
            try {
                JSONObject json = salesJson.optJSONObject(i);
                if (json != null) {
                    ShopSale s = ShopSale.entityFromDictionary(json);
                    shopSales.put(s.getIdentifier(), s);
                }
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Shop sales from JSON fail", e);
            }
        }
    }

    /**
     * Entries for which the factory returns null are left out.
     */
    private void parseFortuneOutcomes(JSONObject collections) {
        JSONArray outcomesJson = collections.optJSONArray("fortune_outcomes");
        for (int i = 0; i < outcomesJson.length(); i++) {
            JSONObject json = outcomesJson.optJSONObject(i);
            if (json != null) {
                FortuneOutcome f = FortuneOutcome.entityFromDictionary(json);
                if (f != null) {
                    fortuneOutcomes.put(f.getIdentifier(), f);
                }
            }
        }
    }

    private void parseAltarUpgrades(JSONObject collections) {
        JSONArray upgradesJson = collections.optJSONArray("altar_upgrades");
        for (int i = 0; i < upgradesJson.length(); i++) {
            // The slot is passed on even when it is not a JSON object, in which case optJSONObject
            // gives null. Only a null result from the factory keeps the entry out of the map.
            AltarUpgrade u = AltarUpgrade.entityFromDictionary(upgradesJson.optJSONObject(i));
            if (u != null) {
                altarUpgrades.put(u.getIdentifier(), u);
            }
        }
    }
}
