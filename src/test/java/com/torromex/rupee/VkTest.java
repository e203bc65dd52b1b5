/*
 * Robolectric tests of the VK social screen that the main game screen opens from its airship. They
 * check which screen shows before and after login, the coin bonuses for connecting, inviting,
 * sharing and joining, and the stars those bonuses add once the screen closes. setUp seeds
 * VKSocialGraph and starts the game. openVk taps the airship and builds VkSocialActivity from the
 * intent the main activity started for result, and logIn answers that activity's login request
 * with RESULT_OK. close and collect wait for the VK activity to finish, hand its result back to
 * the main activity against the saved intent, and return the change in stars; await polls the
 * window for a shown text, and row climbs from that text to its list row.
 */
package com.torromex.rupee;

import static com.torromex.vksociallibrary.R.id.button;
import static com.torromex.vksociallibrary.R.id.button_close;
import static com.torromex.vksociallibrary.R.id.button_connect;
import static com.torromex.vksociallibrary.R.id.button_fragment_1;
import static com.torromex.vksociallibrary.R.id.button_fragment_2;
import static com.torromex.vksociallibrary.R.id.button_join;
import static com.torromex.vksociallibrary.R.id.button_profile;
import static com.torromex.vksociallibrary.R.id.coins_layout;
import static com.torromex.vksociallibrary.R.id.count_coins;
import static com.torromex.vksociallibrary.R.id.image_money;
import static com.torromex.vksociallibrary.R.id.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torromex.rupee.controller.core.FriendCityActivity;
import com.torromex.rupee.controller.core.MainActivity;
import com.torromex.rupee.model.Manager;
import com.torromex.vksociallibrary.controller.activity.VkSocialActivity;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSocialGraph;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VkTest {
    private MainActivity main;
    /**
     * The main activity's request for the VK screen; collect passes the VK result back with this
     * intent, so openVk must run before close or collect.
     */
    private IntentForResult opened;
    /**
     * next and found are fields because the lambdas given to GameHost.waitFor cannot assign local
     * variables; each holds the last value a poll saw.
     */
    private IntentForResult next;
    private TextView found;

    @Before
    public void setUp() throws Exception {
        // Cleared before the game starts so that no friend, group, post or request from an earlier
        // test is seen; the lines after it add user 100, friends 201 and 202, and groups 1 and 2.
        VKSocialGraph.reset();
        main = GameHost.start();
        VKSocialGraph.setLocalUser(100, "Ivan", "Petrov", null);
        VKSocialGraph.addFriend(201, "Olga", "Sidorova", null, false);
        // Friend 202 is the one later tests expect to find in the game ("1 friend in the game",
        // Petr's profile button).
        VKSocialGraph.addFriend(202, "Petr", "Orlov", null, true);
        VKSocialGraph.addGroup(1, "Rupee club", 10, false, null);
        VKSocialGraph.addGroup(2, "City news", 20, false, null);
    }

    @Test
    public void airshipOpensConnectScreenBeforeLoginAndTabsAfter() {
        VkSocialActivity vk = openVk();
        await(vk, "Connect VK");
        await(vk, "Not now");
        logIn(vk);
        close(vk);
        vk = openVk();
        await(vk, "Invite friends and play together");
        // Login outlives the activity: a fresh VkSocialActivity skips the connect screen.
        assertNull(vk.findViewById(button_connect));
    }

    @Test
    public void loginGivesConnectionBonus() {
        VkSocialActivity vk = openVk();
        // Before login the connect screen offers 10 coins, the same 10 that close returns after
        // logging in.
        assertEquals("10", text(await(vk, "Connect VK").getRootView(), count_coins));
        assertEquals(com.torromex.vksociallibrary.R.drawable.vk_money_stars, shadowOf(
                ((ImageView) vk.findViewById(image_money)).getDrawable()).getCreatedFromResId());
        logIn(vk);
        // The token's user id is the id given to setLocalUser.
        assertEquals("100", VKAccessToken.currentToken().userId);
        // Bonuses reach the game only when the screen closes; close returns the rise in stars.
        assertEquals(10, close(vk));
    }

    @Test
    public void inviteFriendAndShareOnWallGiveTheirBonuses() {
        // Anna keeps an uninvited friend in the list after Olga's row goes, so the test can check
        // that other invite buttons stay enabled.
        VKSocialGraph.addFriend(203, "Anna", "Belova", null, false);
        VkSocialActivity vk = openVk();
        logIn(vk);
        View olga = row(await(vk, "Olga Sidorova"));
        assertEquals("5", text(olga, count_coins));
        olga.findViewById(button).performClick();
        await(vk, "Invitation sent");
        assertEquals(201, VKSocialGraph.appRequests.get(0).userId);
        GameHost.waitFor(() -> find(vk.getWindow().getDecorView(), "Olga Sidorova") == null, 5000);
        assertTrue(row(await(vk, "Anna Belova")).findViewById(button).isEnabled());
        View share = row(await(vk, "Tell your friends"));
        assertEquals("5", text(share, count_coins));
        share.findViewById(button).performClick();
        await(vk, "Posted on your wall");
        assertEquals("I am building my city. Join me!", VKSocialGraph.wallPosts.get(0).message);
        // A hidden coin badge marks a bonus as taken.
        assertFalse(share.findViewById(coins_layout).isShown());
        // 10 for connecting, 5 for the invite and 5 for the wall post give 20.
        assertEquals(20, close(vk));
    }

    @Test
    public void joinGameGroupGivesItsBonus() {
        VkSocialActivity vk = openVk();
        logIn(vk);
        await(vk, "Olga Sidorova");
        View group = row(await(vk, "Find new friends in the game group"));
        // The tap is made only once the group row shows its bonus badge.
        GameHost.waitFor(() -> group.findViewById(coins_layout).isShown(), 5000);
        group.findViewById(button).performClick();
        await(vk, "You joined the group");
        assertTrue(VKSocialGraph.groups.get(1L).member);
        assertEquals("Open", text(group, button));
        // Earlier starts are dropped so that the next started activity is the one the second tap
        // opens.
        shadowOf(vk).clearNextStartedActivities();
        group.findViewById(button).performClick();
        GameHost.waitFor(() -> shadowOf(vk).peekNextStartedActivity() != null, 5000);
        assertEquals("https://vk.com/club1", shadowOf(vk).getNextStartedActivity().getDataString());
        // 10 for connecting plus 5 for joining.
        assertEquals(15, close(vk));
    }

    @Test
    public void groupsBeforeLoginShowAndJoinAfterTheLogin() {
        VkSocialActivity vk = openVk();
        await(vk, "VK groups").performClick();
        // Joining before login starts the VK login first; after RESULT_OK the join goes through
        // with no further tap.
        row(await(vk, "City news")).findViewById(button_join).performClick();
        IntentForResult login = started(vk);
        assertEquals(VKSdk.LOGIN_REQUEST_CODE, login.requestCode);
        shadowOf(vk).receiveResult(login.intent, Activity.RESULT_OK, null);
        GameHost.waitFor(() -> VKSocialGraph.groups.get(2L).member, 5000);
        vk.onBackPressed();
        await(vk, "Invite friends and play together");
        assertEquals(15, close(vk));
    }

    @Test
    public void friendsInGameShowWithPhotoPlaceholders() {
        VkSocialActivity vk = openVk();
        logIn(vk);
        await(vk, "1 friend in the game");
        vk.findViewById(button_fragment_1).performClick();
        View me = row(await(vk, "Me:"));
        View petr = row(await(vk, "Petr Orlov"));
        assertFalse(me.findViewById(button_profile).isShown());
        assertTrue(petr.findViewById(button_profile).isShown());
        for (View card : new View[] {me, petr}) {
            assertEquals(com.torromex.vksociallibrary.R.drawable.placeholder_circle, shadowOf(
                    ((ImageView) card.findViewById(photo)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void visitOnAFriendInTheGameOpensTheirCity() throws Exception {
        // The "202" argument matches friend 202's id, which ties Petr's game account to that VK
        // friend.
        GameHost.gameServer.addPlayer("Petr", 1, 50, 0, "202", null);
        VkSocialActivity vk = openVk();
        logIn(vk);
        vk.findViewById(button_fragment_1).performClick();
        // Earlier starts are dropped so that the next started activity is the one the visit
        // launches.
        shadowOf(main).clearNextStartedActivities();
        row(await(vk, "Petr Orlov")).findViewById(button_profile).performClick();
        GameHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000);
        assertEquals(FriendCityActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Petr", Manager.getGameState().getSelectedFriend().getNick());
    }

    @Test
    public void settingsListGroupsAndLogOutReturnsToConnectScreen() {
        VkSocialActivity vk = openVk();
        logIn(vk);
        vk.findViewById(button_fragment_2).performClick();
        assertEquals("Join", text(row(await(vk, "Rupee club")), button));
        assertEquals("Join", text(row(await(vk, "City news")), button));
        View me = row(await(vk, "Ivan Petrov"));
        assertEquals("Log out", text(me, button));
        me.findViewById(button).performClick();
        await(vk, "Connect VK");
        assertFalse(VKSdk.isLoggedIn());
    }

    @Test
    public void closingReturnsGatheredBonusAsStarsOnce() {
        VkSocialActivity vk = openVk();
        logIn(vk);
        // The main controller is paused while the result arrives and resumed after an idle, and
        // the crystal panel must then show the stars held in the game state.
        GameHost.mainController.pause();
        assertEquals(10, close(vk));
        GameHost.idle(300);
        GameHost.mainController.resume();
        assertEquals(String.valueOf(Manager.getGameState().getStars()), text(main.getWindow().getDecorView(),
                R.id.layout_city_info_panel_crystal_text));
        vk = openVk();
        await(vk, "Settings");
        vk.onBackPressed();
        // Reopening and backing out pays 0: the bonus already gathered is not paid a second time.
        assertEquals(0, collect(vk));
    }

    @Test
    public void eachBonusIsPaidOnce() {
        VkSocialActivity vk = openVk();
        logIn(vk);
        View share = row(await(vk, "Tell your friends"));
        share.findViewById(button).performClick();
        await(vk, "Posted on your wall");
        share.findViewById(button).performClick();
        // The second tap still posts, but no second share bonus is paid.
        GameHost.waitFor(() -> VKSocialGraph.wallPosts.size() == 2, 5000);
        vk.findViewById(button_fragment_2).performClick();
        await(vk, "Log out").performClick();
        await(vk, "Connect VK");
        // After logging out, the connect screen shows no badge because the connection bonus is
        // already paid.
        assertFalse(vk.findViewById(coins_layout).isShown());
        // as when the game is started again: the VK library reads what it stored anew
        ReflectionHelpers.setField(VkSocialManager.getInstance(), "vkStatisticManager", null);
        logIn(vk);
        // Only the first session's 10 for connecting and 5 for sharing are paid; the new login and
        // the second post add nothing.
        assertEquals(15, close(vk));
    }

    @Test
    public void failedVkActionsTellThePlayerAndPayNothing() {
        VkSocialActivity vk = openVk();
        vk.findViewById(button_connect).performClick();
        // A cancelled login leaves the player on the connect screen.
        shadowOf(vk).receiveResult(started(vk).intent, Activity.RESULT_CANCELED, null);
        await(vk, "Connect VK");
        assertFalse(VKSdk.isLoggedIn());
        logIn(vk);
        View olga = row(await(vk, "Olga Sidorova"));
        View group = row(await(vk, "Find new friends in the game group"));
        GameHost.waitFor(() -> group.findViewById(coins_layout).isShown(), 5000);
        // Friend 201 and group 1 are removed from the graph so that the invite and the join fail.
        VKSocialGraph.friends.remove(201L);
        VKSocialGraph.groups.remove(1L);
        olga.findViewById(button).performClick();
        await(vk, "Could not send the invitation");
        assertTrue(olga.findViewById(button).isEnabled());
        group.findViewById(button).performClick();
        await(vk, "Could not join the group");
        // Only the 10 for connecting is paid.
        assertEquals(10, close(vk));
    }

    /** Taps the airship on the main screen and starts the VK platform the game asks for. */
    private VkSocialActivity openVk() {
        main.findViewById(R.id.vk_airship).performClick();
        opened = started(main);
        // Robolectric does not launch the started activity, so it is built from the captured
        // intent; visible() attaches the window, which isShown needs.
        return Robolectric.buildActivity(VkSocialActivity.class, opened.intent).setup().visible().get();
    }

    /** Connects on the connect screen and answers the stand-in's login with OK. */
    private void logIn(VkSocialActivity vk) {
        vk.findViewById(button_connect).performClick();
        IntentForResult login = started(vk);
        assertEquals(VKSdk.LOGIN_REQUEST_CODE, login.requestCode);
        shadowOf(vk).receiveResult(login.intent, Activity.RESULT_OK, null);
        // The tabs showing marks the end of login.
        await(vk, "Invite friends and play together");
    }

    /** Closes the tabbed screen; returns the stars its result gave the game. */
    private int close(VkSocialActivity vk) {
        vk.findViewById(button_close).performClick();
        return collect(vk);
    }

    private int collect(VkSocialActivity vk) {
        // The result code and intent are read only after the activity is finishing, so they are
        // set by then.
        GameHost.waitFor(vk::isFinishing, 5000);
        int stars = Manager.getGameState().getStars();
        // The result is delivered as Android would deliver it, and the stars before and after are
        // compared; e.g. 100 before and 110 after returns 10.
        shadowOf(main).receiveResult(opened.intent, shadowOf(vk).getResultCode(), shadowOf(vk).getResultIntent());
        return Manager.getGameState().getStars() - stars;
    }

    private IntentForResult started(Activity activity) {
        // Each poll takes one entry, so starts with a negative request code (plain startActivity
        // calls) are skipped until a real for-result start appears.
        GameHost.waitFor(() -> (next = shadowOf(activity).getNextStartedActivityForResult()) != null
                && next.requestCode >= 0, 5000);
        return next;
    }

    private TextView await(Activity activity, String text) {
        GameHost.waitFor(() -> (found = find(activity.getWindow().getDecorView(), text)) != null, 5000);
        return found;
    }

    /** The first shown text view containing the text. */
    private static TextView find(View view, String text) {
        // isShown is false when the view or any ancestor is hidden or detached, so texts on hidden
        // screens never match; the search is depth-first in child order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        // Views that are not groups skip the loop and fall through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView child = find(((ViewGroup) view).getChildAt(i), text);
            if (child != null) return child;
        }
        return null;
    }

    /** The list row holding the view. */
    private static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    private static String text(View root, int id) {
        // Throws ClassCastException when the id is not a TextView; Buttons pass because Button
        // extends TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
