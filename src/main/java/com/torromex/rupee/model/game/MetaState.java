/*
 * Holds the player's league standing, league rewards, news list and several friend lists, and
 * moves part of that data to and from a JSONObject. initWithCoder reads the same keys that
 * encodeWithCoder writes and rebuilds each news entry from its "kind" field. The players in the
 * league, the titans top list, the friends cache and the bordello friends are not written to that
 * JSON. Package-private setters fill the state, and public getters return new lists, arrays or
 * People objects rather than the stored fields. backupState and restoreStateFromBackup carry only
 * the last news id.
 */
package com.torromex.rupee.model.game;

import com.torromex.rupee.model.People;
import com.torromex.rupee.model.game.entities.news.LeagueNews;
import com.torromex.rupee.model.game.entities.news.News;
import com.torromex.rupee.model.game.entities.news.SimpleTextNews;
import com.torromex.rupee.model.social.Friend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetaState {

    // region private fields

    private int playerLeague;

    private int playerPosition;

    /**
     * Starts at zero so that encodeWithCoder can call getValue on it even if no setter has run.
     */
    private People leagueGoldReward = new People(0);

    private int leagueCrystalsReward;

    /**
     * Not written by encodeWithCoder; setPlayersInLeague stores the caller's list as given, not a
     * copy.
     */
    ArrayList<Friend> playersInLeague = new ArrayList<>();

    /**
     * This field and the next hold the league recalculation id at which each reward was last
     * taken; a reward can be taken while its id differs from currentLeagueRecalcId.
     */
    private int lastLeagueRecalcGoldRewardGet;

    private int lastLeagueRecalcCrystalRewardGet;

    private int currentLeagueRecalcId;

    /**
     * These keys are shared by initWithCoder and encodeWithCoder; changing one means JSON written
     * under the old key is no longer read back.
     */
    private static final String CDR_PLAYER_LEAGUE = "player_league";

    private static final String CDR_PLAYER_POSITION = "player_position";

    private static final String CDR_LAST_NEWS_ID = "last_news_id";

    private static final String CDR_NEWS_ARRAY = "news_array";

    private static final String CDR_UNREAD_COUNT = "unread_count";

    private static final String CDR_CRYSTALS_REWARD = "crystals_league_reward";

    private static final String CDR_GOLD_REWARD = "gold_league_reward";

    private static final String CDR_LAST_LEAGUE_GOLD_RECALC = "last_gold_league_recalc";

    private static final String CDR_LAST_LEAGUE_CRYSTAL_RECALC = "last_crystal_league_recalc";

    private static final String CDR_CURRENT_LEAGUE_RECALC = "current_league_recalc_id";

    private static final String CDR_TITANS_TOP_PLACE = "titansTopPlace";

    private int unreadNewsCount;

    private int newsId;

    private List<News> allNews = new ArrayList<>();

    List<Friend> titansTopPlayers = new ArrayList<>();

    private int titansTopPlace;

    /**
     * Values come out of getFriendsCache in HashMap iteration order, which is not defined.
     */
    Map<String, Friend> friendsCache = new HashMap<>();

    /**
     * Starts null. setIngameBordelloFriends must run before getIngameBordelloFriends, because the
     * getter copies this field.
     */
    List<Friend> ingameBordelloFriends;

    private Friend bordelloFriendToBeat;

    public void storeFriendsArray(List<Friend> friends) {
    }

    // endregion

    // region constructor

    public MetaState() {

        super();
    }

    // endregion

    // region Public Static

    public static MetaState initWithCoder(JSONObject aDecoder) {

        // A null input gives null rather than an empty state, so callers must check the result.
        if (aDecoder == null)
            return null;

        MetaState state = new MetaState();

        // optInt returns 0 for a missing key, so every absent integer field starts at zero.
        state.setPlayerLeague(aDecoder.optInt(CDR_PLAYER_LEAGUE));

        state.setPlayerPosition(aDecoder.optInt(CDR_PLAYER_POSITION));

        state.setNewsId(aDecoder.optInt(CDR_LAST_NEWS_ID));

        state.setUnreadNewsCount(aDecoder.optInt(CDR_UNREAD_COUNT));

        state.setLeagueCrystalsReward(aDecoder.optInt(CDR_CRYSTALS_REWARD));

        // Gold is saved as a double in encodeWithCoder and read back with an explicit default of
        // 0.
        state.setLeagueGoldReward(new People(aDecoder.optDouble(CDR_GOLD_REWARD, 0)));

        state.setLastLeagueRecalcGoldRewardGet(aDecoder.optInt(CDR_LAST_LEAGUE_GOLD_RECALC));

        state.setLastLeagueRecalcCrystalRewardGet(aDecoder.optInt(CDR_LAST_LEAGUE_CRYSTAL_RECALC));

        state.setCurrentLeagueRecalcId(aDecoder.optInt(CDR_CURRENT_LEAGUE_RECALC));

        state.setTitansTopPlace(aDecoder.optInt(CDR_TITANS_TOP_PLACE));

        // The news array is optional; without it allNews stays empty.
        JSONArray allNewsArray = aDecoder.optJSONArray(CDR_NEWS_ARRAY);

        if (allNewsArray != null) {

            for (int index = 0, count = allNewsArray.length(); index < count; index++) {

                JSONObject newsJson = allNewsArray.optJSONObject(index);

                // Entries that are not JSON objects are skipped.
                if (newsJson == null) continue;

                News news = null;

                // Kinds that match neither constant leave news null, and the entry is dropped
                // below.
                switch (newsJson.optInt("kind")) {

                    case News.NEWS_KIND_LEAGUE: {

                        news = new LeagueNews(newsJson);

                        break;
                    }

                    case News.NEWS_KIND_SIMPLE_TEXT: {

                        news = new SimpleTextNews(newsJson);

                        break;
                    }

                }

                if (news != null) {

                    // Entries are appended in array order, so encodeWithCoder writes them back in
                    // the same order.
                    state.allNews.add(news);
                }
            }
        }

        return state;
    }

    // endregion

    // region Getters

    public int getPlayerLeague() {

        return playerLeague;
    }

    void setPlayerLeague(int playerLeague) {

        this.playerLeague = playerLeague;
    }

    public int getPlayerPosition() {

        return playerPosition;
    }

    void setPlayerPosition(int playerPosition) {

        this.playerPosition = playerPosition;
    }

    public Friend[] getPlayersInLeague() {

        // toArray fills and returns this pre-sized array.
        Friend[] converted = new Friend[playersInLeague.size()];

        return playersInLeague.toArray(converted);
    }

    void setPlayersInLeague(ArrayList<Friend> playersInLeague) {

        this.playersInLeague = playersInLeague;
    }

    public People getLeagueGoldReward() {

        // Returns a new People built from the field rather than the field itself; the setter below
        // does the same on the way in.
        return new People(this.leagueGoldReward);
    }

    void setLeagueGoldReward(People leagueReward) {

        this.leagueGoldReward = new People(leagueReward);
    }

    public int getLeagueCrystalsReward() {

        return leagueCrystalsReward;
    }

    void setLeagueCrystalsReward(int reward) {

        this.leagueCrystalsReward = reward;
    }

    public boolean isCanTakeGoldReward() {

        // Example: last taken id 3 and current id 4 gives true; after
        // setLastLeagueRecalcGoldRewardGet(4) it gives false. When both are 0, as on a fresh
        // state, it is false.
        return (lastLeagueRecalcGoldRewardGet != currentLeagueRecalcId);
    }

    public boolean isCanTakeCrystalReward() {

        return (lastLeagueRecalcCrystalRewardGet != currentLeagueRecalcId);
    }

    public int getLastLeagueRecalcGoldRewardGet() {

        return lastLeagueRecalcGoldRewardGet;
    }

    void setLastLeagueRecalcGoldRewardGet(int reward) {

        this.lastLeagueRecalcGoldRewardGet = reward;
    }

    public int getLastLeagueRecalcCrystalRewardGet() {

        return lastLeagueRecalcCrystalRewardGet;
    }

    void setLastLeagueRecalcCrystalRewardGet(int reward) {

        this.lastLeagueRecalcCrystalRewardGet = reward;
    }

    public int getCurrentLeagueRecalcId() {

        return currentLeagueRecalcId;
    }

    void setCurrentLeagueRecalcId(int reward) {

        this.currentLeagueRecalcId = reward;
    }

    public int getUnreadNewsCount() {

        return unreadNewsCount;
    }

    void setUnreadNewsCount(int count) {

        this.unreadNewsCount = count;
    }

    public List<News> getAllNews() {

        return new ArrayList<>(allNews);
    }

    void setAllNews(Collection<News> allNews) {

        // Clears the existing list and refills it, so the field keeps the same list object; a null
        // argument leaves it empty.
        this.allNews.clear();
        if (allNews != null) {

            this.allNews.addAll(allNews);
        }
    }

    public int getNewsId() {

        return newsId;
    }

    void setNewsId(int newsId) {

        this.newsId = newsId;
    }

    public List<Friend> getTitansTopPlayers() {

        return new ArrayList<>(titansTopPlayers);
    }

    public int getTitansTopPlace() {

        return titansTopPlace;
    }

    void setTitansTopPlace(int place) {

        this.titansTopPlace = place;
    }

    public Friend[] getFriendsCache() {

        Friend[] converted = new Friend[friendsCache.values().size()];

        return friendsCache.values().toArray(converted);
    }

    // endregion

    // region Public

    public void encodeWithCoder(JSONObject aCoder) {

        // If put throws, the keys written before the failure stay in aCoder, and the exception is
        // only printed.
        try {

            aCoder.put(CDR_PLAYER_LEAGUE, playerLeague);
            aCoder.put(CDR_PLAYER_POSITION, playerPosition);
            aCoder.put(CDR_LAST_NEWS_ID, newsId);
            aCoder.put(CDR_UNREAD_COUNT, unreadNewsCount);
            aCoder.put(CDR_CRYSTALS_REWARD, leagueCrystalsReward);
            aCoder.put(CDR_GOLD_REWARD, leagueGoldReward.getValue());
            aCoder.put(CDR_LAST_LEAGUE_GOLD_RECALC, lastLeagueRecalcGoldRewardGet);
            aCoder.put(CDR_LAST_LEAGUE_CRYSTAL_RECALC, lastLeagueRecalcCrystalRewardGet);
            aCoder.put(CDR_CURRENT_LEAGUE_RECALC, currentLeagueRecalcId);
            aCoder.put(CDR_TITANS_TOP_PLACE, titansTopPlace);

            JSONArray array = new JSONArray();

            for (News entry : allNews) {
                // The round trip works only if toDictionary's output carries the "kind" value that
                // initWithCoder switches on.
                array.put(entry.toDictionary());
            }

            aCoder.put(CDR_NEWS_ARRAY, array);

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    public Map<String, Object> backupState() {

        Map<String, Object> data = new HashMap<>();

        // Only the news id goes into the backup.
        data.put(CDR_LAST_NEWS_ID, newsId);

        return data;
    }

    public void restoreStateFromBackup(Map<String, Object> backupData) {

        // The map must hold an Integer under this key, as backupState puts it; a missing entry
        // fails when it is unboxed.
        this.newsId = (Integer) backupData.get(CDR_LAST_NEWS_ID);
    }

    void setIngameBordelloFriends(List<Friend> ingameFriends) {

        // A null argument becomes an empty list. Otherwise the list is copied, so later changes to
        // the caller's list do not reach this state.
        if (ingameFriends == null) {

            this.ingameBordelloFriends = new ArrayList<>();

        } else {

            this.ingameBordelloFriends = new ArrayList<>(ingameFriends);
        }
    }

    public List<Friend> getIngameBordelloFriends() {

        return new ArrayList<>(ingameBordelloFriends);
    }

    public Friend getBordelloFriendToBeat() {

        return bordelloFriendToBeat;
    }

    void setBordelloFriendToBeat(Friend friend) {

        this.bordelloFriendToBeat = friend;
    }

    // endregion
}
