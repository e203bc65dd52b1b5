/*
 * Runs the artifact shop page: a list of artifacts with an empty-state view, plus a general info
 * panel for the local city. While the fragment is started, the panel updates and two broadcast
 * actions are received. A change in people total is forwarded to the adapter, and a change in
 * available artifacts makes the adapter rebuild its list. onStop undoes both the panel updates and
 * the subscriptions.
 */
package com.torromex.rupee.controller.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.controller.adapters.ShopArtifactsRecyclerAdapter;
import com.torromex.rupee.controller.viewControllers.CityGeneralInfo;
import com.torromex.rupee.model.Manager;

public class ShopArtifactsFragment extends BaseShopFragment {

    //layout elements
    private RecyclerView recyclerView;
    private CityGeneralInfo generalInfo;

    //adapter
    private ShopArtifactsRecyclerAdapter adapter;

    @Override
    public int getShopKind() {
        return 2;
    }

    /**
     * The switch runs on the intent's action string; actions other than the two handled here pass
     * through and are ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ui_people_total_updated":{
                    adapter.peopleTotalUpdated();
                    break;
                }
                case "ui_available_artifacts_changed":{
                    adapter.updateList();
                    break;
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_shop_artifact, container, false);

        recyclerView = (RecyclerView) root.findViewById(R.id.fragment_shop_artifact_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        generalInfo = (CityGeneralInfo) root.findViewById(R.id.city_general_info);

        // The adapter is given the empty-state view together with the list it fills.
        adapter = new ShopArtifactsRecyclerAdapter(recyclerView, root.findViewById(R.id.fragment_shop_artifact_empty_view));
        recyclerView.setAdapter(adapter);


        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The local city is assigned on every start, before updates resume, so the panel always
        // reflects the current city.
        generalInfo.setCity(Manager.getGameState().getLocalCity());
        generalInfo.resumeUpdates();

        // Both actions share one receiver. The subscriptions are paired with the unsubscribe in
        // onStop, so broadcasts arrive only while the fragment is started.
        Common.subscribeToIntent("ui_available_artifacts_changed", broadcastReceiver);
        Common.subscribeToIntent("ui_people_total_updated", broadcastReceiver);
    }

    @Override
    public void onStop() {
        // generalInfo is assigned only in onCreateView, so this check avoids stopping a panel that
        // was never bound.
        if(generalInfo != null){
            generalInfo.stopUpdates();
        }

        Common.unsubcribeFromIntent(broadcastReceiver);

        // The superclass onStop runs last, after updates stop and the receiver is removed.
        super.onStop();
    }
}
