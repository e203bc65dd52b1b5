/*
 * Keeps the league, news, Titans top and in-game friend lists of a MetaState up to date from
 * server and social-network responses, and pays out league rewards. Network calls go through
 * Manager.getNetworkManager() with Block callbacks, and each success handler parses the JSON into
 * Friend or News objects and writes them back into the shared state. Every caller-supplied
 * callback is null-checked before use. League placement drives rewards: the player's 1-based
 * position and league number select entries from the game defaults, and the take methods move
 * those amounts into the game economy. Friend lists are re-sorted whenever the local player's
 * entry is replaced with a fresh snapshot.
 */
package com.torromex.rupee.model.game;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.controller.NotificatorViewController;
import com.torromex.rupee.controller.core.ClickerCoreApplication;
import com.torromex.rupee.model.Block;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.People;
import com.torromex.rupee.model.game.entities.city.Building;
import com.torromex.rupee.model.game.entities.news.LeagueNews;
import com.torromex.rupee.model.game.entities.news.News;
import com.torromex.rupee.model.game.entities.news.SimpleTextNews;
import com.torromex.rupee.model.social.Friend;
import com.torromex.rupee.model.socialCore.ObjectCallback;
import com.torromex.rupee.model.socialCore.SocialCore;
import com.torromex.rupee.model.socialCore.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no data of its own; every read and write goes to the MetaState passed in, so other holders
 * of that state see each change at once.
 */
public class MetaManager {

    private static final String TAG = MetaManager.class.getSimpleName();

    private MetaState state;

    public MetaManager(MetaState state) {
        this.state = state;
    }

    /**
     * Request start data from server
     *
     * @param callback callback
     */
    public void processApplicationStart(final String randKey, final Block<JSONObject> callback) {
        // Without a player id the start request must wait until createPlayer succeeds; a failure
        // there goes straight to the caller's callback and no start data is requested.
        if (Manager.getGeneralState().getPlayerId() == null) {
            Manager.getGeneralManager().createPlayer(new Block<Void>() {
                @Override
                public void onSuccess(Void object) {
                    // The stored news id goes with the request; parseReceivedNews sets it from the
                    // newest received item.
                    Manager.getNetworkManager().requestStartData(state.getNewsId(), randKey, new Block<JSONObject>() {
                        @Override
                        public void onSuccess(final JSONObject responseObject) {
                            if (callback != null) {
                                callback.onSuccess(responseObject);
                            }
                        }

                        @Override
                        public void onFail(Exception exception) {
                            if (callback != null) {
                                callback.onFail(exception);
                            }
                        }
                    });
                }

                @Override
                public void onFail(Exception exception) {
                    if (callback != null) {
                        callback.onFail(exception);
                    }
                }
            });
        } else {
            // With an existing player id the start data is requested directly; success and failure
            // are both passed through unchanged.
            Manager.getNetworkManager().requestStartData(state.getNewsId(), randKey, new Block<JSONObject>() {
                @Override
                public void onSuccess(JSONObject responseObject) {
                    if (callback != null) {
                        callback.onSuccess(responseObject);
                    }
                }

                @Override
                public void onFail(Exception exception) {
                    if (callback != null) {
                        callback.onFail(exception);
                    }
                }
            });
        }
    }

    /**
     * Swaps the stored copy of the local player for a fresh Friend.getFriendLocalPlayer()
     * snapshot, re-sorts by score and recomputes position and rewards without any network call.
     */
    public void updateLocalPlayerInLeague() {
        ArrayList<Friend> updatedFriendsArray = new ArrayList<>();

        for (int i = 0; i < state.playersInLeague.size(); i++) {
            Friend friend = state.playersInLeague.get(i);

            // Matching is by game id, so only entries whose id equals the local player id are
            // replaced.
            if (friend.getGameId().equals(Manager.getGeneralState().getPlayerId())) {
                friend = Friend.getFriendLocalPlayer();
            }

            updatedFriendsArray.add(friend);
        }

        // Subtracting lhs from rhs sorts by descending score, so the highest score comes first.
        Collections.sort(updatedFriendsArray, new Comparator<Friend>() {
            @Override
            public int compare(Friend lhs, Friend rhs) {
                return rhs.getScore() - lhs.getScore();
            }
        });


        // Position is 1-based: for three players with the local player at index 1 the loop stops
        // with position 2. If the player is absent, position ends equal to the list size.
        int position = 0;
        for(int i = 0; i < updatedFriendsArray.size(); i++) {
            position++;
            if (updatedFriendsArray.get(i).getGameId().equals(Manager.getGeneralState().getPlayerId())) {
                break;
            }
        }

        // The reward is computed from the position set here and the current league, not from the
        // list, so it can run before the list is stored.
        state.setPlayerPosition(position);
        updateLeaguePlaceReward();

        state.playersInLeague = updatedFriendsArray;
    }

    /**
     * Update reward for player's league place
     */
    private void updateLeaguePlaceReward() {
        // Rewards are reset first, so a league or position with no matching entry leaves a zero
        // reward rather than a stale one.
        state.setLeagueCrystalsReward(0);
        state.setLeagueGoldReward(new People(0.0));

        // get crystal reward
        int leagueNumber = state.getPlayerLeague() - 1;
        int[] crystalRewards = Manager.getGameDefaults().getCrystalRewardForLeagues();
        if (leagueNumber >= 0) {
            if (crystalRewards.length > leagueNumber) {
                state.setLeagueCrystalsReward(crystalRewards[leagueNumber]);
            } else {
                // Leagues past the end of the table reuse the last entry, e.g. league 7 with a
                // five-entry table gives crystalRewards[4].
                state.setLeagueCrystalsReward(crystalRewards[crystalRewards.length - 1]);
            }
        }

        // get gold reward
        double[] goldRewards = Manager.getGameDefaults().getGoldRewardForPlaces();
        // The 1-based position is used directly as the index, so position 2 reads goldRewards[2];
        // positions past the end use the last entry. The factor is multiplied by the current bank
        // capacity, so the gold amount scales with it.
        if (goldRewards.length > state.getPlayerPosition()) {
            state.setLeagueGoldReward(new People(goldRewards[state.getPlayerPosition()] * Manager.getGameState().getBankCapacity().getValue()));
        } else {
            state.setLeagueGoldReward(new People(goldRewards[goldRewards.length - 1] * Manager.getGameState().getBankCapacity().getValue()));
        }
    }

    /**
     * Fetches the player list for one league and caches it through updatePlayersInLeagueWithData.
     */
    public void updatePlayersInLeague(int leagueID, final Block<Void> callback) {
        // League 0 returns at once, with no request and without calling the callback.
        if (leagueID == 0) {
            return;
        }

        Manager.getNetworkManager().requestPlayersByLeague(leagueID, new Block<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject responseObject) {
                updatePlayersInLeagueWithData(responseObject);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(Exception exception) {
                if (callback != null) {
                    // The caller receives a new, empty Exception rather than the network one.
                    callback.onFail(new Exception());
                }
            }
        });
    }

    /**
     * Cache players in league from JSONObject
     *
     * @param data data with players list
     */
    public void updatePlayersInLeagueWithData(JSONObject data) {
        // Entries without a non-empty "nick" are dropped; optString returns an empty string for a
        // missing key, so those are dropped too.
        ArrayList<JSONObject> friendsArray = new ArrayList<JSONObject>();

        JSONArray friendsJSONArray = data.optJSONArray("players");

        for (int i = 0; i < friendsJSONArray.length(); i++) {
            JSONObject friendJSONObject = friendsJSONArray.optJSONObject(i);

            String friendName = friendJSONObject.optString("nick");
            if (friendName != null && friendName.length() > 0) {
                friendsArray.add(friendJSONObject);
            }
        }

        // Converted Friends are sorted by descending score, stored as the league list and also
        // written into the friends cache by game id.
        ArrayList<Friend> updatedFriendsArray = Friend.friendsArrayFromDictionary(friendsArray);

        if (updatedFriendsArray != null) {
            Collections.sort(updatedFriendsArray, new Comparator<Friend>() {
                @Override
                public int compare(Friend lhs, Friend rhs) {
                    return rhs.getScore() - lhs.getScore();
                }
            });

            state.playersInLeague = updatedFriendsArray;
            storeFriendsArray(updatedFriendsArray);
        }

        // Same 1-based position search as updateLocalPlayerInLeague, followed by the reward
        // recalculation.
        int position = 0;
        for(int i = 0; i < updatedFriendsArray.size(); i++) {
            position++;
            if (updatedFriendsArray.get(i).getGameId().equals(Manager.getGeneralState().getPlayerId())) {
                break;
            }
        }

        state.setPlayerPosition(position);
        updateLeaguePlaceReward();
    }

    /**
     * Adds every Friend of the list to the shared cache, one at a time.
     */
    private void storeFriendsArray(ArrayList<Friend> friendsArray) {
        for (Friend friend : friendsArray) {
            storeCacheFriend(friend);
        }
    }

    /**
     * Null friends are ignored; the cache map is created on first use.
     */
    private void storeCacheFriend(Friend friend) {
        if (friend == null) {
            return;
        }

        if (state.friendsCache == null) {
            state.friendsCache = new HashMap<>();
        }

        // Removing before put leaves the same result as a plain put: the newest Friend for a game
        // id replaces any older one.
        if (state.friendsCache.containsKey(friend.getGameId())) {
            state.friendsCache.remove(friend.getGameId());
        }

        state.friendsCache.put(friend.getGameId(), friend);
    }

    /**
     * Applies a league number directly, with the same reward and alert handling as a server
     * response.
     */
    public void updatePlayerLeague(int leagueID) {
        changedLeague(leagueID);
    }

    /**
     * Request for all unread news and save it to state.
     */
    public void askForNewsForBackground(final boolean inBackground, final Block<Void> callback) {
        // Fetches news newer than the stored news id, parses it into state and then reports
        // success without data.
        checkJbPlayerForBackground(inBackground, callback);

        Manager.getNetworkManager().requestNews(state.getNewsId(), new Block<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                parseReceivedNews(response, inBackground);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(Exception exception) {
                if (callback != null) {
                    callback.onFail(exception);
                }
            }
        });
    }

    /**
     * Same processing as askForNewsForBackground for a response that was already fetched; the
     * callback runs synchronously.
     */
    public void processNewsData(JSONObject response, boolean inBackground, final Block<Void> callback) {
        checkJbPlayerForBackground(inBackground, callback);
        parseReceivedNews(response, inBackground);
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    // Does nothing
    private void checkJbPlayerForBackground(final boolean inBackground, final Block<Void> callback) {
    }

    private void parseReceivedNews(JSONObject responseObject, boolean inBackground) {
        // The league recalculation id is stored before the empty check, so it updates even when no
        // news arrived; a missing key gives 0.
        state.setCurrentLeagueRecalcId(responseObject.optInt("league_recalc"));
        JSONArray receivedNews = responseObject.optJSONArray("news");

        // A missing or empty news array leaves news id, unread count and list unchanged.
        if (receivedNews == null || receivedNews.length() < 1) {
            return;
        }

        List<News> currentNews = new ArrayList<>();
        int receivedLength = receivedNews.length();

        for (int i = 0; i < receivedLength; i++) {
            JSONObject newsObject = receivedNews.optJSONObject(i);

            if (newsObject == null) {
                continue;
            }

            // Kind 0 builds a LeagueNews and kind 1 a SimpleTextNews; any other kind, or a
            // constructor throwing NullPointerException, leaves news null and the item is skipped.
            int newsKind = newsObject.optInt("kind");
            News news = null;

            switch (newsKind) {
                case 0:
                    try {
                        news = new LeagueNews(newsObject);
                    } catch (NullPointerException exception) {
                    }
                    break;
                case 1:
                    try {
                        news = new SimpleTextNews(newsObject);
                    } catch (NullPointerException exception) {
                    }
                    break;
            }

            if (news != null) {
                currentNews.add(news);
            }
        }

        // The first array element sets the stored news id, which later requests send to ask for
        // only newer news.
        if (receivedNews != null && receivedNews.length() > 0) {
            JSONObject lastNews = receivedNews.optJSONObject(0);

            state.setNewsId(lastNews.optInt("id"));
        }

        // The unread count grows by the raw array length, which includes entries skipped above.
        state.setUnreadNewsCount(state.getUnreadNewsCount() + receivedNews.length());

        if (receivedNews.length() != 0) {
            // Broadcasts "news_count_changed" so listeners can refresh the unread count.
            Common.sendIntent("news_count_changed");
        }

        // Newly received news is put ahead of the existing list, so the newest items come first.
        currentNews.addAll(state.getAllNews());

        state.setAllNews(currentNews);
    }

    /**
     * Mark all news as read
     */
    public void allNewsRead() {
        // Resets the unread counter and broadcasts the same change notification that
        // parseReceivedNews uses.
        state.setUnreadNewsCount(0);

        Common.sendIntent("news_count_changed");
    }

    /**
     * Pays the current league gold reward once, if isCanTakeGoldReward allows it.
     */
    public void takeLeagueGoldReward() {
        if (!state.isCanTakeGoldReward()) {
            return;
        }

        // Records the current recalculation id as the one whose gold was taken before paying out.
        state.setLastLeagueRecalcGoldRewardGet(state.getCurrentLeagueRecalcId());
        if (state.getLeagueGoldReward().getValue() > 0) {
            Manager.getGameManager().addPeople(state.getLeagueGoldReward());
        }
        // The reward is zeroed after payout, so another call adds nothing until
        // updateLeaguePlaceReward runs again.
        state.setLeagueGoldReward(new People(0.0));
    }

    /**
     * Crystal counterpart of takeLeagueGoldReward: records the recalculation id, adds the crystals
     * as stars if positive, then zeroes the reward.
     */
    public void takeLeagueCrystalsReward() {
        if (!state.isCanTakeCrystalReward()) {
            return;
        }

        state.setLastLeagueRecalcCrystalRewardGet(state.getCurrentLeagueRecalcId());
        if (state.getLeagueCrystalsReward() > 0) {
            Manager.getGameManager().addStars(state.getLeagueCrystalsReward());
        }
        state.setLeagueCrystalsReward(0);
    }

    /**
     * Reads the player's league from the server, applies it through changedLeague, then reloads
     * that league's player list.
     */
    public void requestPlayerLeague(final Block<Void> callback) {
        Manager.getNetworkManager().requestPlayer(Manager.getGeneralState().getPlayerId(), new Block<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject playerData = null;

                if (response != null) {
                    playerData = response.optJSONObject("player");
                }

                // A null response or one without a "player" object fails with a message instead of
                // changing the league.
                if (playerData == null) {
                    if (callback != null) {
                        callback.onFail(new Exception("data is incorrect"));
                    }
                    return;
                }

                // A missing "league" key reads as 0, and the league list request that follows then
                // returns without a callback.
                int league = playerData.optInt("league");
                changedLeague(league);

                // The league set just above is read back from state, so the list fetched is the
                // new league's.
                updatePlayersInLeague(state.getPlayerLeague(), new Block<Void>() {
                    @Override
                    public void onSuccess(Void object) {
                        if (callback != null) {
                            callback.onSuccess(object);
                        }
                    }

                    @Override
                    public void onFail(Exception exception) {
                        // A failed list load shows a notification before the failure is passed on.
                        NotificatorViewController.getInstance().showNotification(ClickerCoreApplication.getContext().getResources().getString(R.string.notification_vote_fail, true));
                        if (callback != null) {
                            callback.onFail(exception);
                        }
                    }
                });
            }

            @Override
            public void onFail(Exception exception) {
                if (callback != null) {
                    callback.onFail(exception);
                }
            }
        });
    }

    /**
     * Applies a league number, granting a reward and showing an alert only for a real change from
     * an earlier known league.
     */
    private void changedLeague(int newLeague) {
        // A stored league of 0 counts as unknown, so the first assignment is silent and does not
        // save the state.
        if (state.getPlayerLeague() != newLeague && state.getPlayerLeague() != 0) {
            // A smaller number counts as promotion: moving from league 3 to 2 adds the league-up
            // star reward, while 2 to 3 only shows the alert.
            if (state.getPlayerLeague() > newLeague) {
                Manager.getGameManager().addStars(Manager.getGameDefaults().getLeagueUpReward());
            }

            Manager.getAlertsManager().showLeagueChangedMicroAlert();
            state.setPlayerLeague(newLeague);
            Manager.saveState();
        } else {
            state.setPlayerLeague(newLeague);
        }
    }

    /**
     * Replaces the local player's entry in the Titans top with a fresh snapshot and re-sorts by
     * descending amulets overall.
     */
    public void updateLocalPlayerInTitansTop() {
        List<Friend> updatedFriendsArray = new ArrayList<>();

        for (int i = 0; i < state.titansTopPlayers.size(); i++) {
            Friend friend = state.titansTopPlayers.get(i);

            if (friend.getGameId().equals(Manager.getGeneralState().getPlayerId())) {
                friend = Friend.getFriendLocalPlayer();
            }

            updatedFriendsArray.add(friend);
        }

        Collections.sort(updatedFriendsArray, new Comparator<Friend>() {
            @Override
            public int compare(Friend lhs, Friend rhs) {
                return rhs.getAmuletsOverall() - lhs.getAmuletsOverall();
            }
        });

        state.titansTopPlayers = updatedFriendsArray;
    }

    /**
     * Loads the Titans top from the server and stores it through updatePlayersInTitansTop.
     */
    public void requestTopTitansPlayers(final Block<Void> callback) {
        Manager.getNetworkManager().requestPlayerForTitansTop(new Block<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                updatePlayersInTitansTop(response);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(Exception exception) {
                if (callback != null) {
                    callback.onFail(exception);
                }
            }
        });
    }

    /**
     * Builds the Titans top from "players", dropping entries with an empty nick, and stores it
     * sorted by descending total sacrifices.
     */
    private void updatePlayersInTitansTop(JSONObject responseObject) {
        List<Friend> topPlayers = new ArrayList<>();

        JSONArray playersJSONArray = responseObject.optJSONArray("players");

        for (int i = 0; i < playersJSONArray.length(); i++) {
            JSONObject playerJSONObject = playersJSONArray.optJSONObject(i);

            String playerName = playerJSONObject.optString("nick");
            if (playerName != null && playerName.length() > 0) {
                topPlayers.add(Friend.createFriendWithDictionary(playerJSONObject));
            }
        }

        Collections.sort(topPlayers, new Comparator<Friend>() {
            @Override
            public int compare(Friend lhs, Friend rhs) {
                return rhs.getTotalSacrifices() - lhs.getTotalSacrifices();
            }
        });

        state.titansTopPlayers = topPlayers;
    }

    /**
     * Gets the social network's app users, maps their social ids to game players on the server,
     * and stores them with the local player as the in-game friends list.
     */
    public void updateIngamePlayers(final String socialNetworkId, final Block<Void> callback) {
        SocialCore.getSocialCore().getAppUser(socialNetworkId, new ObjectCallback<List<User>>() {
            @Override
            public void onSuccess(List<User> friendsArray) {
                // Only the social ids are sent; their count is also used for the building level-up
                // below.
                List<String> friendsSocIDsArray = new ArrayList<>(friendsArray.size());
                for (int i = 0; i < friendsArray.size(); i++) {
                    friendsSocIDsArray.add(friendsArray.get(i).getId());
                }

                Manager.getNetworkManager().requestPlayersBySocIds(friendsSocIDsArray, socialNetworkId, new Block<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {

                        JSONArray playersArray = response.optJSONArray("players");
                        List<Friend> friendsArray = new ArrayList<>();

                        for (int i = 0; i < playersArray.length(); i++) {
                            JSONObject playerObject = playersArray.optJSONObject(i);
                            Friend friend = Friend.createFriendWithDictionary(playerObject);
                            friendsArray.add(friend);
                        }

                        // The local player is always appended, so the list holds at least one
                        // entry even when no friend plays.
                        Friend localPlayer = Friend.getFriendLocalPlayer();
                        friendsArray.add(localPlayer);

                        // Sorted by people per second, highest first; equal rates compare as 0 and
                        // keep their order.
                        Collections.sort(friendsArray, new Comparator<Friend>() {
                            @Override
                            public int compare(Friend lhs, Friend rhs) {
                                if (lhs.getCity().getPeoplePerSecond().getValue() == rhs.getCity().getPeoplePerSecond().getValue()) {
                                    return 0;
                                } else if (lhs.getCity().getPeoplePerSecond().getValue() > rhs.getCity().getPeoplePerSecond().getValue()) {
                                    return -1;
                                } else {
                                    return 1;
                                }
                            }
                        });

                        // The list is stored, cached through the state and then used to find the
                        // friend to beat.
                        state.setIngameBordelloFriends(friendsArray);
                        state.storeFriendsArray(friendsArray);

                        // Update friend to beat
                        updateFriendToBeat();

                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onFail(Exception exception) {
                        if (callback != null) {
                            callback.onFail(exception);
                        }
                    }
                });

                // Runs right after the request is sent, without waiting for its response, and uses
                // the number of social friends rather than the number of players returned.
                bordelloCustomLevelup(friendsSocIDsArray.size());
            }

            @Override
            public void onFail(Exception exception) {
                if (callback != null) {
                    callback.onFail(exception);
                }
            }
        });
    }

    /**
     * Calls customLevelUpWithLevel on each building of the bordello kind, passing a level derived
     * from the friend count.
     */
    private void bordelloCustomLevelup(int level) {
        for (Building building : Manager.getGameState().getBuildings()) {
            if (building.getKind() == Building.ENUM_BUILDING_KIND_BORDELLO) {
                // The value passed is level minus (current level - 1); with 4 friends and a
                // building at level 2 that is 3.
                building.customLevelUpWithLevel(level - (building.getLevel() - 1));
            }
        }
    }

    /**
     * Picks the friend ranked just above the local player in the in-game friends list, after
     * refreshing the local entry.
     */
    private void updateFriendToBeat() {

        updateLocalPlayerIngameBordelloFriends();

        // The list is already in descending people-per-second order, so index i - 1 is the next
        // player to overtake.
        for (int i = 0; i < state.ingameBordelloFriends.size(); i++) {
            if (state.ingameBordelloFriends.get(i).getGameId().equals(Manager.getGeneralState().getPlayerId())) {

                // If isn't first place - set up friend to beat
                if (i > 0) {
                    state.setBordelloFriendToBeat(state.ingameBordelloFriends.get(i - 1));
                } else {
                    state.setBordelloFriendToBeat(null);
                }

                // Send intent, that bordelloFriendToBeat has changed
                Common.sendIntent("ui_friend_to_beat_updated");
                return;
            }
        }

        // local player not found - no friend to beat
        state.setBordelloFriendToBeat(null);

        // Send intent, that bordelloFriendToBeat has changed
        Common.sendIntent("ui_friend_to_beat_updated");
    }

    /**
     * Refreshes the local player's entry in the in-game friends list and re-sorts it with the same
     * people-per-second order used in updateIngamePlayers.
     */
    public void updateLocalPlayerIngameBordelloFriends() {
        List<Friend> updatedFriendsArray = new ArrayList<>();

        // A list that was never set is left null and nothing is stored.
        if (state.ingameBordelloFriends == null) {
            return;
        }

        for (int i = 0; i < state.ingameBordelloFriends.size(); i++) {
            Friend friend = state.ingameBordelloFriends.get(i);

            // Only entries with the local player's game id are replaced; everyone else keeps the
            // data last loaded from the server.
            if (friend.getGameId().equals(Manager.getGeneralState().getPlayerId())) {
                friend = Friend.getFriendLocalPlayer();
            }

            updatedFriendsArray.add(friend);
        }

        Collections.sort(updatedFriendsArray, new Comparator<Friend>() {
            @Override
            public int compare(Friend lhs, Friend rhs) {
                if (lhs.getCity().getPeoplePerSecond().getValue() == rhs.getCity().getPeoplePerSecond().getValue()) {
                    return 0;
                } else if (lhs.getCity().getPeoplePerSecond().getValue() > rhs.getCity().getPeoplePerSecond().getValue()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });

        state.setIngameBordelloFriends(updatedFriendsArray);
    }
}
