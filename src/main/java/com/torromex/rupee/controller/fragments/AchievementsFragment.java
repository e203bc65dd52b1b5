/*
 * Shows the achievements list in a RecyclerView with an empty-state view and keeps it current.
 * onResume subscribes to the "get_achievements" local broadcast and reloads at once, and onPause
 * unregisters, so broadcasts cause a reload only while the fragment is resumed. Both paths go
 * through updateAchievements, which refills the adapter's data and then redraws every row. The
 * adapter is made in onCreateView, so onResume and the receiver depend on the view having been
 * created first.
 */
package com.torromex.rupee.controller.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.controller.adapters.AchievementsRecyclerAdapter;

/**
 * Achievements list, active ones first. It is reloaded on resume and on each new achievement
 * while resumed.
 */
public class AchievementsFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private View emptyView;
    private AchievementsRecyclerAdapter adapter;

    /**
     * Kept in a field so the instance subscribed in onResume is the same one unregistered in
     * onPause; a null intent or any other action is ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            if ("get_achievements".equals(intent.getAction())) {
                updateAchievements();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_achievements, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_achievements_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        emptyView = view.findViewById(R.id.fragment_achievements_empty_view);
        // The adapter sets itself on the list and loads the data.
        adapter = new AchievementsRecyclerAdapter(recyclerView, emptyView);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Common.subscribeToIntent("get_achievements", broadcastReceiver);
        // Reloads once on each resume, because broadcasts sent while paused were not received.
        updateAchievements();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    private void updateAchievements() {
        adapter.loadData();
        // loadData only refills the lists, so the rows are redrawn here.
        adapter.notifyDataSetChanged();
    }
}
