/*
 * Runs the sacrifice step over a SacrificeState. A preview count of imaginary amulets is kept as
 * the banked amulets plus those earned from total building levels. sacrifice commits the altar
 * upgrades, raises the counters, banks the previewed amulets and stores the current city. Each
 * stored city gets a summary in the state's list and its full contents in a numbered file, which
 * restoreSacrificedCity reads back into a City.
 */
package com.torromex.rupee.model.game.sacrifice;

import com.torromex.rupee.Common;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.game.AltarUpgrade;
import com.torromex.rupee.model.game.entities.city.Building;
import com.torromex.rupee.model.game.entities.city.City;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SacrificeManager {

    public static final String SC_AMULETS_OVERALL = "amulets_overall";
    public static final String SC_BOUGHT_ARTIFACTS = "bought_artifacts";
    public static final String SC_IDENTIFIER = "identifier";
    public static final String SC_PPS = "pps";
    public static final String SC_SAVE_DATE = "save_date";
    public static final String SC_BEST_BUILDING = "best_building";
    public static final String SC_TOTAL_BUILDINGS = "buildings_total";
    public static final String SC_FILE_NAME = "file_name";

    private static final String SACRIFICED_CITY_PREFIX = "sacrificed_city_";

    private SacrificeState state;

    public SacrificeState getState() {
        return state;
    }

    /**
     * A null state is replaced with a fresh one. The preview is computed at once because
     * SacrificeState does not save imaginaryAmulets.
     */
    public SacrificeManager(SacrificeState state) {
        this.state = state != null ? state : new SacrificeState();
        this.resetImaginaryAmulets();
    }

    /**
     * Adjusts only the preview count, and value may be negative; nothing is banked until
     * sacrifice.
     */
    public void changeImaginaryAmulets(int value) {
        this.state.setImaginaryAmulets(this.state.getImaginaryAmulets() + value);
    }

    /**
     * Preview of the amulets held after sacrificing now: those banked plus those the buildings
     * would give. Pending altar upgrade levels are dropped with it.
     */
    public void resetImaginaryAmulets() {
        for (AltarUpgrade upgrade: this.state.getAltarUpgrades()) {
            upgrade.resetImaginaryStats();
        }
        int amulets = this.state.getAmulets() + this.amuletsFromBuildings();
        this.state.setImaginaryAmulets(amulets);
        Common.sendIntent("amulets_updated");
    }

    /**
     * Sums all building levels, divides by the per-amulet threshold from game defaults and
     * truncates: 25 levels at 10 per amulet gives 2. The result is raised to at least 1, so a city
     * with no levels still yields one amulet.
     */
    public int amuletsFromBuildings() {
        int buildingsLevelSum = 0;
        for(Building building : Manager.getGameState().getBuildings())
            buildingsLevelSum += building.getLevel();
        int amulets = (int) ((double) buildingsLevelSum / Manager.getGameDefaults().getAltarBuildingsForAmulet());
        if (amulets < 1) amulets = 1;
        return amulets;
    }

    /**
     * Order matters here. Upgrades commit first, then the counter rises so storeSacrificedCity
     * names the file with the new count. amuletsOverall grows by the building amulets plus those
     * banked before this call, and the bank is then set to the preview, which includes any
     * changeImaginaryAmulets adjustments.
     */
    public void sacrifice() {
        for (AltarUpgrade upgrade: this.state.getAltarUpgrades()) {
            upgrade.sacrifice();
        }
        this.state.setTotalSacrifices(this.state.getTotalSacrifices() + 1);
        this.state.setAmuletsOverall(this.state.getAmuletsOverall() + this.amuletsFromBuildings() + this.state.getAmulets());
        this.state.setAmulets(this.state.getImaginaryAmulets());

        this.storeSacrificedCity();
    }

    /**
     * The best building is the one with the highest level, and ties go to the later building
     * because of >=. The file name uses the new total, so the third sacrifice writes
     * sacrificed_city_3.
     */
    private void storeSacrificedCity() {
        City cityToStore = Manager.getGameState().getLocalCity();

        Building bestBuilding = null;
        int buildingsTotal = 0;
        for (Building building: cityToStore.getBuildings()) {
            buildingsTotal += building.getLevel();
            if (bestBuilding == null || building.getLevel() >= bestBuilding.getLevel()) {
                bestBuilding = building;
            }
        }
        String fileName = String.format("%s%d", SACRIFICED_CITY_PREFIX, this.state.getTotalSacrifices());

        try {
            JSONObject sacrificedCityDict = new JSONObject();
            sacrificedCityDict.put(SC_IDENTIFIER, this.state.getTotalSacrifices());
            sacrificedCityDict.put(SC_AMULETS_OVERALL, this.state.getAmuletsOverall());
            sacrificedCityDict.put(SC_BOUGHT_ARTIFACTS, Manager.getGameState().getBoughtArtifacts().size());
            sacrificedCityDict.put(SC_PPS, Manager.getGameState().getPeoplePerSecond().getValue());
            sacrificedCityDict.put(SC_SAVE_DATE, (new Date()).getTime());
            sacrificedCityDict.put(SC_BEST_BUILDING, bestBuilding.toDictionary());
            sacrificedCityDict.put(SC_TOTAL_BUILDINGS, buildingsTotal);
            sacrificedCityDict.put(SC_FILE_NAME, fileName);

            // Appends to the field directly because getSacrificedCities returns a copy.
            this.state.sacrificedCities.add(sacrificedCityDict);

            JSONObject data = new JSONObject();
            // Full city contents are wrapped under a "data" key before saving, while the summary
            // stays in memory in the state list.
            data.put("data", cityToStore.toDictionary());

            Manager.saveAddJsonToFile(data.toString(), fileName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the file named in the summary and passes the whole parsed wrapper object to
     * City.newFromDictionary. A JSON parse failure returns null.
     */
    public City restoreSacrificedCity(JSONObject sacrificedCityDict) {
        String fileName = sacrificedCityDict.optString(SC_FILE_NAME);
        String contentString = Manager.loadAddJsonFromFile(fileName);

        try {
            JSONObject sacrificedCityContentDict = new JSONObject(contentString);
            return City.newFromDictionary(sacrificedCityContentDict);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
