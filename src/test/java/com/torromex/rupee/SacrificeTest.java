/*
 * Robolectric UI tests of the altar and sacrifice flow. Helpers grant the exact price of building
 * levels and buy them through GameManager, then open the altar fragment from the street or the
 * build shop. They tap upgrade and sacrifice buttons, answer the dialogs, and follow the restart
 * through the loader activity. The tests then check amulets, upgrade levels, the saved "state"
 * file, the museum of sacrificed cities and the titans top served by the fake game server. All
 * helpers act on the static Manager state, so each test starts from GameHost.start.
 */
package com.torromex.rupee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.torromex.rupee.controller.core.FriendCityActivity;
import com.torromex.rupee.controller.core.MainActivity;
import com.torromex.rupee.controller.core.SacrificeCityActivity;
import com.torromex.rupee.controller.fragments.SacrificeCitiesFragment;
import com.torromex.rupee.controller.fragments.SacrificeFragment;
import com.torromex.rupee.controller.fragments.SacrificeTopFragment;
import com.torromex.rupee.controller.viewControllers.ShopBuildingSacrificeItemViewController;
import com.torromex.rupee.controller.viewControllers.street.BuildingSacrificeViewController;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.game.entities.city.Building;
import com.torromex.rupee.view.BuildingLevelView;
import com.torromex.rupee.view.misc.PriceView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SacrificeTest {

    @Test
    public void tapOnBuiltAltarOpensAltar() throws Exception {
        View altar = openAltarWith3Amulets(GameHost.start());
        // 29 hut levels plus the altar make 30 levels; at 10 levels an amulet, that gives 3.
        assertEquals("3", text(altar, R.id.sacrifice_update_amulets_count_text_view));
        assertEquals("30 buildings = 3 new amulets", text(altar, R.id.sacrifice_update_amulets_count_description_text_view));
        // The titans top button is not found here, with no sacrifice made yet.
        assertNull(altar.findViewById(R.id.sacrifice_titan_top_button));
    }

    @Test
    public void amuletsBuyAltarUpgradesWhileTheyLast() throws Exception {
        View altar = openAltarWith3Amulets(GameHost.start());
        View bank = altar.findViewById(R.id.sacrifice_update_bank_bonus_view);
        // The first two bank levels cost one amulet each, leaving 1 of the 3.
        bank.findViewById(R.id.sacrifice_item_update_button).performClick();
        bank.findViewById(R.id.sacrifice_item_update_button).performClick();
        assertEquals("1", text(altar, R.id.sacrifice_update_amulets_count_text_view));
        assertEquals("+121%", text(bank, R.id.sacrifice_item_building_percent_text_view));
        assertEquals("+10% building speed", text(altar, R.id.sacrifice_update_gold_percent_text_view));
        // the third level costs 2 amulets: its button is off, while a first level elsewhere still costs 1
        assertEquals("2", text(bank, R.id.sacrifice_item_update_price_text_view));
        assertFalse(bank.findViewById(R.id.sacrifice_item_update_button).isEnabled());
        assertTrue(altar.findViewById(R.id.sacrifice_update_cps_bonus_view)
                .findViewById(R.id.sacrifice_item_update_button).isEnabled());

        // a finished building counts the amulets anew and drops the pending levels with them
        build(1, 1);
        assertEquals(3, Manager.getSacrificeState().getImaginaryAmulets());
        assertEquals(0, Manager.getSacrificeState().getAltarUpgrades().get(1).getImaginaryLevel());
    }

    @Test
    public void sacrificeRestartsKingdomKeepingAmuletsUpgradesAndCity() throws Exception {
        // One bank level is bought, so 3 − 1 = 2 amulets remain and the bank upgrade keeps level 1
        // while the city restarts.
        sacrificeKingdom(GameHost.start(), 1);
        assertEquals(0, Manager.getGameState().getBuildings().get(0).getLevel());
        assertEquals(2, Manager.getSacrificeState().getAmulets());
        assertEquals(1, Manager.getSacrificeState().getAltarUpgrades().get(1).getLevel());
        assertEquals(1, Manager.getSacrificeState().getTotalSacrifices());
        assertEquals(1, Manager.getSacrificeState().getSacrificedCities().size());
    }

    @Test
    public void museumListsSacrificedCityAndOpensIt() throws Exception {
        MainActivity main = sacrificeKingdom(GameHost.start(), 0);
        openAltar(main).findViewById(R.id.sacrifice_titan_sacrifices_button).performClick();
        RecyclerView list = fragmentView(main, SacrificeCitiesFragment.class).findViewById(R.id.titan_top_recycler_view);
        // The list fills only after layout, so it is polled until its single row appears.
        GameHost.waitFor(() -> list.getChildCount() == 1, 5000);
        assertEquals("Hut x29", text(list.getChildAt(0), R.id.sacrifice_city_item_building));
        assertEquals("30 buildings, 0 artifacts", text(list.getChildAt(0), R.id.sacrifice_city_item_description));
        assertEquals("3", text(list.getChildAt(0), R.id.sacrifice_city_item_amulets_count_text_view));
        // the sacrificed kingdom's 29 huts made 29 rupees a second
        assertEquals("29 ₹", ((PriceView) list.getChildAt(0).findViewById(R.id.sacrifice_city_item_price_view))
                .getValueTextView().getText().toString());

        list.getChildAt(0).performClick();
        // Robolectric records the intent instead of starting the activity, so it is taken from the
        // shadow and the city screen is built from it.
        Intent open = shadowOf(main).getNextStartedActivity();
        SacrificeCityActivity city = Robolectric.buildActivity(SacrificeCityActivity.class, open).setup().visible().get();
        assertFalse(city.isFinishing());
        // The shown city keeps the 29 hut levels it had when sacrificed.
        assertEquals(29, find(city.getWindow().getDecorView(), BuildingLevelView.class).getLevel());
    }

    @Test
    public void altarOpensOnlyOnceBuiltAndFromTheShop() throws Exception {
        MainActivity main = GameHost.start();
        find(main.getWindow().getDecorView(), BuildingSacrificeViewController.class).performClick();
        // Before the altar exists, tapping its street view must not add the altar fragment.
        GameHost.idle(300);
        assertTrue(main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof SacrificeFragment));
        // Builds one level of each of the first four buildings; index 3 is the altar.
        for (int i = 0; i < 4; i++) build(i, 1);
        main.findViewById(R.id.layout_tabbar_build).performClick();
        GameHost.waitFor(() -> find(main.getWindow().getDecorView(), ShopBuildingSacrificeItemViewController.class) != null, 5000);
        find(main.getWindow().getDecorView(), ShopBuildingSacrificeItemViewController.class)
                .findViewById(R.id.layout_shop_building_item_sacrifice_enter_button).performClick();
        // 4 building levels make no amulet by the setting of 10, but the altar gives at least one
        assertEquals("1", text(fragmentView(main, SacrificeFragment.class), R.id.sacrifice_update_amulets_count_text_view));
    }

    @Test
    public void sacrificeRemindsOfUnspentAmuletsAndCancelKeepsKingdom() throws Exception {
        MainActivity main = GameHost.start();
        View altar = openAltarWith3Amulets(main);
        altar.findViewById(R.id.sacrifice_update_sacrifice_button).performClick();
        // With 3 amulets unspent, the sacrifice button first shows this reminder; the negative
        // button closes it.
        assertEquals("You will get amulets for the sacrifice.", answer(DialogInterface.BUTTON_NEGATIVE));
        altar.findViewById(R.id.sacrifice_update_bank_bonus_view).findViewById(R.id.sacrifice_item_update_button).performClick();
        altar.findViewById(R.id.sacrifice_update_bank_bonus_view).findViewById(R.id.sacrifice_item_update_button).performClick();
        // Two bank levels and one cps level spend all 3 amulets, so the next press skips the
        // reminder and shows the restart warning.
        altar.findViewById(R.id.sacrifice_update_cps_bonus_view).findViewById(R.id.sacrifice_item_update_button).performClick();
        altar.findViewById(R.id.sacrifice_update_sacrifice_button).performClick();
        assertEquals("Your city will start again from the beginning.", answer(DialogInterface.BUTTON_NEGATIVE));
        GameHost.idle(300);
        assertFalse(main.isFinishing());
        assertEquals(0, Manager.getSacrificeState().getTotalSacrifices());
        // Cancelling keeps the kingdom: no sacrifice is counted and the 29 hut levels stay.
        assertEquals(29, Manager.getGameState().getBuildings().get(0).getLevel());
    }

    @Test
    public void sacrificeIsSavedAndAddsUp() throws Exception {
        MainActivity main = sacrificeKingdom(GameHost.start(), 1);
        assertEquals(1, savedSacrifice().getInt("total_sacrifices"));
        assertEquals(2, savedSacrifice().getInt("amulets"));

        // The second sacrifice buys no levels, so its 3 amulets add to the 2 kept: 5.
        sacrificeKingdom(main, 0);
        JSONObject saved = savedSacrifice();
        assertEquals(2, saved.getInt("total_sacrifices"));
        assertEquals(5, saved.getInt("amulets"));
        assertEquals(1, saved.getJSONArray("upgrades").getJSONObject(1).getInt("level"));
        assertEquals(2, saved.getJSONArray("sacrificed_cities").length());
        // A city name that neither saved sacrifice matches makes the activity finish at once.
        Intent unknown = new Intent().putExtra(SacrificeCityActivity.EXTRA_SACRIFICED_CITY_NAME, "sacrificed_city_3");
        assertTrue(Robolectric.buildActivity(SacrificeCityActivity.class, unknown).setup().get().isFinishing());
    }

    /**
     * Reads the saved "state" file in the app's files directory and returns its "sacrifice"
     * object.
     */
    static JSONObject savedSacrifice() throws Exception {
        File state = new File(RuntimeEnvironment.getApplication().getFilesDir(), "state");
        return new JSONObject(new String(Files.readAllBytes(state.toPath()), StandardCharsets.UTF_8)).getJSONObject("sacrifice");
    }

    @Test
    public void titansTopVisitsOthersAndRenamesSelf() throws Exception {
        MainActivity main = GameHost.start();
        GameHost.gameServer.addPlayer("Visited", 1, 0, 1000, null, null);
        main = sacrificeKingdom(main, 0);
        openAltar(main).findViewById(R.id.sacrifice_titan_top_button).performClick();
        RecyclerView list = fragmentView(main, SacrificeTopFragment.class).findViewById(R.id.titan_top_recycler_view);
        // Before renaming, the player is listed under "Player " plus its id.
        String me = "Player " + Manager.getGeneralState().getPlayerId();
        GameHost.waitFor(() -> row(list, me) != null, 5000);
        row(list, me).performClick();
        rename("X");
        // The nick "X" is not accepted, so the current nick is unchanged.
        assertEquals(me, Manager.getGeneralState().getCurrentNick());
        row(list, me).performClick();
        rename("Hero");
        GameHost.waitFor(() -> row(list, "Hero") != null, 5000);
        assertEquals("Hero", GameHost.gameServer.player(Manager.getGeneralState().getPlayerId()).getString("nick"));

        row(list, "Visited").performClick();
        // main is reassigned above and so cannot be used in a lambda; this final copy can.
        MainActivity top = main;
        GameHost.waitFor(() -> shadowOf(top).peekNextStartedActivity() != null, 5000);
        assertEquals(FriendCityActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Visited", Manager.getGameState().getSelectedFriend().getNick());
    }

    /** The shown row of the titans top with the nick, or null. */
    static View row(RecyclerView list, String nick) {
        // Only the laid-out children are searched, so a row scrolled out of view returns null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.titan_top_item_friend_name).equals(nick)) return list.getChildAt(i);
        }
        return null;
    }

    static void rename(String nick) {
        GameHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.layout_alert_edit_text)).setText(nick);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** Presses a button of the showing dialog; returns the dialog's message. */
    static String answer(int button) {
        // The message is read before the click, because the click closes the dialog; the short
        // idle afterwards lets the posted follow-up work run.
        GameHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = text(dialog.getWindow().getDecorView(), android.R.id.message);
        dialog.getButton(button).performClick();
        GameHost.idle(100);
        return message;
    }

    /** Builds 29 huts and the altar (30 levels: 3 amulets) and opens the altar. */
    static View openAltarWith3Amulets(MainActivity main) {
        build(0, 29);
        return openAltar(main);
    }

    /** Builds the altar and taps it on the street. */
    static View openAltar(MainActivity main) {
        // The altar is the building at index 3, and its street view is tapped once it is built.
        build(3, 1);
        find(main.getWindow().getDecorView(), BuildingSacrificeViewController.class).performClick();
        return fragmentView(main, SacrificeFragment.class);
    }

    /** Sacrifices a kingdom worth 3 amulets after buying bank levels (at most 2, so amulets are left). */
    static MainActivity sacrificeKingdom(MainActivity main, int bankLevels) {
        // One or two bank levels or none leave amulets unspent, so two confirmations follow: the
        // unspent-amulets reminder, then the restart warning.
        View altar = openAltarWith3Amulets(main);
        for (int i = 0; i < bankLevels; i++) {
            altar.findViewById(R.id.sacrifice_update_bank_bonus_view).findViewById(R.id.sacrifice_item_update_button).performClick();
        }
        altar.findViewById(R.id.sacrifice_update_sacrifice_button).performClick();
        confirm();
        confirm();
        return restarted(main);
    }

    /** Buys levels of the building at the index with people given through the game, and waits for them. */
    static void build(int index, int levels) {
        Building b = Manager.getGameState().getBuildings().get(index);
        // The target is taken before buying, because the level only rises once the upgrade
        // finishes.
        int target = b.getLevel() + levels;
        // Adds exactly the price of the levels, so the purchase spends it and leaves the previous
        // people total.
        Manager.getGameManager().addPeople(b.getUpgradePrice(levels));
        Manager.getGameManager().buyUpgradeForBuilding(b, levels, null);
        GameHost.waitFor(() -> b.getLevel() == target, 10000);
    }

    static void confirm() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** Follows the restart through the loader; the finished main screen stops as Android would stop it. */
    static MainActivity restarted(MainActivity main) {
        // Sacrifice finishes the main screen and starts the loader, whose intent is taken to start
        // the game again.
        GameHost.waitFor(main::isFinishing, 5000);
        Intent loader = shadowOf(main).getNextStartedActivity();
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        return GameHost.startAgain(loader);
    }

    static View fragmentView(MainActivity main, Class<? extends Fragment> type) {
        // Waits until a fragment of the type has a view, then returns the first such fragment's
        // view.
        GameHost.waitFor(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> type.isInstance(f) && f.getView() != null), 5000);
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().get().getView();
    }

    /** Drags the list down. Robolectric runs the spinner's animation but never tells the spinner view it ended, as a drawn frame would. */
    static void pull(ViewGroup v) throws Exception {
        // All events share one timestamp; the drag moves from y 10 through 60, 110 and on to 1000
        // in 50-px steps before release.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 60; y <= 1000; y += 50) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000, 0));
        GameHost.idle(500);
        // onAnimationEnd is not public, so it is called through reflection.
        Method ended = View.class.getDeclaredMethod("onAnimationEnd");
        ended.setAccessible(true);
        ended.invoke(v.getChildAt(v.getChildCount() - 1)); // the spinner, brought to front by the drag
    }

    static String text(View root, int id) {
        // Throws if the id is missing or its view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that checks the root first, then each child subtree in order; returns the
     * first match, or null if none matches.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
