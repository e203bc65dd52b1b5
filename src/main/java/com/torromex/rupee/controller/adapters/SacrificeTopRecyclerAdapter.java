/*
 * Shows the titans top as a list and reports taps on a player to a listener. The constructor sets
 * itself as the adapter of the given RecyclerView and starts a request through the meta manager.
 * On success, updateLocalPlayerInTitansTop is called, the list is read from the meta state and the
 * view is refreshed. Taps travel from each row holder through one shared holder listener to the
 * outer Listener.
 */
package com.torromex.rupee.controller.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torromex.rupee.R;
import com.torromex.rupee.controller.viewHolders.TitansTopViewHolder;
import com.torromex.rupee.model.Block;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.social.Friend;

import java.util.List;

public class SacrificeTopRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Receives the tapped player; it may be null, and taps are then ignored.
     */
    private Listener listener;
    /**
     * Stays null until the first successful load, and getItemCount reports that as an empty list.
     */
    private List<Friend> titans;
    private RecyclerView recyclerView;

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public SacrificeTopRecyclerAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setAdapter(this);
        // Failures from this first load are dropped, so the list stays empty.
        reloadTitansTop(new Block<Void>() {
            @Override
            public void onSuccess(Void data) {
                loadTitansTopData();
            }

            @Override
            public void onFail(Exception exception) {
                //NOP
            }
        });
    }

    /**
     * callback may be null; on success it is told only after loadTitansTopData has already
     * refreshed the list.
     */
    public void reloadTitansTop(final Block<Void> callback){
        Manager.getMetaManager().requestTopTitansPlayers(new Block<Void>() {
            @Override
            public void onSuccess(Void data) {
                loadTitansTopData();
                if (callback != null){
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(Exception exception) {
                if (callback != null){
                    callback.onFail(exception);
                }
            }
        });
    }

    private void loadTitansTopData() {
        // Runs before the list is read, so the read sees any change this update makes.
        Manager.getMetaManager().updateLocalPlayerInTitansTop();
        titans = Manager.getMetaState().getTitansTopPlayers();
        notifyDataSetChanged();
    }

    //listeners
    private TitansTopViewHolder.Listener titansTopHoldersListener = new TitansTopViewHolder.Listener() {
        @Override
        public void onTitansTopItemClick(TitansTopViewHolder holder) {
            // A tap is forwarded only when a listener is set and the holder carries a player.
            if (listener != null && holder != null && holder.getPlayer() != null) {
                listener.onPlayerSelected(holder.getPlayer());
            }
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_titan_top_item, parent, false);
        TitansTopViewHolder holder =  new TitansTopViewHolder(view);
        // Every holder shares the one listener field, so no per-row listener objects are made.
        holder.setListener(titansTopHoldersListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TitansTopViewHolder titansTopViewHolder = (TitansTopViewHolder) holder;
        Friend friend = titans.get(position);
        // The second argument flags the local player's row, found by matching the row's game id
        // with the current player id; getGameId must not return null here.
        titansTopViewHolder.setFriend(friend,
                friend.getGameId().equals(Manager.getGeneralState().getPlayerId()),
                position);
    }

    @Override
    public int getItemCount() {
        return titans == null ? 0 : titans.size();
    }

    /**
     * Implemented by the screen that owns the list, to react to a chosen player.
     */
    public interface Listener{
        void onPlayerSelected(Friend player);
    }
}
