/*
 * Describes one daily reward read from a JSON dictionary: its id, name, crystal count and a coin
 * amount parsed from a string by Common.parseCoolDoubleString. entityFromDictionary marks the
 * result as a prototype. copy produces an instance that is not marked as one.
 */
package com.torromex.rupee.model.game.entities;

import com.torromex.rupee.Common;
import com.torromex.rupee.model.People;

import org.json.JSONObject;

public class DailyReward {

    private int identifier;

    private String name;

    private People coinsReward;

    private int crystalsReward;

    private boolean isPrototype;


    public static DailyReward entityFromDictionary(JSONObject dict) {

        DailyReward entity = new DailyReward();

        // optInt and optString give 0 and an empty string for missing keys, so a sparse dictionary
        // still yields a reward.
        entity.identifier = dict.optInt("reward_id");
        entity.name = dict.optString("name");

        entity.coinsReward = new People(Common.parseCoolDoubleString(dict.optString("coins")));

        entity.crystalsReward = dict.optInt("crystals");

        entity.isPrototype = true;

        return entity;
    }

    public DailyReward copy() {

        DailyReward newEntity = new DailyReward();

        newEntity.identifier = this.identifier;
        newEntity.name = name;
        // The copy shares the same People object as the original and leaves isPrototype false.
        newEntity.coinsReward = coinsReward;
        newEntity.crystalsReward = crystalsReward;

        return newEntity;
    }

    public People getCoinsReward() {

        return coinsReward;
    }

    public int getCrystalsReward() {

        return crystalsReward;
    }

    public String getName() {

        return name;
    }

    public int getIdentifier() {

        return identifier;
    }
}
