/*
 * Renders one saved-city history row from a JSON object. It shows the best building's name and
 * level, the counts of buildings and bought artifacts, the save date, the amulet total and a
 * people-per-second price. setCity stores the object and refreshes every view at once. Row taps
 * are passed to an optional Listener, which can read the object back through getCity.
 */
package com.torromex.rupee.controller.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.model.game.entities.city.Building;
import com.torromex.rupee.view.misc.PriceView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

import java.util.Locale;

public class HistoryCityViewHolder extends RecyclerView.ViewHolder {

    private static final String DATE_FORMAT_STRING = "dd MMM HH:mm";
    /**
     * A shared static formatter that prints day, abbreviated month and 24-hour time, in the device
     * locale current when the class loads.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT_STRING);

    private JSONObject city;

    private TextView buildingTextView;
    private TextView descTextView;
    private TextView amuletsTextView;
    private TextView dateTextView;
    private PriceView priceView;

    private HistoryCityViewHolder.Listener listener;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onCityViewHolderClick(HistoryCityViewHolder.this);
            }
        }
    };

    public HistoryCityViewHolder.Listener getListener() {
        return listener;
    }

    public void setListener(HistoryCityViewHolder.Listener listener) {
        this.listener = listener;
    }

    public JSONObject getCity() {
        return city;
    }

    /**
     * city must be non-null, because updateView reads from it straight away.
     */
    public void setCity(JSONObject city) {
        this.city = city;
        updateView();
    }

    public HistoryCityViewHolder(@NonNull View itemView) {
        super(itemView);

        itemView.setOnClickListener(onClickListener);

        buildingTextView = (TextView)itemView.findViewById(R.id.sacrifice_city_item_building);
        descTextView = (TextView)itemView.findViewById(R.id.sacrifice_city_item_description);
        priceView = (PriceView)itemView.findViewById(R.id.sacrifice_city_item_price_view);
        amuletsTextView = (TextView)itemView.findViewById(R.id.sacrifice_city_item_amulets_count_text_view);
        dateTextView = (TextView)itemView.findViewById(R.id.sacrifice_city_item_amulets_date_text_view);
    }

    private void updateView() {
        // The org.json opt methods return defaults instead of throwing on a missing key, so an
        // absent count shows as 0.
        Building building = Building.newFromDictionary(city.optJSONObject("best_building"));
        int buildingsCount = city.optInt("buildings_total");

        // The building's visual name is lowercased with English rules, so the result does not
        // depend on the device locale, and then looked up by name as a string resource at run
        // time.
        int resId = itemView.getResources().getIdentifier(
                building.getVisualName().toLowerCase(Locale.ENGLISH),
                "string",
                itemView.getContext().getPackageName()

        );

        // Produces the localized building name followed by x and the level, so level 3 ends in
        // "x3".
        String buildingName = String.format("%s x%d",
                itemView.getResources().getString(resId),
                building.getLevel());

        buildingTextView.setText(buildingName);

        int artifactsCount = city.optInt("bought_artifacts");

        // getQuantityString picks the plural form that fits the count, and the number itself is
        // written in front of it.
        String buildingsCountString = String.format("%d %s",
                buildingsCount,
                itemView.getResources().getQuantityString(R.plurals.counted_buildings, buildingsCount));

        String artifactsCountString = String.format("%d %s",
                artifactsCount,
                itemView.getResources().getQuantityString(R.plurals.counted_artifacts, artifactsCount));

        descTextView.setText(String.format("%s, %s", buildingsCountString, artifactsCountString));
        // save_date is read as epoch milliseconds, which DateFormat accepts as a Number.
        dateTextView.setText(DATE_FORMAT.format(city.optLong("save_date")));

        amuletsTextView.setText(Integer.toString(city.optInt("amulets_overall")));

        // The city's pps value is converted by Common.parsePeople into the structure that the
        // PriceView renders.
        Common.PeopleStructure peopleStructure = Common.parsePeople(city.optDouble("pps"), false);
        priceView.setPeopleStructure(peopleStructure);
    }

    /**
     * Implemented by the owner to learn which history row was tapped.
     */
    public interface Listener {
        void onCityViewHolderClick(HistoryCityViewHolder sender);
    }
}
