/*
 * Lists in-game friends under a single header row and reports a tapped friend to an optional
 * Listener. The constructor attaches the adapter and starts updateInGameFriends. The list stays
 * empty, header included, until the manager's callback succeeds and the friends are read from the
 * meta state. The header's holder is kept when bound, so a later successful update can rewrite its
 * text in place. The onUpdate flag lets only one refresh run at a time.
 */
package com.torromex.rupee.controller.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torromex.rupee.R;
import com.torromex.rupee.controller.viewHolders.BordelloFriendViewHolder;
import com.torromex.rupee.model.Block;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.social.Friend;

import java.util.List;

public class BordelloRecyclerAdapter extends RecyclerView.Adapter {
    public interface Listener {
        void onFriendSelected(Friend friend);
    }

    /**
     * View types: position 0 is the header, and every later position is a friend row.
     */
    private static final int ENUM_ITEM_TYPE_TITLE = 0;
    private static final int ENUM_ITEM_TYPE_ELEMENT = 1;

    private static final int TITLE_ITEMS_COUNT = 1;

    private Listener listener;

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private RecyclerView recyclerView;

    private List<Friend> ingameFriends;
    private TitleViewHolder titleViewHolder;
    /**
     * True from the start of updateInGameFriends until its callback runs, and blocks overlapping
     * refreshes.
     */
    private boolean onUpdate = false;

    /**
     * Shared by every friend-row holder. It forwards the holder's player to the outer listener
     * only when both are present.
     */
    private BordelloFriendViewHolder.Listener bordelloItemsListener = new BordelloFriendViewHolder.Listener() {
        @Override
        public void onStatsViewHolderClick(BordelloFriendViewHolder viewHolder) {
            if(listener != null && viewHolder != null) {
                listener.onFriendSelected(viewHolder.getPlayer());
            }
        }
    };

    private class TitleViewHolder extends RecyclerView.ViewHolder {

        TextView headerTextView;
        TextView messageTextView;

        TitleViewHolder(View itemView) {
            super(itemView);
            headerTextView = itemView.findViewById(R.id.bordello_title_item_header);
            messageTextView = itemView.findViewById(R.id.bordello_title_item_message);
        }
    }

    public BordelloRecyclerAdapter(RecyclerView recyclerView)
    {
        this.recyclerView = recyclerView;
        this.recyclerView.setAdapter(this);

        updateInGameFriends(null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ENUM_ITEM_TYPE_TITLE:
                return new TitleViewHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.layout_bordello_title_item,
                                        parent,
                                        false));
            case ENUM_ITEM_TYPE_ELEMENT:
                BordelloFriendViewHolder viewHolder = new BordelloFriendViewHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.layout_bordello_friend_item,
                                        parent,
                                        false));
                viewHolder.setListener(bordelloItemsListener);

                return viewHolder;
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        switch (itemType) {
            case ENUM_ITEM_TYPE_TITLE:
                // Kept so that updateInGameFriends can refresh the header without rebinding it.
                titleViewHolder = (TitleViewHolder) holder;
                updateTitle(titleViewHolder);
                break;
            case ENUM_ITEM_TYPE_ELEMENT:
                BordelloFriendViewHolder viewHolder = (BordelloFriendViewHolder) holder;
                // The friend index is the position minus the one header row, so position 1 is the
                // first friend.
                Friend friend = ingameFriends.get(position - TITLE_ITEMS_COUNT);
                // Flags the row whose game id equals the current player's id.
                boolean isMe = friend.getGameId().equals(Manager.getGeneralState().getPlayerId());
                viewHolder.setFriend(friend, isMe, position - TITLE_ITEMS_COUNT);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Null before the first successful update, which gives zero rows, so not even the header
        // shows. After that the count is one more than the number of friends.
        return ingameFriends == null ? 0 : ingameFriends.size() + TITLE_ITEMS_COUNT;
    }

    public void updateInGameFriends(final Block<Void> block) {
        // A call made while a refresh is running fails its block at once with a plain Exception
        // and starts nothing.
        if(onUpdate) {
            if (block != null) {
                block.onFail(new Exception());
            }
            return;
        }

        onUpdate = true;
        String networkName = Manager.getGeneralState().getCurrentNetwork();
        Manager.getMetaManager().updateIngamePlayers(networkName, new Block<Void>() {
            @Override
            public void onSuccess(Void response) {
                ingameFriends = Manager.getMetaState().getIngameBordelloFriends();
                onUpdate = false;

                // Returns without effect if the header has not been bound yet.
                updateTitle(titleViewHolder);

                notifyDataSetChanged();
                if(block != null) {
                    block.onSuccess(null);
                }
            }

            @Override
            public void onFail(Exception exception) {
                onUpdate = false;
                if(block != null) {
                    block.onFail(exception);
                }
            }
        });
    }

    private void updateTitle(TitleViewHolder titleViewHolder) {
        // Null until the header row has been bound at least once.
        if(titleViewHolder == null) return;

        String headerText;
        // The header shows one less than the list size: 3 entries give the count 2 with its
        // matching plural word. With 0 or 1 entry the no-friends title is used instead.
        if(ingameFriends != null && ingameFriends.size() >= 2) {
            String morpheme = recyclerView.getResources()
                    .getQuantityString(R.plurals.counted_title_friends,
                            ingameFriends.size() - 1);
            headerText = recyclerView.getContext().getString(R.string.friends_title,
                    ingameFriends.size() - 1,
                    morpheme);
        } else {
            headerText = recyclerView.getContext().getString(R.string.friends_no_ingame_title);
        }

        titleViewHolder.headerTextView.setText(headerText);

        // The message line is set to the same string whatever the list holds.
        titleViewHolder.messageTextView.setText(R.string.friends_no_ingame_desc);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < TITLE_ITEMS_COUNT) return ENUM_ITEM_TYPE_TITLE;
        else return ENUM_ITEM_TYPE_ELEMENT;
    }
}
