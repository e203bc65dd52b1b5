/*
 * Holds a city's state: people, production, stars, barrack level, bank values and buildings.
 * newFromDictionary loads it from a dictionary with times and a "data" object, and merges the
 * loaded buildings with the entity manager's prototypes. The bot factories instead build an
 * opponent whose bank is derived from the player's own bank. getPeopleToRob and
 * getBankToRobPercentage grow the bank by bankPPS over the elapsed interval and cap it to estimate
 * what a raid can take.
 */
package com.torromex.rupee.model.game.entities.city;

import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.People;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class City {
    private static final Random RANDOM = new Random();
    private static final String CDR_PPS = "pps";
    private static final String CDR_PEOPLE = "people";
    private static final String CDR_BUILDINGS = "buildings";
    private static final String CDR_STARS = "stars";
    private static final String CDR_BARAK_LEVEL = "barakLevel";
    private static final String CDR_BANK_PEOPLE_NOW = "bankPeople";
    private static final String CDR_BANK_PPS = "bankPPS";
    private static final String CDR_BANK_PEOPLE_MAX = "bankPeopleMax";

    /**
     * Bank-size buckets returned by getBankToRobPercentage, based on what share of bankPeopleMax
     * is available.
     */
    public static final int ENUM_BANK_TO_ROB_SIZE_EMPTY       = 0;
    public static final int ENUM_BANK_TO_ROB_SIZE_MORE_THEN_10 = 1;
    public static final int ENUM_BANK_TO_ROB_SIZE_MORE_THEN_50 = 2;
    public static final int ENUM_BANK_TO_ROB_SIZE_MORE_THEN_90 = 3;
    private People peopleTotal = new People(0.0);
    private People peoplePerSecond = new People(0.0);
    private People bankPeopleCollected = new People(0.0);
    private People bankPPS = new People(0.0);
    private People bankPeopleMax = new People(0.0);
    /**
     * Milliseconds between the dictionary's current time and its last update; bankPPS is
     * multiplied by this value to grow the bank.
     */
    private long timeIntervalSinceLastTick;
    private List<Building> buildings;
    int stars;
    private int barrackLevel;
    /**
     * Scales the robbable amount. The bot factories set it to 1.0; cities loaded by
     * newFromDictionary leave it at 0.0.
     */
    private double randomBankFactor;

    public City () {

    }

    public static City newFromDictionary(JSONObject dictionary) {
        City cityDetails = new City();

        dictionary.optInt("is_update_after_attack");
        double currentTime = dictionary.optDouble("curtime");
        double timeUpdate = dictionary.optDouble("time_update");
        // Times are in seconds and both are converted to milliseconds first, so curtime 1000.5 and
        // time_update 990 give 10500.
        cityDetails.timeIntervalSinceLastTick = (long) (currentTime * 1000)- (long)(timeUpdate * 1000);

        JSONObject data = dictionary.optJSONObject("data");

        // Without a data object, only the interval is set and buildings stays null.
        if (data == null) { return cityDetails; }

        cityDetails.peopleTotal = new People(data.optDouble(CDR_PEOPLE));
        cityDetails.peoplePerSecond = new People(data.optDouble(CDR_PPS));
        cityDetails.stars = data.optInt(CDR_STARS);
        cityDetails.barrackLevel = data.optInt(CDR_BARAK_LEVEL);
        cityDetails.bankPeopleCollected = new People(data.optDouble(CDR_BANK_PEOPLE_NOW));
        cityDetails.bankPPS = new People(data.optDouble(CDR_BANK_PPS));
        cityDetails.bankPeopleMax = new People(data.optDouble(CDR_BANK_PEOPLE_MAX));

        JSONArray buildingsJSON = data.optJSONArray(CDR_BUILDINGS);

        List<Building> tempBuidlingsArray = new ArrayList<>();
        if (buildingsJSON != null) {
            for (int i = 0; i < buildingsJSON.length(); i++) {
                Building b = Building.newFromDictionary(buildingsJSON.optJSONObject(i));

                if (b != null) {
                    // Collectors are dropped from loaded buildings, so their toDictionary output
                    // has no collector entry.
                    b.removeCollector();
                    tempBuidlingsArray.add(b);
                }
            }
        }

        List<Building> mergedBuildings = new ArrayList<>();

        // The result follows the prototype order, one entry per prototype: the loaded building
        // when the identifiers match, otherwise the prototype object itself. Loaded buildings with
        // no matching prototype are left out.
        for (Building prototype : Manager.getEntityManager().getBuildings()) {
            boolean contains = false;

            for (Building newBuilding : tempBuidlingsArray) {
                if (prototype.getIdentifier() == newBuilding.getIdentifier()) {
                    mergedBuildings.add(newBuilding);
                    contains = true;
                    break;
                }
            }

            if (!contains) {
                mergedBuildings.add(prototype);
            }
        }

        cityDetails.buildings = mergedBuildings;

        return cityDetails;
    }

    public static City getFirstEnemyTrainingCity()
    {
        // Training opponent whose bank comes from the game defaults, with a full bank, zero growth
        // and no buildings.
        City c = new City();
        c.bankPeopleCollected = Manager.getGameDefaults().getFightingBotBank();
        c.bankPeopleMax = c.bankPeopleCollected;
        c.randomBankFactor = 1.0;
        return c;
    }
    public static City createBotCity() {
        City c = new City();

        // The bank is the player's current bank plus or minus the factor times it, in a random
        // direction: 1000 with factor 0.2 gives 1200 or 800.
        double bankDiff = Manager.getGameDefaults().getBattleBotBankFactor();
        bankDiff *= Manager.getGameState().getBankCurrent().getValue();

        double bank = Manager.getGameState().getBankCurrent().getValue();
        bank = (RANDOM.nextBoolean()) ? bank + bankDiff : bank - bankDiff;

        // With the configured empty-bank chance (for example 0.3, hit when nextInt(100) is below
        // 30), the bank is instead 11% of the player's bank, so 110.
        if (RANDOM.nextInt(100) < Manager.getGameDefaults().getBattleBotEmptyBankChance() * 100) {
            bank = 0.11 * Manager.getGameState().getBankCurrent().getValue();
        }

        c.bankPeopleCollected = new People(bank);
        // The maximum equals the collected amount and bankPPS stays zero, so the bot's bank does
        // not grow.
        c.bankPeopleMax = c.bankPeopleCollected;
        c.randomBankFactor = 1.0;

        return c;
    }

    // Getter-Setter
    public People getPeopleTotal() {
        return peopleTotal;
    }

    public People getPeoplePerSecond() {
        return peoplePerSecond;
    }

    public People getBankPeopleCollected() {
        return bankPeopleCollected;
    }

    protected void setBankPeopleCollected(People p) {
        bankPeopleCollected = p;
    }

    public People getBankPPS() {
        return bankPPS;
    }

    protected void setBankPPS(People p) {
        bankPPS = p;
    }

    public People getBankPeopleMax() {
        return bankPeopleMax;
    }

    protected void setBankPeopleMax(People p) {
        bankPeopleMax = p;
    }

    public People getPeopleToRob() {
        // Grows the bank over the elapsed interval, caps it at the bank maximum, then at the
        // configured share of the player's own bank capacity, then scales it by randomBankFactor.
        // For example, 500 + 0.01 × 10000 = 600, capped to a maximum of 550, then to 0.25 × 2000 =
        // 500.
        People newBankPeople = bankPeopleCollected.sum(bankPPS.multiply(timeIntervalSinceLastTick));

        if (newBankPeople.getValue() > bankPeopleMax.getValue()) {
            newBankPeople.setValue(bankPeopleMax);
        }

        double newBankMaxToRobValue = Manager.getGameDefaults().getBattleMaxBankToRobFactor() *
                Manager.getGameState().getBankCapacity().getValue();

        if (newBankPeople.getValue() > newBankMaxToRobValue) {
            newBankPeople.setValue(newBankMaxToRobValue);
        }

        newBankPeople = newBankPeople.multiply(randomBankFactor);

        return newBankPeople;
    }

    public int getBankToRobPercentage() {
        // Same growth and maximum cap as getPeopleToRob but without the capacity limit, then
        // bucketed by its ratio to bankPeopleMax: above 0.9, above 0.5, or above 0. For example,
        // 300 of 400 is 0.75, giving MORE_THEN_50. With a zero maximum, 0/0 is NaN, every
        // comparison fails, and the result is EMPTY.
        People newBankPeople = bankPeopleCollected.sum(bankPPS.multiply(timeIntervalSinceLastTick));

        if (newBankPeople.getValue() > bankPeopleMax.getValue()) {
            newBankPeople = bankPeopleMax;
        }

        newBankPeople.multiply(randomBankFactor);

        if (newBankPeople.getValue() / bankPeopleMax.getValue() > 0.9) {
            return ENUM_BANK_TO_ROB_SIZE_MORE_THEN_90;
        }

        if (newBankPeople.getValue() / bankPeopleMax.getValue() > 0.5) {
            return ENUM_BANK_TO_ROB_SIZE_MORE_THEN_50;
        }

        if (newBankPeople.getValue() / bankPeopleMax.getValue() > 0.0) {
            return ENUM_BANK_TO_ROB_SIZE_MORE_THEN_10;
        }

        return ENUM_BANK_TO_ROB_SIZE_EMPTY;
    }

    public int getStars() {
        return stars;
    }


    public List<Building> getBuildings() {
        return buildings;
    }
    public int getBarrackLevel() {
        return barrackLevel;
    }

    public JSONObject toDictionary() {
        // Writes the fields that newFromDictionary reads from "data", without the outer time keys;
        // each building adds its own saved state.
        JSONObject dictionary = new JSONObject();

        try {
            dictionary.put(CDR_PEOPLE, getPeopleTotal().getValue());
            dictionary.put(CDR_PPS, getPeoplePerSecond().getValue());
            dictionary.put(CDR_STARS,getStars());
            dictionary.put(CDR_BARAK_LEVEL, getBarrackLevel());
            dictionary.put(CDR_BANK_PEOPLE_NOW, getBankPeopleCollected().getValue());
            dictionary.put(CDR_BANK_PPS, getBankPPS().getValue());
            dictionary.put(CDR_BANK_PEOPLE_MAX, getBankPeopleMax().getValue());

            JSONArray buildingsJSON = new JSONArray();

            for (Building building : getBuildings()) {
                buildingsJSON.put(building.toDictionary());
            }
            dictionary.put(CDR_BUILDINGS, buildingsJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dictionary;
    }
}
