package com.torromex.vksociallibrary.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.model.VkBaseInput;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.view.card.CardGroup;
import com.torromex.vksociallibrary.view.fragment.FragmentGroups;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of FragmentGroups: the game group first, then the other groups of the base input.
 */
public class GroupsAdapter extends RecyclerView.Adapter<CardGroup> {

    private FragmentGroups fragmentGroups;
    private List<Long> items = new ArrayList<>();

    public GroupsAdapter(FragmentGroups fragmentGroups) {
        this.fragmentGroups = fragmentGroups;
        VkBaseInput vkBaseInput = VkSocialManager.getInstance().getVkBaseInput();
        items.add(vkBaseInput.getIdGameGroup());
        if (vkBaseInput.getOtherGroups() != null) {
            for (long id : vkBaseInput.getOtherGroups()) {
                items.add(id);
            }
        }
    }

    @Override
    public CardGroup onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_group, parent, false);
        return new CardGroup(v);
    }

    @Override
    public void onBindViewHolder(CardGroup holder, int position) {
        // The adapter must be set first: the load started by setGroupId reports errors to it.
        holder.setGroupsAdapter(this);
        holder.setGroupId(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Binds every row again, so each group is requested anew.
     */
    public void reload() {
        notifyDataSetChanged();
    }

    public void processProblemInternet() {
        fragmentGroups.processProblemInternet();
    }
}
