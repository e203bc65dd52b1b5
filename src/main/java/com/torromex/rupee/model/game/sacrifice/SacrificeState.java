/*
 * Holds sacrifice progress: counters, banked and overall amulets, the availability flag, altar
 * upgrades and summaries of sacrificed cities. initWithCoder and encodeWithCoder convert this to
 * and from JSON, while backupState and restoreFromBackup keep an in-memory map snapshot.
 * imaginaryAmulets appears in neither form; SacrificeManager recomputes it. The constructor seeds
 * the upgrades from the entity manager, so that manager must be loaded before any state is
 * created.
 */
package com.torromex.rupee.model.game.sacrifice;

import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.game.AltarUpgrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SacrificeState {

    public static final String CDR_TOTAL_SACRIFICES = "total_sacrifices";
    public static final String CDR_AMULETS = "amulets";
    public static final String CDR_AVAILABLE = "sacrifice_available";
    public static final String CDR_AMULETS_OVERALL = "amulets_overall";
    public static final String CDR_UPGRADES = "upgrades";
    public static final String CDR_SACRIFICED_CITIES = "sacrificed_cities";

    private int totalSacrifices;
    private int amulets;
    private int amuletsOverall;
    private boolean sacrificeAvailable;
    private int imaginaryAmulets;
    private List<AltarUpgrade> altarUpgrades = new ArrayList<>();
    /**
     * Package-visible so SacrificeManager can append summaries; the public getter returns a copy.
     */
    List<JSONObject> sacrificedCities = new ArrayList<>();

    /**
     * Returns false only for a null dict. Sacrificed city summaries are appended to the existing
     * list rather than replacing it.
     */
    public boolean initWithCoder(JSONObject dict) {
        if (dict == null) return false;

        totalSacrifices = dict.optInt(CDR_TOTAL_SACRIFICES);
        amulets = dict.optInt(CDR_AMULETS);
        this.sacrificeAvailable = dict.optBoolean(CDR_AVAILABLE);
        this.amuletsOverall = dict.optInt(CDR_AMULETS_OVERALL);

        JSONArray sacrificedCitiesArray = dict.optJSONArray(CDR_SACRIFICED_CITIES);
        for(int i = 0; i < sacrificedCitiesArray.length(); ++i)
            this.sacrificedCities.add(sacrificedCitiesArray.optJSONObject(i));

        // Loaded upgrades come first. Any upgrade from the constructor's defaults whose identifier
        // is not among them is then appended, so a save lacking an upgrade still gets the default
        // copy. Entries that are not objects, or that newFromDictionary rejects, are skipped. The
        // list is replaced only when the merged result is non-empty.
        JSONArray upgradesArray = dict.optJSONArray(CDR_UPGRADES);
        List<AltarUpgrade> loadedAltarUpgrades = new ArrayList<>();
        for(int i = 0; i < upgradesArray.length(); ++i) {
            JSONObject upgradeDict = upgradesArray.optJSONObject(i);
            if(upgradeDict == null) continue;
            AltarUpgrade ua = AltarUpgrade.newFromDictionary(upgradeDict);
            if(ua == null) continue;
            loadedAltarUpgrades.add(ua);
        }
        for(AltarUpgrade ua : this.altarUpgrades) {
            int uid = ua.getIdentifier();
            boolean found = false;
            for(AltarUpgrade upgrade : loadedAltarUpgrades) {
                if(uid == upgrade.getIdentifier()) {
                    found = true;
                    break;
                }
            }
            if(!found)
                loadedAltarUpgrades.add(ua);
        }
        if(loadedAltarUpgrades.size() > 0)
            this.altarUpgrades = loadedAltarUpgrades;

        return true;
    }

    /**
     * Writes into the caller's dict rather than returning a new one. On a JSON error the trace is
     * printed and the dict may be left partly filled.
     */
    public void encodeWithCoder(JSONObject dict) {
        try {
            dict.put(CDR_TOTAL_SACRIFICES, this.totalSacrifices);
            dict.put(CDR_AMULETS, this.amulets);
            dict.put(CDR_AVAILABLE, this.sacrificeAvailable);
            dict.put(CDR_AMULETS_OVERALL, this.amuletsOverall);

            JSONArray sacrificedCitiesArray = new JSONArray();
            for(int i = 0; i < this.sacrificedCities.size(); ++i)
                sacrificedCitiesArray.put(this.sacrificedCities.get(i));
            dict.put(CDR_SACRIFICED_CITIES, sacrificedCitiesArray);

            JSONArray upgradesArray = new JSONArray();
            for(AltarUpgrade altarUpgrade : this.altarUpgrades)
                upgradesArray.put(altarUpgrade.toDictionary());
            dict.put(CDR_UPGRADES, upgradesArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The snapshot holds the state's own list objects, not copies, along with the counters; the
     * availability flag and imaginaryAmulets are not included.
     */
    public Map<String, Object> backupState() {
        Map<String, Object> backup = new HashMap<>();
        backup.put(CDR_AMULETS, this.amulets);
        backup.put(CDR_UPGRADES, this.altarUpgrades);
        backup.put(CDR_TOTAL_SACRIFICES, this.totalSacrifices);
        backup.put(CDR_AMULETS_OVERALL, this.amuletsOverall);
        backup.put(CDR_SACRIFICED_CITIES, this.sacrificedCities);
        return backup;
    }

    /**
     * Expects a map shaped like the one from backupState. A missing counter key throws
     * NullPointerException when it is unboxed to int, and a missing list key leaves that field
     * null.
     */
    public void restoreFromBackup(Map<String, Object> backup) {
        this.amulets = (Integer) backup.get(CDR_AMULETS);
        this.altarUpgrades = (List<AltarUpgrade>) backup.get(CDR_UPGRADES);
        this.totalSacrifices = (Integer) backup.get(CDR_TOTAL_SACRIFICES);
        this.amuletsOverall = (Integer) backup.get(CDR_AMULETS_OVERALL);
        this.sacrificedCities = (List<JSONObject>) backup.get(CDR_SACRIFICED_CITIES);
    }

    /**
     * Starts with a copy() of every altar upgrade the entity manager knows and with no sacrificed
     * cities.
     */
    public SacrificeState() {
        // create copies of all altar upgrades
        for (AltarUpgrade altarUpgrade: Manager.getEntityManager().getAllAltarUpgrades()) {
            this.altarUpgrades.add(altarUpgrade.copy());
        }
        this.sacrificedCities = new ArrayList<>();
    }

    public boolean isSacrificeAvailable() {
        return sacrificeAvailable;
    }

    public void setSacrificeAvailable(boolean sacrificeAvailable) {
        this.sacrificeAvailable = sacrificeAvailable;
    }

    public int getAmuletsOverall() {
        return amuletsOverall;
    }

    void setAmuletsOverall(int amuletsOverall) {
        this.amuletsOverall = amuletsOverall;
    }

    public int getTotalSacrifices() {
        return this.totalSacrifices;
    }

    /**
     * The setters are package-private, so only classes in this package such as SacrificeManager
     * can change the counters.
     */
    void setTotalSacrifices(int totalSacrifices) {
        this.totalSacrifices = totalSacrifices;
    }

    public int getAmulets() {
        return amulets;
    }

    void setAmulets(int amulets) {
        this.amulets = amulets;
    }


    public int getImaginaryAmulets() {
        return imaginaryAmulets;
    }

    void setImaginaryAmulets(int imaginaryAmulets) {
        this.imaginaryAmulets = imaginaryAmulets;
    }

    /**
     * Returns a new list, so adding or removing entries does not change the state, but the upgrade
     * objects inside are shared.
     */
    public List<AltarUpgrade> getAltarUpgrades() {
        return new ArrayList<>(altarUpgrades);
    }

    void setAltarUpgrades(List<AltarUpgrade> altarUpgrades) {
        this.altarUpgrades = altarUpgrades;
    }

    public List<JSONObject> getSacrificedCities() {
        return new ArrayList<>(sacrificedCities);
    }
}
