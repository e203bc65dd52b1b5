/*
 * Lists the sacrificed cities from the sacrifice state, one HistoryCityViewHolder per city. A
 * tapped city's JSON object goes to an optional AdapterListener. The list is fetched only once, in
 * the constructor, right after the adapter is attached.
 */
package com.torromex.rupee.controller.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torromex.rupee.R;
import com.torromex.rupee.controller.viewHolders.HistoryCityViewHolder;
import com.torromex.rupee.model.Manager;

import java.util.List;

import org.json.JSONObject;

public class SacrificeCitiesRecyclerAdapter extends RecyclerView.Adapter {
    public interface AdapterListener {
        void onCitySelected(JSONObject city);
    }

    private AdapterListener listener;

    public AdapterListener getListener() {
        return listener;
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Taken from the sacrifice state at construction and never reassigned. getItemCount needs it
     * to be non-null.
     */
    private List<JSONObject> sacrificedCities;

    private RecyclerView recyclerView;
    /**
     * Shared by all row holders. It passes the holder's city on only when both the listener and
     * the holder are present.
     */
    private HistoryCityViewHolder.Listener historyHoldersListener = new HistoryCityViewHolder.Listener() {
        @Override
        public void onCityViewHolderClick(HistoryCityViewHolder viewHolder) {
            if(listener != null && viewHolder != null) {
                listener.onCitySelected(viewHolder.getCity());
            }
        }
    };

    public SacrificeCitiesRecyclerAdapter(RecyclerView recyclerView)
    {
        // The RecyclerView is only given the adapter here; the recyclerView field is never
        // assigned.
        recyclerView.setAdapter(this);

        sacrificedCities = Manager.getSacrificeState().getSacrificedCities();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HistoryCityViewHolder viewHolder = new HistoryCityViewHolder(
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.layout_sacrifice_city_item,
                                parent,
                                false));
        viewHolder.setListener(historyHoldersListener);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HistoryCityViewHolder viewHolder = (HistoryCityViewHolder) holder;
        // The position indexes the city list directly, since there are no header rows.
        viewHolder.setCity(sacrificedCities.get(position));
    }

    @Override
    public int getItemCount() {
        return sacrificedCities.size();
    }
}
