/*
 * Models one altar upgrade. Prototypes are parsed from configuration JSON and copied into
 * per-player instances. Each instance keeps a committed level and a separate imaginary level used
 * to preview purchases. increaseUpgradeLevel and decreaseUpgradeLevel move only the imaginary
 * level, and the imaginary price and power getters follow it; sacrifice commits it and
 * resetImaginaryStats discards it. applyEffect turns the committed level into changes on the game
 * state held by Manager, and toDictionary saves only what newFromDictionary needs to rebuild an
 * instance from its prototype.
 */
package com.torromex.rupee.model.game;

import android.content.Context;
import android.util.Log;

import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.People;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class AltarUpgrade {
    public static final int ENUM_ALTAR_UPGRADE_KIND_NONE = 0;
    public static final int ENUM_ALTAR_UPGRADE_KIND_BUILDING = 1;
    public static final int ENUM_ALTAR_UPGRADE_KIND_BANK = 2;
    public static final int ENUM_ALTAR_UPGRADE_KIND_CPS = 3;

    //Cdr
    private static final String CDR_IDENTIFIER = "identifier";
    private static final String CDR_LEVEL = "level";

    /**
     * Builds a prototype from configuration data; absent keys give 0 from optInt, NaN from
     * optDouble and an empty caption from optString.
     */
    public static AltarUpgrade entityFromDictionary(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        AltarUpgrade result = new AltarUpgrade();
        result.identifier = obj.optInt("upgrade_id");
        result.caption = obj.optString("name");
        result.baseAmuletsPrice = obj.optDouble("amulets_price");
        result.basePriceMultiplier = obj.optDouble("price_mp");
        result.basePowerMultiplier = obj.optDouble("power_mp");
        result.basePower = obj.optDouble("base_power");
        result.kind = obj.optInt("kind");

        result.prototype = true;
        return result;
    }

    /**
     * Restores a saved upgrade by copying the prototype registered under the saved identifier, so
     * the entity manager must already hold the prototypes. Both levels are then set to the saved
     * level, and a missing level gives 0.
     */
    public static AltarUpgrade newFromDictionary(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        int identifier = obj.optInt(CDR_IDENTIFIER);
        AltarUpgrade result = Manager.getEntityManager().altarUpgradeWithId(identifier).copy();
        result.imaginaryLevel = result.level = obj.optInt(CDR_LEVEL);

        return result;
    }

    private int identifier;
    private int level;
    private int imaginaryLevel;
    private double baseAmuletsPrice;
    private double basePriceMultiplier;
    private double basePowerMultiplier;
    private double basePower;
    private int kind;
    private String caption;
    private boolean prototype;

    public int getIdentifier() {
        return identifier;
    }

    public boolean isPrototype() {
        return prototype;
    }

    public int getKind() {
        return kind;
    }

    public int getLevel() {
        return level;
    }

    public int getImaginaryLevel() {
        return imaginaryLevel;
    }

    public double getImaginaryUpgradePower() {
        return upgradePowerForLevel(imaginaryLevel);
    }

    public int getImaginaryAmuletsPrice() {
        return amuletsPriceForLevel(imaginaryLevel);
    }

    public int getImaginaryNextLevelAmuletsPrice() {
        return amuletsPriceForLevel(imaginaryLevel + 1);
    }

    /**
     * Resolves a drawable named after the lowercased caption plus "_icon", so a caption "Fire"
     * gives "fire_icon"; getIdentifier returns 0 when no such resource exists. Locale.ENGLISH
     * keeps the lowercasing independent of the device locale.
     */
    public int getUpgradeImageId(Context context) {
        if (caption == null) {
            return 0;
        }

        String resourceName = String.format("%s_icon", caption.toLowerCase(Locale.ENGLISH));
        return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
    }

    /**
     * Same lookup as the icon but for a "_desc" string resource, returning an empty string for a
     * null caption or an unknown resource.
     */
    public String getUpgradeDesc(Context context) {
        if (caption == null) {
            return "";
        }

        String resourceName = String.format("%s_desc", caption.toLowerCase(Locale.ENGLISH));
        int resourceId = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());

        if (resourceId == 0) {
            return "";
        } else {
            return context.getString(resourceId);
        }
    }

    public void increaseUpgradeLevel() {
        imaginaryLevel += 1;
    }

    public void decreaseUpgradeLevel() {
        imaginaryLevel -= 1;
    }

    public void sacrifice() {
        level = imaginaryLevel;
    }

    public void resetImaginaryStats() {
        imaginaryLevel = level;
    }

    public void applyEffect() {

        // power is 1 / (basePower·f + basePowerMultiplier·f·√level + 1), floored at 0.1, where f
        // is the altar bonus factor. For example, basePower·f = 1, basePowerMultiplier·f = 0.5 and
        // level 4 give 1 / 3 ≈ 0.333. Only the committed level is used.
        double power = Math.max(0.1, 1.0 / (basePower * Manager.getGameDefaults().getAltarBonusFactor()
                        + basePowerMultiplier * Manager.getGameDefaults().getAltarBonusFactor() * Math.sqrt(level)
                        + 1.0));

        Log.i("level", "" + level);
        Log.i("power", "" + power);

        // Adds level times the per-level percentage onto the current altar PPS instead of
        // replacing it, so every call accumulates.
        Manager.getGameState().setAltarPowerPPS(
                new People(Manager.getGameState().getAltarPowerPPS().getValue()
                        + level * Manager.getGameDefaults().getAltarPercentagePerLevel()));

        switch (kind) {
            case ENUM_ALTAR_UPGRADE_KIND_NONE:
                break;

            case ENUM_ALTAR_UPGRADE_KIND_BUILDING:
                Manager.getGameState().setAdditionalBuildingSpeedMultiplier(
                        Manager.getGameState().getAdditionalBuildingSpeedMultiplier()
                                - (Manager.getGameState().getNextBuildingSpeedMultiplier() - power));
                break;

            case ENUM_ALTAR_UPGRADE_KIND_BANK:
                // Replaces the bank value with 2 − power, so power 0.333 gives about 1.667; the
                // 0.1 floor on power keeps this at 1.9 or less.
                Manager.getGameState().setAltarPowerBankPPS(new People(
                        1.0 - power + 1.0));
                break;

            case ENUM_ALTAR_UPGRADE_KIND_CPS:

                // The same 2 − power value is scaled by the PPC bonus constant, and it replaces
                // the previous altar PPC rather than adding to it.
                double cps = (1.0 - power + 1.0) * Manager.getGameDefaults().getAltarPPCBonusK();
                Manager.getGameState().setAltarAdditionalPPC(new People(cps));

                Log.i("cps", "" + Manager.getGameState().getAltarAdditionalPPC().getValue());
                break;
        }
    }

    /**
     * The imaginary level is not stored, so an uncommitted preview is lost. A JSONException is
     * printed and the partly filled object is still returned.
     */
    public JSONObject toDictionary() {
        JSONObject result = new JSONObject();

        try {
            result.put(CDR_IDENTIFIER, identifier);
            result.put(CDR_LEVEL, level);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The copy is not a prototype, and its imaginary level starts at this object's level. Its own
     * level keeps the default 0 until a caller sets it, as newFromDictionary does.
     */
    public AltarUpgrade copy() {
        AltarUpgrade result = new AltarUpgrade();
        result.identifier = identifier;
        result.caption = caption;
        result.baseAmuletsPrice = baseAmuletsPrice;
        result.basePriceMultiplier = basePriceMultiplier;
        result.basePowerMultiplier = basePowerMultiplier;
        result.basePower = basePower;
        result.kind = kind;
        result.imaginaryLevel = level;
        return result;
    }

    /**
     * Level 0 yields 0; otherwise the result is basePower + basePowerMultiplier·√level, for
     * example 2 + 0.5·√4 = 3.
     */
    private double upgradePowerForLevel(int level) {

        if (level == 0) {
            return 0;
        }

        return basePower + basePowerMultiplier * Math.sqrt(level);
    }

    /**
     * Level 0 is free; otherwise the price is baseAmuletsPrice·e^(level·basePriceMultiplier)
     * truncated toward zero, so 100·e^(2·0.5) ≈ 271.8 becomes 271.
     */
    private int amuletsPriceForLevel(int level) {

        if (level == 0) {
            return 0;
        }

        double result = baseAmuletsPrice * Math.exp(level * basePriceMultiplier);
        return (int) result;
    }

}
