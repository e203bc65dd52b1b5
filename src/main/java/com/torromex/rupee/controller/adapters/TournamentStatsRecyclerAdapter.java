/*
 * Shows the league's players in a RecyclerView as one title row at position 0 followed by one row
 * per player, so position p above 0 shows players[p - 1]. The constructor attaches the adapter to
 * the given RecyclerView and loads data at once. Loading switches between the list and the empty
 * view depending on whether any players came back. Clicks on player rows and help requests from
 * the title row go to an optional Listener, and each is dropped while no listener is set. Only the
 * newest title holder is kept, so deactivate() reaches just that one.
 */
package com.torromex.rupee.controller.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torromex.rupee.R;
import com.torromex.rupee.controller.viewHolders.TournamentStatsTitleViewHolder;
import com.torromex.rupee.controller.viewHolders.TournamentStatsViewHolder;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.social.Friend;

public class TournamentStatsRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Newest title holder created. Any older one is deactivated when it is replaced, and the
     * adapter's own deactivate() reaches only this one.
     */
    private TournamentStatsTitleViewHolder titleViewHolder;

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the owning screen: a tapped player row gives its Friend, and the title row's
     * two help requests pass through unchanged.
     */
    public interface Listener {
        void onFriendSelected(Friend friend);
        void onLeagueHelpTakeRequest();
        void onPlaceHelpTakeRequest();
    }

    private Friend[] players;
    private String playerId;
    private RecyclerView recyclerView;
    private View emptyView;
    private Listener listener;

    /**
     * Number of rows placed ahead of the players; every player index is shifted by this amount.
     */
    private static final int TITLE_ITEMS_COUNT = 1;

    private static final int ENUM_ITEM_TYPE_TITLE = 0;
    private static final int ENUM_ITEM_TYPE_ELEMENT = 1;

    /**
     * The empty view is shown first, and loadData then swaps in the list only when the league has
     * players.
     */
    public TournamentStatsRecyclerAdapter(RecyclerView recyclerView, View emptyView) {
        this.recyclerView = recyclerView;
        this.recyclerView.setAdapter(this);

        this.emptyView = emptyView;
        this.emptyView.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.GONE);

        loadData();
    }

    /**
     * Refreshes the local player's league entry before reading the list, so the local player's row
     * is current. With an empty league the list is hidden, yet getItemCount still reports 1 for
     * the title row.
     */
    public void loadData() {
        Manager.getMetaManager().updateLocalPlayerInLeague();
        players = Manager.getMetaState().getPlayersInLeague();
        playerId = Manager.getGeneralState().getPlayerId();

        if(players.length == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder resultViewHolder;
        switch (viewType) {
            case ENUM_ITEM_TYPE_TITLE:
                // A title holder is replaced rather than reused, so the previous one is
                // deactivated before the new one is inflated.
                if(titleViewHolder != null) {
                    titleViewHolder.deactivate();
                }
                titleViewHolder = new TournamentStatsTitleViewHolder(LayoutInflater.from(parent.getContext()).inflate
                        (R.layout.layout_tournament_stats_title_item, parent, false));

                titleViewHolder.setListener(titleListener);

                resultViewHolder = titleViewHolder;
                break;

            case ENUM_ITEM_TYPE_ELEMENT:
                TournamentStatsViewHolder viewHolder = new TournamentStatsViewHolder(LayoutInflater.from(parent.getContext()).inflate
                        (R.layout.layout_tournament_stats_item, parent, false));

                resultViewHolder = viewHolder;
                break;

            default:
                // An unknown view type yields null; getItemViewType only ever returns the two
                // known types.
                resultViewHolder = null;
        }

        return resultViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        switch (getItemViewType(position)) {
            case ENUM_ITEM_TYPE_TITLE:
                ((TournamentStatsTitleViewHolder)viewHolder).setLeague(Manager.getMetaState().getPlayerLeague());
                break;

            case ENUM_ITEM_TYPE_ELEMENT:
                final TournamentStatsViewHolder statsViewHolder = (TournamentStatsViewHolder) viewHolder;
                // The listener is set again on every bind because holders are recycled between
                // positions.
                statsViewHolder.setListener(tournamentStatsListener);
                // Example: at position 3 the row shows players[2] with index 2, and the flag is
                // true only when that player's game id equals the local player id.
                statsViewHolder.setFriend(players[position - 1], players[position - 1].getGameId().equals(playerId), position - 1);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Stays 0 until players is set. After that it counts the players plus the title, so 4
        // players give 5 rows.
        return players == null ? 0 : players.length + TITLE_ITEMS_COUNT;
    }

    /**
     * Deactivates only the newest title holder; player rows need no cleanup here.
     */
    public void deactivate() {
        if(titleViewHolder != null) {
            titleViewHolder.deactivate();
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Only position 0 is a title, since TITLE_ITEMS_COUNT is 1.
        if (position < TITLE_ITEMS_COUNT) {
            return ENUM_ITEM_TYPE_TITLE;
        } else {
            return ENUM_ITEM_TYPE_ELEMENT;
        }
    }

    private TournamentStatsViewHolder.Listener tournamentStatsListener = new TournamentStatsViewHolder.Listener() {
        @Override
        public void onStatsViewHolderClick(TournamentStatsViewHolder statsViewHolder) {
            // A click with no listener or no holder is ignored instead of raising an exception.
            if (listener == null || statsViewHolder == null) {
                return;
            }
            listener.onFriendSelected(statsViewHolder.getPlayer());
        }
    };

    private TournamentStatsTitleViewHolder.TournamentStatsTitleViewHolderListener titleListener = new TournamentStatsTitleViewHolder.TournamentStatsTitleViewHolderListener() {
        @Override
        public void onLeagueHelpTakeRequest() {
            if (listener == null) {
                return;
            }
            listener.onLeagueHelpTakeRequest();
        }

        @Override
        public void onPlaceHelpTakeRequest() {
            if (listener == null) {
                return;
            }
            listener.onPlaceHelpTakeRequest();
        }
    };
}
