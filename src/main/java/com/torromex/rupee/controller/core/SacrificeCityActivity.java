/*
 * Shows a previously sacrificed city with the info panel's menu button hidden. The city is picked
 * by the name passed in the launching intent and matched against the stored sacrificed cities. The
 * activity finishes without showing anything if the name is missing, no stored entry matches it,
 * or the city cannot be restored. Otherwise the restored City is given to both the city view and
 * the info panel.
 */
package com.torromex.rupee.controller.core;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.torromex.rupee.R;
import com.torromex.rupee.controller.viewControllers.CityInfoViewController;
import com.torromex.rupee.controller.viewControllers.CityViewController;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.game.entities.city.City;

import java.util.List;

import org.json.JSONObject;

public class SacrificeCityActivity extends ClickerCoreActivity {

    public static final String EXTRA_SACRIFICED_CITY_NAME = "extra_sacrificed_name";

    private CityInfoViewController cityInfoViewController;
    private CityViewController cityViewController;

    @Override
    protected void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_sacrifice);
        // The controllers are looked up before any early finish, so they are already assigned if
        // onDestroy runs after one.
        cityInfoViewController = (CityInfoViewController) findViewById(R.id.city_info_panel);
        cityViewController = (CityViewController) findViewById(R.id.layout_city_controller);
        cityInfoViewController.setMenuButtonVisibility(View.GONE);

        final String sacrificedName = getIntent().getStringExtra(EXTRA_SACRIFICED_CITY_NAME);
        if (sacrificedName == null) {
            finish();
            return;
        }
        List<JSONObject> sacrificedCities = Manager.getSacrificeState().getSacrificedCities();
        JSONObject sacrificedCityJson = null;
        // Null entries are skipped, and the first entry whose file_name equals the name wins.
        // optString yields an empty string when file_name is absent, so equals never sees null.
        for (JSONObject sacrificedCity : sacrificedCities) {
            if (sacrificedCity == null) continue;
            String sacrificedFileName = sacrificedCity.optString("file_name");
            if (sacrificedFileName.equals(sacrificedName)) {
                sacrificedCityJson = sacrificedCity;
                break;
            }
        }

        if (sacrificedCityJson == null) {
            finish();
            return;
        }

        // A matching entry can still fail to restore, which also closes the activity.
        final City city = Manager.getSacrificeManager().restoreSacrificedCity(sacrificedCityJson);
        if (city == null) {
            finish();
            return;
        }
        cityViewController.setCity(city);
        cityInfoViewController.setCity(city);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the city view release what it holds once the activity is gone.
        cityViewController.onDestroy();
    }
}
