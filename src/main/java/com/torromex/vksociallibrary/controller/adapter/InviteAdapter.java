/*
 * Feeds a RecyclerView of invite cards: positions 0 and 1 are fixed share and group cards, and
 * friends who can be invited follow from position 2. Friends are requested in pages of 30 starting
 * at countLoadedUsers, the first page from the constructor. A null at index 2 stands for an info
 * card while no friend is listed; addFriends removes it and removeCardByIndex restores it.
 * Requests carry loadGeneration so replies from before clearAll are ignored, and failures reset
 * the throttles and notify the fragment.
 */
package com.torromex.vksociallibrary.controller.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.model.callback.CallbackVkResponse;
import com.torromex.vksociallibrary.model.entity.User;
import com.torromex.vksociallibrary.model.helper.VkRequestHelper;
import com.torromex.vksociallibrary.view.card.CardInviteFriend;
import com.torromex.vksociallibrary.view.fragment.FragmentInvite;
import com.vk.sdk.api.VKError;

import java.util.ArrayList;
import java.util.List;

public class InviteAdapter extends RecyclerView.Adapter<CardInviteFriend> {

    private static final String LOG_TAG = InviteAdapter.class.getSimpleName();

    private FragmentInvite fragmentInvite;
    private List<User> friends = new ArrayList<>();

    private boolean isLoadingFriendsForInvite;
    private int countLoadedUsers;
    private int loadGeneration;

    private long lastTimeLoadNewFriends;

    private static final int MIN_INTERVAL_LOAD_NEW_FRIENDS = 1000;
    private static final int MIN_INTERVAL_UPDATE_ALL = 5000;

    private long lastTimeUpdateAll;
    //region HANDLE LOADING
    public InviteAdapter(FragmentInvite fragmentInvite) {
        this.fragmentInvite = fragmentInvite;
        // Indices 0 and 1 reserve the share and group cards and index 2 holds the info
        // placeholder, so friend data starts at index 2.
        friends.add(0,null);
        friends.add(1,null);
        friends.add(2,null);
        loadNewIdsInviteFriends();
    }

    public void loadNewIdsInviteFriends() {
        // Calls within one second are dropped; the timestamp is set before the loading check, so a
        // call during a load still restarts the window.
        if(System.currentTimeMillis() - lastTimeLoadNewFriends < MIN_INTERVAL_LOAD_NEW_FRIENDS) {
            return;
        }
        lastTimeLoadNewFriends = System.currentTimeMillis();
        if(isLoadingFriendsForInvite) {
            return;
        }
        isLoadingFriendsForInvite = true;
        final int generation = loadGeneration;
        // Asks for 30 friends offset by the number already received, so successive calls page
        // through the list.
        VkRequestHelper.getInstance().getFriendsForInvite(30, countLoadedUsers, new CallbackVkResponse<User[]>() {
            @Override
            public void onComplete(User[] usersId) {
                if(generation != loadGeneration) return;

                isLoadingFriendsForInvite = false;
                countLoadedUsers += usersId.length;
                addFriends(usersId);

            }

            @Override
            public void onError(VKError vkError) {
                if(generation != loadGeneration) return;
                isLoadingFriendsForInvite = false;
                Log.e(LOG_TAG, "Fail loading friends for invite");
                processProblemInternet();
            }
        });
    }

    private void addFriends(User... users) {
        for(int i=0; i<users.length; i++)
            friends.add(users[i]);
        // Once a friend follows the three reserved slots, the placeholder at index 2 is removed so
        // the first friend takes position 2.
        if(getItemCount() > 3) {
            if(friends.get(2) == null)friends.remove(2);
        }
        notifyDataSetChanged();
    }
    //endregion

    public void setFragmentInvite(FragmentInvite fragmentInvite) {
        // Replaces the fragment that processProblemInternet reports to.
        this.fragmentInvite = fragmentInvite;
    }

    //region VIEW HOLDER
    @Override
    public CardInviteFriend onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_invite, parent, false);
        return new CardInviteFriend(v);
    }

    @Override
    public void onBindViewHolder(CardInviteFriend holder, int position) {
        holder.setInviteAdapter(this);
        holder.setPosition(position);
        switch (position) {
            case 0:holder.setType(CardInviteFriend.Type.SHARE);break;
            case 1:holder.setType(CardInviteFriend.Type.GROUP_GAME);break;
            case 2:
                // Position 2 is the info card only while it holds the placeholder and no friend is
                // listed; otherwise it shows the first friend.
                if(getItemCount() == 3 && friends.get(position) == null) {
                    holder.setType(CardInviteFriend.Type.INFO); break;
                } else {
                    holder.setType(CardInviteFriend.Type.USER);
                    holder.setUser(friends.get(position));
                    break;
                }
            default:holder.setType(CardInviteFriend.Type.USER);
                holder.setUser(friends.get(position));
        }
    }

    public void removeCardByIndex(int index) {
        friends.remove(index);
        // Removing the last friend leaves only the two fixed slots, e.g. size 3 drops to 2, so the
        // placeholder goes back at index 2.
        if(getItemCount() == 2)
            friends.add(2, null);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }
    //endregion

    //region UPDATE DATA
    public void clearAll() {
        friends.clear();
        friends.add(0, null);
        friends.add(1, null);
        friends.add(2, null);
        countLoadedUsers=0;
        loadGeneration++;
        isLoadingFriendsForInvite = false;
        lastTimeLoadNewFriends = 0;
        // The offset and loading state are reset first so paging restarts from zero; a reply
        // to an earlier request is ignored.
        loadNewIdsInviteFriends();
    }

    public void updateAll() {
        // Full refreshes are limited to one per five seconds.
        if(System.currentTimeMillis() - lastTimeUpdateAll < MIN_INTERVAL_UPDATE_ALL) {
            return;
        }
        lastTimeUpdateAll = System.currentTimeMillis();
        clearAll();
        notifyDataSetChanged();
    }

    public void reloadLastItems() {
        // Rebinds the existing cards without changing the list or starting a request.
        notifyDataSetChanged();
    }
    //endregion

    public void processProblemInternet() {
        // Zeroing both timestamps lets the next load or refresh run at once.
        lastTimeLoadNewFriends = 0;
        lastTimeUpdateAll = 0;
        fragmentInvite.processProblemInternet();
    }
}
