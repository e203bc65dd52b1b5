// Stand-in for Google Play Games (GoogleApiClient-era Games.Leaderboards / Games.Achievements):
// submissions are recorded in memory for tests, unlocks are taken; the screen intents are plain Intents
// whose action names the screen. The client argument is not used (see GameHelper).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Games {

    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
    public static final AchievementsApi Achievements = new AchievementsApi();

    private Games() {
    }

    public static final class LeaderboardsApi {

        private final Map<String, List<Long>> scores = new HashMap<>();

        private LeaderboardsApi() {
        }

        public synchronized void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
            List<Long> list = scores.get(leaderboardId);
            if (list == null) {
                list = new ArrayList<>();
                scores.put(leaderboardId, list);
            }
            list.add(score);
        }

        public Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId) {
            return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        }

        /** Every score submitted to the leaderboard, oldest first. */
        public synchronized List<Long> getSubmittedScores(String leaderboardId) {
            List<Long> list = scores.get(leaderboardId);
            return list == null ? new ArrayList<Long>() : new ArrayList<>(list);
        }

        public synchronized void reset() {
            scores.clear();
        }
    }

    public static final class AchievementsApi {

        private AchievementsApi() {
        }

        public void unlock(GoogleApiClient apiClient, String id) {
        }

        public Intent getAchievementsIntent(GoogleApiClient apiClient) {
            return new Intent(ACTION_SHOW_ACHIEVEMENTS);
        }
    }
}
