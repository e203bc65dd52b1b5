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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.torromex.rupee.controller.core.MainActivity;
import com.torromex.rupee.controller.core.SacrificeCityActivity;
import com.torromex.rupee.controller.fragments.SacrificeCitiesFragment;
import com.torromex.rupee.controller.fragments.SacrificeFragment;
import com.torromex.rupee.controller.fragments.SacrificeTopFragment;
import com.torromex.rupee.controller.viewControllers.street.BuildingSacrificeViewController;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.game.entities.city.Building;
import com.torromex.rupee.view.BuildingLevelView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SacrificeTest {

    @Test
    public void tapOnBuiltAltarOpensAltar() throws Exception {
        View altar = openAltarWith3Amulets(GameHost.start());
        assertEquals("3", text(altar, R.id.sacrifice_update_amulets_count_text_view));
        assertEquals("30 buildings = 3 new amulets", text(altar, R.id.sacrifice_update_amulets_count_description_text_view));
        assertNull(altar.findViewById(R.id.sacrifice_titan_top_button));
    }

    @Test
    public void amuletsBuyAltarUpgradesWhileTheyLast() throws Exception {
        View altar = openAltarWith3Amulets(GameHost.start());
        View bank = altar.findViewById(R.id.sacrifice_update_bank_bonus_view);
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
    }

    @Test
    public void sacrificeRestartsKingdomKeepingAmuletsUpgradesAndCity() throws Exception {
        MainActivity main = GameHost.start();
        View altar = openAltarWith3Amulets(main);
        altar.findViewById(R.id.sacrifice_update_bank_bonus_view).findViewById(R.id.sacrifice_item_update_button).performClick();
        altar.findViewById(R.id.sacrifice_update_sacrifice_button).performClick();
        confirm();
        confirm();
        restarted(main);
        assertEquals(0, Manager.getGameState().getBuildings().get(0).getLevel());
        assertEquals(2, Manager.getSacrificeState().getAmulets());
        assertEquals(1, Manager.getSacrificeState().getAltarUpgrades().get(1).getLevel());
        assertEquals(1, Manager.getSacrificeState().getTotalSacrifices());
        assertEquals(1, Manager.getSacrificeState().getSacrificedCities().size());
    }

    @Test
    public void titansTopShowsServerPlayersAndOwnPlace() throws Exception {
        MainActivity main = GameHost.start();
        GameHost.gameServer.addPlayer("Novice", 1, 0, 1, null, null);
        main = sacrificeKingdom(main);
        View altar = openAltar(main);
        assertEquals("1", text(altar, R.id.sacrifice_titan_top_place_text_view));
        altar.findViewById(R.id.sacrifice_titan_top_button).performClick();
        View top = fragmentView(main, SacrificeTopFragment.class);
        RecyclerView list = top.findViewById(R.id.titan_top_recycler_view);
        GameHost.waitFor(() -> list.getChildCount() == 2, 5000);
        assertEquals("Player " + Manager.getGeneralState().getPlayerId(), text(list.getChildAt(0), R.id.titan_top_item_friend_name));
        assertEquals("1", text(list.getChildAt(0), R.id.titan_top_item_place_text));
        assertEquals("Novice", text(list.getChildAt(1), R.id.titan_top_item_friend_name));

        GameHost.gameServer.addPlayer("Titan", 1, 0, 5, null, null);
        pull(top.findViewById(R.id.titan_top_refresh_layout));
        GameHost.waitFor(() -> list.getChildCount() == 3, 5000);
        assertEquals("Titan", text(list.getChildAt(1), R.id.titan_top_item_friend_name));
        assertEquals("5", text(list.getChildAt(1), R.id.titan_top_item_sacrifice_count));
    }

    @Test
    public void museumListsSacrificedCityAndOpensIt() throws Exception {
        MainActivity main = sacrificeKingdom(GameHost.start());
        openAltar(main).findViewById(R.id.sacrifice_titan_sacrifices_button).performClick();
        RecyclerView list = fragmentView(main, SacrificeCitiesFragment.class).findViewById(R.id.titan_top_recycler_view);
        GameHost.waitFor(() -> list.getChildCount() == 1, 5000);
        assertEquals("Hut x29", text(list.getChildAt(0), R.id.sacrifice_city_item_building));
        assertEquals("30 buildings, 0 artifacts", text(list.getChildAt(0), R.id.sacrifice_city_item_description));
        assertEquals("3", text(list.getChildAt(0), R.id.sacrifice_city_item_amulets_count_text_view));

        list.getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        SacrificeCityActivity city = Robolectric.buildActivity(SacrificeCityActivity.class, open).setup().visible().get();
        assertFalse(city.isFinishing());
        assertEquals(29, find(city.getWindow().getDecorView(), BuildingLevelView.class).getLevel());
    }

    /** Builds 29 huts and the altar (30 levels: 3 amulets) and opens the altar. */
    static View openAltarWith3Amulets(MainActivity main) {
        build(0, 29);
        return openAltar(main);
    }

    /** Builds the altar and taps it on the street. */
    static View openAltar(MainActivity main) {
        build(3, 1);
        find(main.getWindow().getDecorView(), BuildingSacrificeViewController.class).performClick();
        return fragmentView(main, SacrificeFragment.class);
    }

    static MainActivity sacrificeKingdom(MainActivity main) {
        openAltarWith3Amulets(main).findViewById(R.id.sacrifice_update_sacrifice_button).performClick();
        confirm();
        confirm();
        return restarted(main);
    }

    /** Buys levels of the building at the index with people given through the game, and waits for them. */
    static void build(int index, int levels) {
        Building b = Manager.getGameState().getBuildings().get(index);
        int target = b.getLevel() + levels;
        Manager.getGameManager().addPeople(b.getUpgradePrice(levels));
        Manager.getGameManager().buyUpgradeForBuilding(b, levels, null);
        GameHost.waitFor(() -> b.getLevel() == target, 10000);
    }

    static void confirm() {
        GameHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameHost.idle(100);
    }

    /** Follows the restart through the loader; the finished main screen stops as Android would stop it. */
    static MainActivity restarted(MainActivity main) {
        GameHost.waitFor(main::isFinishing, 5000);
        Intent loader = shadowOf(main).getNextStartedActivity();
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        return GameHost.startAgain(loader);
    }

    static View fragmentView(MainActivity main, Class<? extends Fragment> type) {
        GameHost.waitFor(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> type.isInstance(f) && f.getView() != null), 5000);
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().get().getView();
    }

    /** Drags the list down. Robolectric runs the spinner's animation but never tells the spinner view it ended, as a drawn frame would. */
    static void pull(ViewGroup v) throws Exception {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 60; y <= 1000; y += 50) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000, 0));
        GameHost.idle(500);
        Method ended = View.class.getDeclaredMethod("onAnimationEnd");
        ended.setAccessible(true);
        ended.invoke(v.getChildAt(v.getChildCount() - 1)); // the spinner, brought to front by the drag
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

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
