/*
 * Lists the available artifacts for the shop, leaving out the two bank artifact kinds, and swaps
 * the list for an empty view when nothing is left. Holders are tracked while they are attached to
 * the window, so peopleTotalUpdated refreshes only the visible rows. A detached holder is reset
 * and dropped from that set. updateList rebuilds the list from the game state.
 */
package com.torromex.rupee.controller.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torromex.rupee.R;
import com.torromex.rupee.controller.viewHolders.ShopArtifactViewHolder;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.game.entities.artifacts.Artifact;
import com.torromex.rupee.model.game.entities.artifacts.Artifacts;

import java.util.ArrayList;
import java.util.List;

/**
 * Класс адаптера для магазина артефактов
 */
public class ShopArtifactsRecyclerAdapter extends RecyclerView.Adapter {

    private RecyclerView recyclerView;
    /**
     * Shown in place of the list when it has no items; like recyclerView, it must not be null.
     */
    private View emptyView;

    private List<Artifact> artifacts = new ArrayList<>();
    /**
     * Holders between their attach and detach callbacks.
     */
    private List<ShopArtifactViewHolder> attachedHolders = new ArrayList<>();


    public ShopArtifactsRecyclerAdapter(RecyclerView recyclerView, View emptyView) {
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
        initArtifactsList();
        checkEmptyView();
    }

    private void initArtifactsList() {
        // Cleared first so that a rebuild does not append a second copy of every artifact.
        artifacts.clear();
        for (Artifact artifact : Manager.getGameState().getAvailableArtifacts()) {
            // Bank PPS and bank capacity artifacts are skipped; of four available artifacts with
            // one of each of these kinds, two rows remain.
            if (artifact instanceof Artifacts.ArtifactBankPPS || artifact instanceof Artifacts.ArtifactBankCapacity) {
                continue;
            }
            artifacts.add(artifact);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_shop_artifact_item, parent, false);
        return new ShopArtifactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ShopArtifactViewHolder)holder).setArtifact(artifacts.get(position));
    }

    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        attachedHolders.add(((ShopArtifactViewHolder)holder));
    }

    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        ShopArtifactViewHolder artifactViewHolder = ((ShopArtifactViewHolder)holder);
        // reset is called on every detach, before the holder leaves the tracked set.
        artifactViewHolder.reset();
        attachedHolders.remove(artifactViewHolder);
    }

    @Override
    public int getItemCount() {
        return artifacts.size();
    }

    /**
     * Only attached holders need updating, because RecyclerView rebinds the others when it reuses
     * them.
     */
    public void peopleTotalUpdated() {
        for (ShopArtifactViewHolder holder : attachedHolders) {
            holder.updateView();
        }
    }

    public void updateList() {
        this.notifyDataSetChanged();
        initArtifactsList();
        checkEmptyView();
    }

    private void checkEmptyView() {
        // Example: if every available artifact is a bank one, the count is 0 and only the empty
        // view is shown.
        if (getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }
}
