/*
 * Feeds a RecyclerView with profiles of friends who use the app, loaded in three chained steps:
 * the current user's id, from the manager or a request, then the ids of friends in the app, then
 * pages of up to 30 profiles. Each step's callback starts the next, and isLoadingFriends stays
 * true from the start of a chain until a page arrives or a step fails. Every request captures
 * loadGeneration, so replies from before a clearAll are dropped. A null at index 0 shows an info
 * card until the first page replaces it, and failures reset the throttles and reach the fragment.
 */
package com.torromex.vksociallibrary.controller.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.model.callback.CallbackVkResponse;
import com.torromex.vksociallibrary.model.entity.User;
import com.torromex.vksociallibrary.model.helper.VkRequestHelper;
import com.torromex.vksociallibrary.view.card.CardFriendInApp;
import com.torromex.vksociallibrary.view.fragment.FragmentFriendsInApp;
import com.vk.sdk.api.VKError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FriendsInAppAdapter extends RecyclerView.Adapter<CardFriendInApp> {

    private static final String LOG_TAG = FriendsInAppAdapter.class.getSimpleName();
    private FragmentFriendsInApp fragmentFriendsInApp;
    private List<User> friendsInApp = new ArrayList<>();

    /**
     * Ids whose profiles are loaded; beginLoad puts the current user's id at index 0 before the
     * friend ids, so the first page includes the current user.
     */
    private List<Long> friendsIdInApp = new ArrayList<>();
    /**
     * Offset into friendsIdInApp of the next page to request; it advances by the number of users
     * actually returned.
     */
    private int countLoadedUsers;
    private static final int MIN_INTERVAL_LOAD_NEW_FRIENDS = 1000;
    private static final int MIN_INTERVAL_UPDATE_ALL = 60000;

    private long lastTimeLoadNewFriendsInApp;

    private long lastTimeUpdateAll;
    private boolean isLoadingFriends;
    /**
     * Incremented by clearAll; each callback compares it with the value captured when its request
     * was sent.
     */
    private int loadGeneration;

    //region HANDLE LOADING
    public FriendsInAppAdapter(FragmentFriendsInApp fragmentFriendsInApp) {
        this.fragmentFriendsInApp = fragmentFriendsInApp;
    }

    public void beginLoad() {
        // Calls within one second of the previous call are dropped; the timestamp is set before
        // the loading check, so a call made while loading still restarts the one-second window.
        if(System.currentTimeMillis() - lastTimeLoadNewFriendsInApp < MIN_INTERVAL_LOAD_NEW_FRIENDS) {
            return;
        }
        lastTimeLoadNewFriendsInApp = System.currentTimeMillis();
        if(isLoadingFriends) {
            return;
        }
        isLoadingFriends = true;
        // An empty id list means the chain has not passed its first step, so it starts from the
        // current user's id; otherwise the ids are known and only the next page is needed.
        if (friendsIdInApp.isEmpty()) {
            if(VkSocialManager.getInstance().getCurrentUser() != null) {
                friendsIdInApp.add(VkSocialManager.getInstance().getCurrentUser().getId());

                loadIdsFriendsInApp();
            } else {
                final int generation = loadGeneration;
                VkRequestHelper.getInstance().getCurrentUser(new CallbackVkResponse<User>() {
                    @Override
                    public void onComplete(User user) {
                        // A stale reply leaves isLoadingFriends alone, since clearAll has already
                        // reset it for the newer chain.
                        if (generation != loadGeneration) {
                            return;
                        }
                        VkSocialManager.getInstance().setCurrentUser(user);
                        friendsIdInApp.add(user.getId());
                        loadIdsFriendsInApp();
                    }

                    @Override
                    public void onError(VKError vkError) {
                        if (generation != loadGeneration) {
                            return;
                        }
                        isLoadingFriends = false;
                        Log.e(LOG_TAG, "Fail load currentUser");
                        processProblemInternet();
                    }
                });
            }
        } else {
            loadFriendsInApp();
        }
    }

    private void loadIdsFriendsInApp() {
        final int generation = loadGeneration;
        VkRequestHelper.getInstance().getFriendsInApp(new CallbackVkResponse<Long[]>() {
            @Override
            public void onComplete(Long[] friendsIdInApp) {
                if (generation != loadGeneration) {
                    return;
                }

                // The reported count covers only the friend ids returned, not the current user's
                // own id.
                VkSocialManager.getInstance().sendFragmentEvent(FragmentEvents.COUNT_FRIEND_IN_APP.setObjects(Long.valueOf(friendsIdInApp.length), false));
                for(int i=0; i< friendsIdInApp.length; i++) {
                    // The parameter shadows the field, so the outer instance is named explicitly
                    // to append to the stored id list.
                    FriendsInAppAdapter.this.friendsIdInApp.add(friendsIdInApp[i]);
                }
                loadFriendsInApp();
            }

            @Override
            public void onError(VKError vkError) {
                if (generation != loadGeneration) {
                    return;
                }
                isLoadingFriends = false;
                Log.e(LOG_TAG, "fail load usersIdInApp");
                processProblemInternet();
            }
        });
    }

    private void loadFriendsInApp() {
        final int generation = loadGeneration;
        Long[] ids = new Long[friendsIdInApp.size()];
        friendsIdInApp.toArray(ids);
        // Takes up to 30 ids starting at countLoadedUsers; Arrays.copyOfRange fills slots past the
        // end of the list with null, e.g. with 45 ids and countLoadedUsers 30 the slots for
        // indices 45 to 59 are null.
        Long[] idsForLoad = Arrays.copyOfRange(ids, countLoadedUsers, countLoadedUsers + 30);
        VkRequestHelper.getInstance().getUsers(
                idsForLoad, new CallbackVkResponse<User[]>() {
            @Override
            public void onComplete(User[] users) {
                if (generation != loadGeneration) {
                    return;
                }
                // Clearing the flag only after a page arrives lets the next beginLoad request the
                // following page.
                countLoadedUsers += users.length;
                isLoadingFriends = false;
                addFriends(users);
            }

            @Override
            public void onError(VKError vkError) {
                if (generation != loadGeneration) {
                    return;
                }
                isLoadingFriends = false;
                Log.e(LOG_TAG, "fail load users");
                processProblemInternet();
            }
        });
    }

    private void addFriends(User... users) {
        for(int i=0; i<users.length; i++)
            friendsInApp.add(users[i]);
        // Drops the null placeholder left by clearAll once real users have been appended; the size
        // check keeps get(0) off an empty list.
        if(getItemCount() != 0 && friendsInApp.get(0) == null) {
            friendsInApp.remove(0);
        }
        notifyDataSetChanged();
    }
    //endregion

    //region VIEW HOLDER
    @Override
    public CardFriendInApp onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_friend_in_app, parent, false);
        return new CardFriendInApp(v);
    }

    @Override
    public void onBindViewHolder(CardFriendInApp holder, int position) {
        // The null placeholder at index 0 is drawn as an info card while nothing has loaded.
        if(position == 0 && friendsInApp.get(position) == null) {
            holder.setType(CardFriendInApp.Type.INFO);
        }
        else {
            holder.setType(CardFriendInApp.Type.USER);
            holder.setUser(friendsInApp.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return friendsInApp.size();
    }
    //endregion

    //region UPDATE DATA
    public void clearAll() {
        friendsIdInApp.clear();
        friendsInApp.clear();
        // Placeholder so the list shows an info card until the first page arrives.
        friendsInApp.add(0, null);
        countLoadedUsers=0;
        // Replies to requests sent before this point are ignored.
        loadGeneration++;
        isLoadingFriends = false;
        // Zeroing the timestamp lets the beginLoad below pass its one-second throttle.
        lastTimeLoadNewFriendsInApp = 0;
        beginLoad();
    }

    public void updateAll() {
        // Full refreshes are limited to one per minute; reload applies no such limit.
        if(System.currentTimeMillis() - lastTimeUpdateAll < MIN_INTERVAL_UPDATE_ALL) {
            return;
        }
        lastTimeUpdateAll = System.currentTimeMillis();
        clearAll();
        notifyDataSetChanged();
    }

    public void reload() {
        clearAll();
        notifyDataSetChanged();
    }
    //endregion

    public void processProblemInternet() {
        // Zeroing both timestamps lets the next beginLoad or updateAll run at once instead of
        // waiting out its interval.
        lastTimeUpdateAll = 0;
        lastTimeLoadNewFriendsInApp = 0;
        fragmentFriendsInApp.processProblemInternet();
    }
}
