/*
 * Lists groups through GroupsAdapter, or closes the host activity when VkSocialManager or its
 * input data is missing. Both reloadGroupInfo and reload() from FragmentWithDialogInternet call
 * the adapter's reload.
 */
package com.torromex.vksociallibrary.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.adapter.GroupsAdapter;
import com.torromex.vksociallibrary.model.VkSocialManager;

public class FragmentGroups extends FragmentWithDialogInternet {
    private static final String LOG_TAG = FragmentGroups.class.getSimpleName();

    private RecyclerView recycler;

    private GroupsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_groups, container, false);
        recycler = view.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // The adapter is built only when both the manager and its input exist. Otherwise the
        // activity is finished and the view is returned without an adapter.
        if (VkSocialManager.getInstance() != null && VkSocialManager.getInstance().getVkBaseInput() != null) {
            adapter = new GroupsAdapter(this);
            recycler.setAdapter(adapter);
        }
        else
            getActivity().finish();
        return view;
    }

    public void reloadGroupInfo() {
        adapter.reload();
    }

    @Override
    public void reload() {
        adapter.reload();
    }
}
