/*
 * Models a timed resource collector. A prototype is parsed from game-definition JSON, and a player
 * instance is made by copying the prototype with a matching identifier and then applying the saved
 * level and remaining time. update derives the item yield from the level, tick counts the
 * remaining time down and sets the ready flag, and take pays the yield to the game manager as
 * people or stars before restarting the timer. Each call to setReady broadcasts an intent carrying
 * the identifier. Times are kept in milliseconds in memory and in seconds in JSON.
 */
package com.torromex.rupee.model.game.entities.city;

import android.os.Bundle;
import android.util.Log;

import com.torromex.rupee.Common;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.People;
import com.torromex.rupee.model.core.FastEntityInterface;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Collector implements FastEntityInterface<Collector>, Serializable {
    public static final int COLLECTOR_KIND_PEOPLE = 0;
    public static final int COLLECTOR_KIND_STARS = 1;
    /**
     * Extras key under which setReady puts the collector identifier in the
     * "collector_ready_changed" intent.
     */
    public static final String INTENT_KEY = "identifier";

    private static final String CDR_LEVEL = "level";
    private static final String CDR_IDENTIFIER = "id";
    private static final String CDR_TTR = "ttr";

    private static final String LOG_TAG = Collector.class.getSimpleName();
    private static final String TAG = Collector.class.getSimpleName();

    private int identifier;
    private String captionInternal;
    private int kind;

    // Number of milliseconds that must elapse before the collector is ready to be taken.
    private long baseReadyTime;
    // Upper limit for the amount of items.
    private double itemsMax;
    // At initial level has this amount of items.
    private double baseItems;
    // This is the coefficient of which the amount of items grows at every next collector level.
    private double itemsMultiplier;

    // Is it just object initialized from JSON?
    private boolean isPrototype = false;

    /*
    *  These parameters are only for not-prototype collectors
    */

    private int level;
    // If `timeToReady` becomes less than zero then the collector is ready to be taken.
    private long timeToReady;
    // Amount of items for the current level.
    private double itemsCount;
    // Means timeToReady becomes less than zero
    private boolean isReady;

    /**
     * Builds and returns a new prototype rather than filling this instance. The JSON "time" is in
     * seconds, so 30 becomes 30000 ms. Any caption other than "COLLECTOR_PEOPLE" gives the stars
     * kind.
     */
    @Override
    public Collector entityFromDictionary(JSONObject dict) {
        Collector collector = new Collector();

        collector.identifier = dict.optInt("collector_id");
        collector.captionInternal = dict.optString("name");
        collector.baseReadyTime = dict.optLong("time") * 1000L;
        collector.itemsMax = Common.parseCoolDoubleString(dict.optString("max"));
        collector.baseItems = Common.parseCoolDoubleString(dict.optString("items_base"));
        collector.itemsMultiplier = dict.optDouble("items_multiplier");
        collector.level = 0;

        collector.isPrototype = true;
        collector.kind = collector.captionInternal.equals("COLLECTOR_PEOPLE")
                ? COLLECTOR_KIND_PEOPLE
                : COLLECTOR_KIND_STARS;

        return collector;
    }

    @Override
    public int getIdentifier() {
        return identifier;
    }

    @Override
    public void setIdentifier(int value) {
        this.identifier = value;
    }

    @Override
    public boolean isPrototype() {
        return isPrototype;
    }

    /**
     * Copies the definition fields and the level only, so timeToReady, isReady and itemsCount
     * start at their defaults; callers set the timer and call update or setLevel afterwards.
     */
    public Collector copy() {
        Collector collector = new Collector();

        collector.identifier = this.identifier;
        collector.captionInternal = this.captionInternal;
        collector.kind = this.kind;
        collector.baseReadyTime = this.baseReadyTime;
        collector.itemsMax = this.itemsMax;
        collector.baseItems = this.baseItems;
        collector.itemsMultiplier = this.itemsMultiplier;
        collector.level = this.level;

        return collector;
    }

    /**
     * Restores a saved player collector and returns null when dict is null or no prototype has the
     * stored id. The ttr seconds become milliseconds, so 12.5 gives 12500. Level is assigned
     * directly, so itemsCount stays zero until update runs.
     */
    public static Collector newFromDictionary(JSONObject dict) {
        if(dict == null) return null;

        int identifier = dict.optInt(CDR_IDENTIFIER);
        Collector prototype = Manager.getEntityManager().collectorWithId(identifier);
        if(prototype == null) return null;

        Collector collector = prototype.copy();
        collector.level = dict.optInt(CDR_LEVEL);
        collector.timeToReady = (long) (dict.optDouble(CDR_TTR) * 1000);

        return collector;
    }

    public JSONObject toDictionary() {
        JSONObject dict = new JSONObject();
        try {
            dict.put(CDR_IDENTIFIER, this.identifier);
            dict.put(CDR_LEVEL, this.level);
            // Remaining time is written in seconds as a float, matching the ttr that
            // newFromDictionary reads back.
            dict.put(CDR_TTR, (float) this.timeToReady / 1000.f);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Create dictionary fail", e);
        }
        return dict;
    }

    /**
     * Yield is baseItems multiplied once per level and capped at itemsMax. With base 10,
     * multiplier 2, max 50 and level 3 it goes 20, 40, then 80, which is cut to 50. Level 0 leaves
     * the base value.
     */
    public void update() {
        double itemsCount = baseItems;
        for(int i = 0; i < this.level; ++i) {
            itemsCount *= itemsMultiplier;
            if(itemsCount > this.itemsMax) {
                itemsCount = itemsMax;
                break;
            }
        }
        this.itemsCount = itemsCount;
    }

    public void take() {
        // Stars are paid as an int, so a yield of 7.9 pays 7; people receive the full double
        // value.
        if(this.kind == COLLECTOR_KIND_PEOPLE)
            Manager.getGameManager().addPeople(new People(this.itemsCount));
        else
            Manager.getGameManager().addStars((int) this.itemsCount);

        this.resetTime();
    }

    /**
     * dt is cast to long, which drops any fraction. The collector becomes ready only once
     * timeToReady goes below zero, and later ticks do nothing until resetTime clears the flag.
     */
    public void tick(float dt) {
        if (!isReady) {
            timeToReady -= (long) dt;
            if (timeToReady < 0)
                setReady(true);
        }
    }

    public void resetTime() {
        setReady(false);
        timeToReady = baseReadyTime;
    }

    /**
     * Broadcasts on every call, even when the value is unchanged, so listeners can refresh the
     * collector with this identifier.
     */
    public void setReady(boolean value) {
        isReady = value;
        Bundle extras = new Bundle();
        extras.putInt(INTENT_KEY, identifier);
        Common.sendIntent("collector_ready_changed", extras);
    }

    /**
     * Fraction of the wait already elapsed: a 60000 ms base with 15000 ms left gives 0.75. Returns
     * 0 once the time has run out, and also when the base time is under 100 ms, which keeps the
     * division away from zero.
     */
    public double partReady() {
        if(timeToReady <= 0 || baseReadyTime < 100)
            return 0;

        return 1 - ((double) timeToReady) / ((double) baseReadyTime);
    }

    public int getKind() {
        return kind;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Setting the level recomputes itemsCount at once, unlike the direct assignment in
     * newFromDictionary.
     */
    public void setLevel(int value) {
        this.level = value;
        this.update();
    }

    public boolean isReady() {
        return isReady;
    }

    public double getItemsCount() {
        return itemsCount;
    }

    public long getTimeToReady() {
        return timeToReady;
    }
}
