/*
 * Lists sacrificed cities in a vertical RecyclerView. When a city is tapped, it opens
 * SacrificeCityActivity and passes the city's "file_name" value as an intent extra. The views and
 * adapter are built in onCreateView, and the header text is set each time the fragment starts.
 */
package com.torromex.rupee.controller.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torromex.rupee.R;
import com.torromex.rupee.controller.adapters.SacrificeCitiesRecyclerAdapter;
import com.torromex.rupee.controller.core.SacrificeCityActivity;

import org.json.JSONObject;

public class SacrificeCitiesFragment extends BaseFragment {

    //layout element
    private TextView headerTextView;
    private RecyclerView recyclerView;

    //recycler adapter
    private SacrificeCitiesRecyclerAdapter adapter;

    /**
     * Receives city taps from the adapter. A null city is ignored; otherwise the "file_name"
     * string is read from the JSON and handed to the next activity.
     */
    private SacrificeCitiesRecyclerAdapter.AdapterListener adapterListener = new SacrificeCitiesRecyclerAdapter.AdapterListener() {
        @Override
        public void onCitySelected(JSONObject city) {
            if (city == null) return;

            String cityFileName = city.optString("file_name");
            if (cityFileName == null) return;

            Intent intent = new Intent(getActivity(), SacrificeCityActivity.class);
            // The name travels under the key "extra_sacrificed_name", so whatever reads the extra
            // must use the same key.
            intent.putExtra("extra_sacrificed_name", cityFileName);

            // The activity is started through the host activity, so the fragment must still be
            // attached when the tap arrives.
            getActivity().startActivity(intent);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_titan_top, container, false);

        headerTextView = (TextView) root.findViewById(R.id.layout_shop_header_text);

        recyclerView = (RecyclerView) root.findViewById(R.id.titan_top_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter is built around the RecyclerView and gets the listener straight after, so
        // city taps reach adapterListener.
        adapter = new SacrificeCitiesRecyclerAdapter(recyclerView);

        adapter.setListener(adapterListener);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The header is set in onStart rather than onCreateView, so it is reapplied whenever the
        // fragment becomes visible again.
        headerTextView.setText(R.string.altar_list_title_museum);
    }
}
