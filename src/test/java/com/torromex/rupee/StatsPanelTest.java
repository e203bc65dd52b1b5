/*
 * Robolectric tests of the stats panel opened from the city info panel: the league table with its
 * rewards and help dialogs, visits to players' cities, renaming, the achievements and statistics
 * tabs, sound, mail, VK sharing, Play Games screens and the other-games page. newWorld gives every
 * test a new game server and clears VK wall posts and submitted leaderboard scores; openStats then
 * fills the league with the given players, starts the game and taps the statistics button. Tests
 * act through clicks and pulls on real views, wait with GameHost.waitFor for server or SDK
 * results, and read back texts, the latest dialog or toast, started intents and the server's
 * player records. restart ends and relaunches the game to check what persists.
 */
package com.torromex.rupee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.games.Games;
import com.torromex.rupee.controller.core.FriendCityActivity;
import com.torromex.rupee.controller.core.MainActivity;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.People;
import com.torromex.sound.SoundPlayer;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSocialGraph;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The stats panel (the list button of the city info panel) and its tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StatsPanelTest {
    /**
     * Leaderboard id that building scores are submitted to and that the leaderboard screen intent
     * must carry.
     */
    private static final String LEADERBOARD = "leaderboard_building_top";
    /**
     * Main screen of the current test, set by openStats and replaced by restart; the row, tab and
     * text helpers all read it.
     */
    private MainActivity main;

    @Before
    public void newWorld() throws Exception {
        // Runs before each test so server players, wall posts and submitted scores do not carry
        // over from an earlier test.
        GameHost.newGameServer();
        VKSocialGraph.reset();
        Games.Leaderboards.reset();
    }

    @Test
    public void leagueTableShowsServerPlayersOwnPlaceAndRefreshes() throws Exception {
        // openStats gives the two players 50 and 40 cups, so the own player comes third in league
        // 1.
        openStats("Alice", "Bob");
        assertEquals("League 1, place 3", text(main, R.id.tournament_stats_bonus_league_place_label_text_view));
        assertEquals("1", text(row("Alice"), R.id.tournament_stats_place_text));
        assertEquals("50", text(row("Alice"), R.id.tournament_stats_item_cups_count_text));
        assertEquals("3", text(row(Manager.getGeneralState().getCurrentNick()), R.id.tournament_stats_place_text));

        // The new player's 45 cups fall between 50 and 40, so after the refresh it takes place 2
        // and the own place drops to 4.
        GameHost.gameServer.addPlayer("Carol", 1, 45, 0, null, null);
        // Pulling the refresh layout reloads the table from the server; the wait lasts until the
        // new row is bound.
        SacrificeTest.pull(main.findViewById(R.id.fragment_tournament_stats_refresh_layout));
        GameHost.waitFor(() -> row("Carol") != null, 10000);
        assertEquals("2", text(row("Carol"), R.id.tournament_stats_place_text));
        assertEquals("League 1, place 4", text(main, R.id.tournament_stats_bonus_league_place_label_text_view));
    }

    @Test
    public void leagueRewardsAreTakenThenButtonsCountDownToLeagueUpdate() throws Exception {
        openStats("Alice");
        int stars = Manager.getGameState().getStars();
        double people = Manager.getGameState().getPeopleTotal().getValue();
        TextView crystals = main.findViewById(R.id.layout_tournament_stats_bonus_take_league_button);
        TextView gold = main.findViewById(R.id.layout_tournament_stats_bonus_take_place_button);
        assertEquals("Take", crystals.getText().toString());
        assertEquals("Take", gold.getText().toString());

        // Taking both rewards must add 30 stars and raise the people total.
        crystals.performClick();
        gold.performClick();
        assertEquals(stars + 30, Manager.getGameState().getStars());
        assertTrue(Manager.getGameState().getPeopleTotal().getValue() > people);
        // Once taken, both buttons are disabled and show a countdown instead of Take.
        assertFalse(crystals.isEnabled() || gold.isEnabled());
        // The league is updated at 00:00 GMT.
        long left = (86400000 - System.currentTimeMillis() % 86400000) / 1000;
        String[] hms = crystals.getText().toString().split(":");
        long shown = Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
        // Two seconds of slack cover the time between drawing the countdown and this check.
        assertTrue(Math.abs(left - shown) <= 2);
        assertEquals(crystals.getText(), gold.getText());
    }

    @Test
    public void leagueRewardHelpDialogsExplainStarsAndGold() throws Exception {
        openStats("Alice");
        main.findViewById(R.id.tournament_stats_bonus_league_take_help_button).performClick();
        GameHost.idle(500);
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals("The best league gets 30 stars",
                text(help.getWindow().getDecorView(), R.id.help_dialog_league_reward_desc_text_view));
        help.dismiss();

        main.findViewById(R.id.tournament_stats_bonus_place_take_help_button).performClick();
        GameHost.idle(500);
        // The place help dialog is recognised by its hide button and must show the gold
        // description from resources in a visible text view.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.league_place_reward_hide_button));
        String goldHelp = main.getString(R.string.stats_tournament_reward_help_alert_gold_desc);
        assertNotNull(ShopTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class,
                v -> v.isShown() && goldHelp.equals(v.getText().toString())));
    }

    @Test
    public void visitingALeaguePlayerShowsTheirCity() throws Exception {
        openStats("Alice", "Bob");
        // Tapping a league row starts an activity; its intent is replayed into FriendCityActivity,
        // which must name the visited player.
        row("Bob").performClick();
        Intent[] next = new Intent[1];
        // The one-element array carries the intent out of the polling lambda.
        GameHost.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, 10000);
        FriendCityActivity city = Robolectric.buildActivity(FriendCityActivity.class, next[0]).setup().get();
        assertEquals("Bob", text(city, R.id.activity_city_friend_name));
    }

    @Test
    public void nicknameOfTwoToNineCharsIsSavedSentAndShown() throws Exception {
        openStats("Alice");
        String id = Manager.getGeneralState().getPlayerId();
        String nick = Manager.getGeneralState().getCurrentNick();
        // Tapping the own row opens the nickname dialog.
        row(nick).performClick();
        // Ten characters is one over the nine allowed: a notification refuses it and the nick
        // stays unchanged.
        enterNick("Abcdefghij");
        assertEquals("This name cannot be used", lastNotification());
        assertEquals(nick, Manager.getGeneralState().getCurrentNick());

        row(nick).performClick();
        // Two characters are accepted: the row is renamed at once, the server gets the nick later,
        // and it survives a restart.
        enterNick("Jo");
        assertNotNull(row("Jo"));
        GameHost.waitFor(() -> "Jo".equals(serverPlayer(id, "nick")), 10000);
        restart();
        assertEquals("Jo", Manager.getGeneralState().getCurrentNick());
    }

    @Test
    public void achievementsListShowsActiveAndCompleted() throws Exception {
        openStats();
        tab(R.id.layout_tabbar_achievements);
        // Before any people are added, the Crowd achievement shows its first goal of 1 000 and
        // Loyal mayor has no row.
        assertEquals("Gather 1 000 people", text(achievementRow("Crowd", 0), R.id.achievement_item_description_text));
        assertNull(achievementRow("Loyal mayor", 0));

        // Adding 1000 people completes that goal: a second Crowd row, the completed one, appears,
        // and the first row now shows the next goal of 10 000.
        Manager.getGameManager().addPeople(new People(1000));
        GameHost.waitFor(() -> achievementRow("Crowd", 1) != null, 10000);
        assertEquals("Gather 10 000 people", text(achievementRow("Crowd", 0), R.id.achievement_item_description_text));
        assertEquals("Gather 1 000 people", text(achievementRow("Crowd", 1), R.id.achievement_item_description_text));
    }

    @Test
    public void statisticsShowPlayerNumbersAndId() throws Exception {
        openStats();
        // 1234 people are shown in short form as 1.2k with the currency sign, and the achievements
        // counter reads 1.
        Manager.getGameManager().addPeople(new People(1234));
        tab(R.id.layout_tabbar_statistics);
        GameHost.idle(500);
        assertEquals("1.2k ₹", text(main.findViewById(R.id.fragment_statistic_people), R.id.peoples_per_second));
        assertEquals("1", text(main.findViewById(R.id.fragment_statistic_achievements), R.id.statistic_info_text));
        assertEquals("#" + Manager.getGeneralState().getPlayerId(), text(main, R.id.fragment_statistic_user_id_text));
    }

    @Test
    public void soundSwitchedOffStaysOffAfterRestart() throws Exception {
        openStats();
        tab(R.id.layout_tabbar_statistics);
        assertEquals("Sound on", text(main, R.id.sound_check_on_text));
        // The toggle turns sound off in SoundPlayer at once.
        main.findViewById(R.id.fragment_statistic_sound_toggle).performClick();
        assertFalse(SoundPlayer.getPlayer().isSoundEnabled());

        restart();
        // restart only relaunches the game, so the panel and tab are opened again by hand before
        // checking that sound is still off.
        main.findViewById(R.id.layout_city_info_panel_statistic_button).performClick();
        GameHost.idle(500);
        tab(R.id.layout_tabbar_statistics);
        assertFalse(SoundPlayer.getPlayer().isSoundEnabled());
        assertEquals(View.VISIBLE, main.findViewById(R.id.sound_check_off_text).getVisibility());
        assertEquals("Sound off", text(main, R.id.sound_check_off_text));
    }

    @Test
    public void writeToDevelopersOpensMailChooserWithRevision() throws Exception {
        openStats();
        tab(R.id.layout_tabbar_statistics);
        // The mail button starts a chooser wrapping the mail intent, whose body must carry the
        // line Revision: 1.
        main.findViewById(R.id.fragment_statistic_write_mail_button).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("developer@rupee.local", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Revision: 1\n"));
    }

    @Test
    public void shareOnVkLogsInPostsConfigTextAndPicture() throws Exception {
        // The local VK user is set before the game starts.
        VKSocialGraph.setLocalUser(11, "Ivan", "Petrov", null);
        openStats();
        tab(R.id.layout_tabbar_statistics);
        main.findViewById(R.id.fragment_statistic_vk_button).performClick();
        // The button first starts the VK login; feeding RESULT_OK back completes it, after which
        // exactly one wall post with the configured text and picture is made and a Shared
        // notification follows.
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(VKSdk.LOGIN_ACTION, login.getAction());
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        GameHost.waitFor(() -> VKSocialGraph.wallPosts.size() == 1, 10000);
        assertEquals("I am building my city. Join me!", VKSocialGraph.wallPosts.get(0).message);
        assertEquals("https://game-server.example/img/share_en.png", VKSocialGraph.wallPosts.get(0).attachments);
        GameHost.idle(200);
        assertEquals("Shared", lastNotification());

        // The VK session no longer belongs to the VK user: the post fails.
        VKSocialGraph.setLocalUser(12, "Olga", "Petrova", null);
        main.findViewById(R.id.fragment_statistic_vk_button).performClick();
        GameHost.idle(500);
        // The post count stays at one, so the failed share adds nothing.
        assertEquals(1, VKSocialGraph.wallPosts.size());
        assertEquals("Sharing failed", lastNotification());

        // The login took the VK name as the nick; the next save sends it with the VK id.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        String id = Manager.getGeneralState().getPlayerId();
        // The wait matches the last update by this player's id and VK id 11; the server then holds
        // the VK first name as the nick.
        GameHost.waitFor(() -> GameHost.gameServer.lastUpdate() != null
                && id.equals(GameHost.gameServer.lastUpdate().get("Player[player_id]"))
                && "11".equals(GameHost.gameServer.lastUpdate().get("Player[soc][0][soc_id]")), 10000);
        assertEquals("Ivan", GameHost.gameServer.player(id).getString("nick"));
    }

    @Test
    public void playGamesScreensOpenWhenSignedInElseToast() throws Exception {
        openStats();
        tab(R.id.layout_tabbar_statistics);
        // Opening the panel has already submitted a score of 0 to the leaderboard.
        assertEquals(Arrays.asList(0L), Games.Leaderboards.getSubmittedScores(LEADERBOARD));
        // Registers the Play Games screens so their intents resolve when the buttons start them.
        installPlayGames(Games.ACTION_SHOW_ACHIEVEMENTS, Games.ACTION_SHOW_LEADERBOARD);

        main.findViewById(R.id.fragment_statistic_achievement_button).performClick();
        assertEquals(Games.ACTION_SHOW_ACHIEVEMENTS, nextScreen().getAction());
        main.findViewById(R.id.fragment_statistic_leaderboard_button).performClick();
        Intent leaderboard = nextScreen();
        assertEquals(LEADERBOARD, leaderboard.getStringExtra(Games.EXTRA_LEADERBOARD_ID));

        // Play Games asks for a reconnect: the player is signed out.
        shadowOf(main).receiveResult(leaderboard, 10001, null);
        main.findViewById(R.id.fragment_statistic_achievement_button).performClick();
        // After the sign-out, the achievements button only shows a toast.
        GameHost.waitFor(() -> ShadowToast.getLatestToast() != null, 10000);
        assertEquals("Sign in to Play Games first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherGamesLoadsConfigUrl() throws Exception {
        openStats();
        tab(R.id.layout_tabbar_other_games);
        WebView web = main.findViewById(R.id.fragment_other_games_web_view);
        // The web view must have loaded the page URL taken from the server config.
        assertEquals("https://game-server.example/more", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void leagueRewardsFollowTheLeagueAndArePaidOnce() throws Exception {
        openStats("Alice");
        int stars = Manager.getGameState().getStars();
        // The server moves the own player to league 6, where it is alone after the refresh, hence
        // place 1.
        GameHost.gameServer.setLeague(Manager.getGeneralState().getPlayerId(), 6);
        SacrificeTest.pull(main.findViewById(R.id.fragment_tournament_stats_refresh_layout));
        GameHost.waitFor(() -> "League 6, place 1".equals(
                text(main, R.id.tournament_stats_bonus_league_place_label_text_view)), 10000);
        // League 6 gets no gold; a league past the crystals table gets its last entry.
        assertEquals(View.GONE, main.findViewById(R.id.tournament_stats_bonus_place_take_container).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_tournament_stats_bonus_take_place_gift_disabled_text).getVisibility());
        // The crystals reward for league 6 is 2.
        assertEquals("2", text(main, R.id.layout_tournament_stats_bonus_take_league_gift_text));

        View crystals = main.findViewById(R.id.layout_tournament_stats_bonus_take_league_button);
        // Clicking twice still adds only 2 stars: the reward is paid once.
        crystals.performClick();
        crystals.performClick();
        assertEquals(stars + 2, Manager.getGameState().getStars());
    }

    @Test
    public void visitingARemovedPlayerShowsRedNotification() throws Exception {
        openStats("Alice", "Bob");
        GameHost.gameServer.removePlayer("2"); // Bob, the second player of the new server
        row("Bob").performClick();
        // The visit fails with a notification whose background must have exactly this colour, and
        // no activity is started.
        GameHost.waitFor(() -> "This city cannot be opened".equals(lastNotification()), 10000);
        assertEquals(0xE6F03F37, ((ColorDrawable) ShadowToast.getLatestToast().getView().getBackground()).getColor());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void eachFinishedBuildingIsSubmittedToTheLeaderboard() throws Exception {
        openStats();
        // Opens the build tab and buys the first simple building with coins; finishing it submits
        // score 1 after the initial 0.
        main.findViewById(R.id.landing_tabbar).findViewById(R.id.layout_tabbar_build).performClick();
        GameHost.idle(500);
        main.findViewById(R.id.layout_shop_building_item_simple_buy_coins_button).performClick();
        GameHost.waitFor(() -> Games.Leaderboards.getSubmittedScores(LEADERBOARD).size() == 2, 10000);
        assertEquals(Arrays.asList(0L, 1L), Games.Leaderboards.getSubmittedScores(LEADERBOARD));
    }

    @Test
    public void vkShareWithCancelledLoginFails() throws Exception {
        VKSocialGraph.setLocalUser(11, "Ivan", "Petrov", null);
        openStats();
        tab(R.id.layout_tabbar_statistics);
        main.findViewById(R.id.fragment_statistic_vk_button).performClick();
        // Cancelling the login gives Sharing failed, no wall post, and VK stays logged out.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        GameHost.idle(500);
        assertEquals("Sharing failed", lastNotification());
        assertTrue(VKSocialGraph.wallPosts.isEmpty());
        assertFalse(VKSdk.isLoggedIn());
    }

    // ---------------------------------------------------------------------------------------------

    /** Starts the game with the given players in its league and opens the stats panel. */
    private void openStats(String... players) throws Exception {
        // Players are added after prepare and before start, so the first league load already lists
        // them.
        GameHost.prepare();
        for (int i = 0; i < players.length; i++) {
            // Player i gets 50 - 10 * i cups in league 1, so with three names the cups are 50, 40
            // and 30 and earlier names rank higher.
            GameHost.gameServer.addPlayer(players[i], 1, 50 - 10 * i, 0, null, null);
        }
        main = GameHost.start();
        GameHost.idle(1000);
        main.findViewById(R.id.layout_city_info_panel_statistic_button).performClick();
        GameHost.idle(500);
    }

    /** The game goes to the background, its process ends, and it is launched again. */
    private void restart() throws Exception {
        // The nick and sound checks after restart rely on this pause having saved state before
        // prepare begins the next start.
        Manager.pauseGame();
        GameHost.idle(500);
        GameHost.prepare();
        main = GameHost.startAgain(null);
    }

    private void tab(int id) {
        main.findViewById(id).performClick();
        GameHost.idle(500);
    }

    private void enterNick(String nick) {
        // The latest dialog is taken to be the nick alert; the nick is typed and confirmed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.layout_alert_edit_text)).setText(nick);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameHost.idle(500);
    }

    /** Lets the Play Games screens resolve, as when Play Games is installed. */
    private void installPlayGames(String... actions) {
        for (String action : actions) {
            // Each action gets a ResolveInfo under the Play Games package, registered for a bare
            // intent with that action.
            ResolveInfo screen = new ResolveInfo();
            screen.activityInfo = new ActivityInfo();
            screen.activityInfo.packageName = "com.google.android.play.games";
            screen.activityInfo.name = action;
            shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(action), screen);
        }
    }

    private Intent nextScreen() {
        Intent[] next = new Intent[1];
        GameHost.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, 10000);
        return next[0];
    }

    private static String serverPlayer(String id, String key) {
        try {
            return GameHost.gameServer.player(id).getString(key);
        } catch (Exception e) {
            // Any exception from the lookup becomes an AssertionError, so callers need no throws
            // clause.
            throw new AssertionError(e);
        }
    }

    /** The league row showing the nick, or null. */
    private View row(String nick) {
        RecyclerView list = main.findViewById(R.id.fragment_tournament_stats_recycler_view);
        // Only rows currently attached to the list are searched, so a player whose row is not
        // bound gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (nick.equals(text(list.getChildAt(i), R.id.tournament_stats_item_name))) return list.getChildAt(i);
        }
        return null;
    }

    /** The n-th achievement row with the caption, or null. */
    private View achievementRow(String caption, int n) {
        RecyclerView list = main.findViewById(R.id.fragment_achievements_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            // n counts down on each matching caption, so n = 1 returns the second row with that
            // caption, and with a single match it gives null.
            if (caption.equals(text(list.getChildAt(i), R.id.achievement_item_name_text)) && n-- == 0) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // Gives null when the root has no view with that id instead of throwing.
        return view == null ? null : view.getText().toString();
    }

    /** The text of the last top notification (NotificatorViewController). */
    private static String lastNotification() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the toast's text view; with no toast yet the result is null.
        return toast == null ? null : text(toast.getView(), R.id.text);
    }
}
