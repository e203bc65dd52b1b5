/*
 * Robolectric UI tests of the shop, covering tab switching and badges, buying buildings and the
 * altar, artifacts, the bank, star packs through billing, and the fortune wheel. Each test starts
 * the game through GameHost, or through startWithStore to bind PaidBillingService as the billing
 * service. It then clicks views, idles the main looper and checks the model through Manager. The
 * game starts with 20 stars, and each star count asserted here is worked out from that. The static
 * lookup helpers at the end are shared with ShopRulesTest.
 */
package com.torromex.rupee;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.UnpaidBillingService;
import com.torromex.rupee.controller.core.MainActivity;
import com.torromex.rupee.controller.dialogs.AfterSpinDialog;
import com.torromex.rupee.controller.dialogs.MarketDialog;
import com.torromex.rupee.controller.fragments.ShopArtifactsFragment;
import com.torromex.rupee.controller.fragments.ShopBankFragment;
import com.torromex.rupee.controller.fragments.ShopBuildingFragment;
import com.torromex.rupee.controller.fragments.ShopMarketFragment;
import com.torromex.rupee.controller.fragments.ShopRouletteFragment;
import com.torromex.rupee.controller.viewControllers.ShopBuildingSacrificeItemViewController;
import com.torromex.rupee.controller.viewControllers.ShopBuildingSimpleItemViewController;
import com.torromex.rupee.controller.viewControllers.street.BuildingViewController;
import com.torromex.rupee.controller.viewHolders.MarketItemViewHolder;
import com.torromex.rupee.controller.viewHolders.ShopArtifactViewHolder;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.People;
import com.torromex.rupee.model.game.entities.FortuneOutcome;
import com.torromex.rupee.model.game.entities.city.Building;
import com.torromex.sound.SoundPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ShopTest {
    @Test
    public void shopTabsOpenSwitchShowBadgesAndClose() throws Exception {
        MainActivity main = GameHost.start();
        Manager.getGameManager().addPeople(new People(400.0));
        View landing = main.findViewById(R.id.landing_tabbar);
        View tabs = main.findViewById(R.id.shop_tabbar);
        View shop = main.findViewById(R.id.activity_main_shop_container);
        // Waiting over a second lets the tab bar badges refresh for the 400 people before they are
        // read.
        GameHost.idle(1100);
        assertEquals("2", text(landing, R.id.layout_tabbar_build_shield_text));
        assertEquals("1", text(landing, R.id.layout_tabbar_powerup_shield_text));
        // The bank badge shows the bank part as a whole percent, truncated by the int cast: 0.375
        // becomes "37%".
        assertEquals((int) (Manager.getGameState().getBankPart() * 100) + "%", text(landing, R.id.layout_tabbar_bank_shield_not_ready_text));
        assertEquals("3", text(landing, R.id.layout_tabbar_roulette_shield_text));

        landing.findViewById(R.id.layout_tabbar_build).performClick();
        GameHost.idle(300);
        assertEquals(View.VISIBLE, shop.getVisibility());
        assertTrue(shopFragment(main) instanceof ShopBuildingFragment);
        // These are parallel arrays. Each tab click must show the fragment of the matching class
        // and select that tab, while the build tab stays unselected.
        int[] ids = {R.id.layout_tabbar_powerup, R.id.layout_tabbar_bank, R.id.layout_tabbar_shop, R.id.layout_tabbar_roulette};
        Class<?>[] kinds = {ShopArtifactsFragment.class, ShopBankFragment.class, ShopMarketFragment.class, ShopRouletteFragment.class};
        for (int i = 0; i < ids.length; i++) {
            tabs.findViewById(ids[i]).performClick();
            GameHost.idle(300);
            assertTrue(kinds[i].isInstance(shopFragment(main)));
            assertTrue(tabs.findViewById(ids[i]).isSelected());
            assertFalse(tabs.findViewById(R.id.layout_tabbar_build).isSelected());
        }
        // Back closes the whole shop, hiding its container and removing its fragment, not just the
        // current tab.
        main.onBackPressed();
        GameHost.idle(300);
        assertEquals(View.GONE, shop.getVisibility());
        assertNull(shopFragment(main));

        // The landing bar's shop tab opens the shop straight on the market page.
        landing.findViewById(R.id.layout_tabbar_shop).performClick();
        GameHost.idle(300);
        assertTrue(shopFragment(main) instanceof ShopMarketFragment);
        main.findViewById(R.id.activity_main_shop_close_button).performClick();
        GameHost.idle(300);
        assertEquals(View.GONE, shop.getVisibility());
    }

    @Test
    public void buildingIsBoughtForPeopleStarsAndAdAndShowsOnStreet() throws Exception {
        MainActivity main = GameHost.start();
        Manager.getGameManager().addPeople(new People(20.0));
        main.findViewById(R.id.landing_tabbar).findViewById(R.id.layout_tabbar_build).performClick();
        GameHost.idle(300);
        Building hut = Manager.getGameState().getBuildings().get(0);
        View item = buildingPage(main, hut);
        item.findViewById(R.id.layout_shop_building_item_simple_buy_people_button).performClick();
        // The 15-people price is taken at the click itself, 20 → 5, while the level change only
        // shows after the wait.
        assertEquals(5.0, Manager.getGameState().getPeopleTotal().getValue(), 0.001);
        GameHost.idle(3000);
        assertEquals(1, hut.getLevel());
        // The street view is matched by the building object itself, so the level label checked
        // later is the hut's own.
        BuildingViewController onStreet = find(main.findViewById(R.id.layout_city_controller), BuildingViewController.class,
                v -> v.getBuilding() == hut);
        TextView level = onStreet.getLevelView().findViewById(R.id.building_level_text);
        assertEquals("1", level.getText().toString());

        // ×10 costs 45 stars of 20: the star shop asks for the 25 missing
        View multiplier = item.findViewById(R.id.layout_shop_building_item_simple_multiplier_coefficient_button);
        multiplier.performClick();
        assertEquals("10", text(item, R.id.layout_shop_building_item_simple_multiplier_coefficient_text));
        assertEquals("45", text(item, R.id.layout_shop_building_item_simple_coins_price_text));
        item.findViewById(R.id.layout_shop_building_item_simple_buy_coins_button).performClick();
        GameHost.idle(300);
        Dialog shop = ShadowDialog.getLatestDialog();
        assertTrue(shop instanceof MarketDialog && shop.isShowing());
        shop.dismiss();
        assertEquals(1, hut.getLevel());

        // Another click moves the multiplier off ×10. The buy then costs 5 stars (20 → 15) and
        // adds one level.
        multiplier.performClick();
        item.findViewById(R.id.layout_shop_building_item_simple_buy_coins_button).performClick();
        GameHost.idle(300);
        assertEquals(15, Manager.getGameState().getStars());
        assertEquals(2, hut.getLevel());

        View ad = item.findViewById(R.id.layout_shop_building_item_simple_buy_ads_button);
        assertEquals(View.GONE, ad.getVisibility());
        // the "+1 building" ad is offered once five minutes (real time) passed since the last watch and purchases
        long before = System.currentTimeMillis() - 301000;
        Manager.getGameState().setLastRewardedlWatch(before);
        Manager.getGameState().setLastNextBuildingBought(before);
        Manager.getGameState().setLastCurrentBuildingWatch(before);
        // The ad button's visibility is re-checked over time, so the test polls for it instead of
        // reading it once.
        GameHost.waitFor(() -> ad.getVisibility() == View.VISIBLE, 5000);
        ad.performClick();
        GameHost.idle(300);
        // Watching the ad adds one level, 2 → 3, and the same street label found earlier must
        // follow.
        assertEquals(3, hut.getLevel());
        assertEquals("3", level.getText().toString());
    }

    @Test
    public void altarIsBuiltForStarsAndEnteredFromShop() throws Exception {
        MainActivity main = GameHost.start();
        for (int i = 0; i < 3; i++) {
            // Levelling the first three buildings opens the altar, building 3, for sale.
            Manager.getGameState().getBuildings().get(i).customLevelUpWithLevel(1);
        }
        Building altar = Manager.getGameState().getBuildings().get(3);
        main.findViewById(R.id.landing_tabbar).findViewById(R.id.layout_tabbar_build).performClick();
        GameHost.idle(300);
        main.findViewById(R.id.fragment_shop_building_next_page).performClick();
        main.findViewById(R.id.fragment_shop_building_next_page).performClick();
        GameHost.idle(1000);
        // The page is matched by its building, because the pager can keep neighbouring pages among
        // its children.
        ShopBuildingSacrificeItemViewController page = find(main.findViewById(R.id.fragment_shop_building_view_pager),
                ShopBuildingSacrificeItemViewController.class, v -> v.getBuilding() == altar);
        View enter = page.findViewById(R.id.layout_shop_building_item_sacrifice_enter_button);
        assertEquals(View.INVISIBLE, enter.getVisibility());
        // The altar costs 20 stars, all the stars the game starts with, so none are left after
        // buying it.
        assertEquals("20", text(page, R.id.layout_shop_building_item_sacrifice_coins_price_text));
        page.findViewById(R.id.layout_shop_building_item_sacrifice_buy_coins_button).performClick();
        GameHost.idle(3000);
        assertEquals(1, altar.getLevel());
        assertEquals(0, Manager.getGameState().getStars());
        assertTrue(Manager.getSacrificeState().isSacrificeAvailable());
        // The enter button only shows once the altar is built and sacrifice is available.
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        GameHost.waitFor(() -> main.findViewById(R.id.activity_main_sacrifice_fragment_container).getVisibility() == View.VISIBLE, 5000);
    }

    @Test
    public void artifactsAreBoughtForPeopleAndStarsAndApply() throws Exception {
        MainActivity main = GameHost.start();
        Manager.getGameManager().addPeople(new People(400.0));
        main.findViewById(R.id.landing_tabbar).findViewById(R.id.layout_tabbar_powerup).performClick();
        GameHost.idle(500);
        double ppc = Manager.getGameState().getPeoplePerClick().getValue();
        // Artifact 2 is priced in people: 400 − 300 leaves 100, and it raises people per click.
        artifactRow(main, 2).findViewById(R.id.shop_art_item_price_view).performClick();
        GameHost.idle(3000);
        assertEquals(100.0, Manager.getGameState().getPeopleTotal().getValue(), 0.001);
        assertTrue(Manager.getGameState().getPeoplePerClick().getValue() > ppc);
        assertNull(artifactRow(main, 2));

        // the chest (5 stars) raises buildings by two levels
        artifactRow(main, 5).findViewById(R.id.shop_art_item_crystal_button).performClick();
        GameHost.idle(3000);
        // 20 − 5 = 15 stars after one chest.
        assertEquals(15, Manager.getGameState().getStars());
        assertEquals(2, Manager.getGameState().getBuildings().stream().mapToInt(Building::getLevel).sum());
        // the rest of the stars buy three more chests: eight draws raise more than one building
        for (int i = 0; i < 3; i++) {
            artifactRow(main, 5).findViewById(R.id.shop_art_item_crystal_button).performClick();
            GameHost.idle(3000);
        }
        // Four chests at two levels each give 8 levels in total; the next check expects them
        // spread over more than one building.
        assertEquals(8, Manager.getGameState().getBuildings().stream().mapToInt(Building::getLevel).sum());
        assertTrue(Manager.getGameState().getBuildings().stream().filter(b -> b.getLevel() > 0).count() > 1);
    }

    /**
     * Scans only the rows the RecyclerView currently has attached and returns null when none
     * matches. Tests use that null to check that a bought artifact's row is gone.
     */
    static View artifactRow(MainActivity main, int artifactId) {
        RecyclerView list = main.findViewById(R.id.fragment_shop_artifact_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            ShopArtifactViewHolder holder = (ShopArtifactViewHolder) list.getChildViewHolder(list.getChildAt(i));
            if (holder.getArtifact().getIdentifier() == artifactId) {
                return holder.itemView;
            }
        }
        return null;
    }

    @Test
    public void bankIsCollectedAndUpgradedAndKeepsReactingAfterBackground() throws Exception {
        MainActivity main = GameHost.start();
        main.findViewById(R.id.landing_tabbar).findViewById(R.id.layout_tabbar_bank).performClick();
        // The bank fills over time, so the test waits until it holds something before collecting.
        GameHost.waitFor(() -> Manager.getGameState().getBankCurrent().getValue() > 0, 5000);
        GameHost.idle(300);
        View take = main.findViewById(R.id.fragment_bank_take_button);
        assertTrue(take.isEnabled());
        double stored = Manager.getGameState().getBankCurrent().getValue();
        take.performClick();
        // Taking moves the whole bank into the people total, which starts at 0, and leaves the
        // bank empty and the button disabled.
        assertEquals(stored, Manager.getGameState().getPeopleTotal().getValue(), 0.001);
        assertEquals(0.0, Manager.getGameState().getBankCurrent().getValue(), 0.001);
        assertFalse(take.isEnabled());

        String capacity = text(main.getWindow().getDecorView(), R.id.text_capacity);
        main.findViewById(R.id.fragment_bank_update_capacity_starts).performClick();
        GameHost.idle(300);
        // The capacity upgrade costs 5 stars (20 → 15) and must change the capacity text.
        assertEquals(15, Manager.getGameState().getStars());
        assertNotEquals(capacity, text(main.getWindow().getDecorView(), R.id.text_capacity));

        // A full pause-stop-restart-resume cycle checks that the bank screen still updates and
        // reacts after the activity comes back.
        GameHost.mainController.pause().stop();
        GameHost.idle(300);
        GameHost.mainController.restart().resume();
        GameHost.idle(300);
        assertTrue(text(main.getWindow().getDecorView(), R.id.text_p_per_minute).startsWith("10 "));
        main.findViewById(R.id.fragment_bank_update_ppm_stars).performClick();
        GameHost.idle(300);
        assertEquals(10, Manager.getGameState().getStars());
        // The per-minute upgrade costs 5 more stars (15 → 10) and raises the rate from 10 to 20.
        assertTrue(text(main.getWindow().getDecorView(), R.id.text_p_per_minute).startsWith("20 "));
    }

    @Test
    public void starPackThroughUnpaidBillingAddsNothing() throws Exception {
        MainActivity main = GameHost.start();
        main.findViewById(R.id.landing_tabbar).findViewById(R.id.layout_tabbar_shop).performClick();
        GameHost.idle(500);
        View pack = marketItem(main, 1);
        assertEquals("$0.99", text(pack, R.id.shop_market_item_buy_button));
        assertEquals("50", text(pack, R.id.shop_market_item_count));
        // the config's sale shows from the first start: 300 stars plus half
        assertEquals("450", text(marketItem(main, 2), R.id.shop_market_item_count));
        pack.performClick();
        GameHost.idle(300);
        // The SoundPool is read from SoundPlayer's private field so its shadow can confirm that
        // the tap sound played.
        assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(SoundPlayer.getPlayer(), "soundPool"))
                .wasResourcePlayed(R.raw.effect_tap));
        // With the unpaid service no purchase flow is launched, and stars stay at 20.
        assertNull(shadowOf(main).getLastIntentSenderRequest());
        assertEquals(20, Manager.getGameState().getStars());
    }

    @Test
    public void paidStarPackIsConsumedButItsSignatureIsRefusedWithoutTheStoreKey() throws Exception {
        PaidBillingService store = new PaidBillingService();
        MainActivity main = startWithStore(store);
        main.findViewById(R.id.landing_tabbar).findViewById(R.id.layout_tabbar_shop).performClick();
        GameHost.idle(500);
        marketItem(main, 1).performClick();
        ShadowActivity.IntentSenderRequest request = shadowOf(main).getLastIntentSenderRequest();
        assertNotNull(request);
        // The OK result is fed back with the store's own purchase data, as if the store's purchase
        // screen had returned.
        shadowOf(main).callOnActivityResult(request.requestCode, Activity.RESULT_OK, store.result);
        GameHost.idle(300);
        // The small pack's token is consumed exactly once, yet no stars are credited.
        assertEquals(Collections.singletonList("token-com.torromex.rupee.stars.small"), store.consumed);
        assertEquals(20, Manager.getGameState().getStars());
    }

    @Test
    public void fortuneWheelSpinsForStarsAndAfterAdAndAppliesOutcomeOnClose() throws Exception {
        PaidBillingService store = new PaidBillingService();
        MainActivity main = startWithStore(store);
        FortuneOutcome stars = Manager.getEntityManager().fortuneOutcomeWithId(5).copy();
        // A single possible outcome, a copy of outcome 5, makes every spin land on it.
        Manager.getFortuneState().setPossibleOutcomes(new ArrayList<>(Collections.singletonList(stars)));
        main.findViewById(R.id.landing_tabbar).findViewById(R.id.layout_tabbar_roulette).performClick();
        GameHost.idle(500);
        View tabs = main.findViewById(R.id.shop_tabbar);

        main.findViewById(R.id.rotate_for_pay).performClick();
        // The paid spin takes 5 stars (20 → 15) at once, and the tab bar then hides while the
        // wheel waits for a fling.
        assertEquals(15, Manager.getGameState().getStars());
        GameHost.waitFor(() -> tabs.getVisibility() == View.GONE, 5000);
        // Back during the unlocked wheel must not leave the roulette page.
        main.onBackPressed();
        assertTrue(shopFragment(main) instanceof ShopRouletteFragment);
        Dialog result = flingAndWait(main);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // The outcome is worth 3 stars, shown in the result dialog's description.
        assertEquals("3", ((TextView) result.findViewById(R.id.win_item_description)).getText().toString());
        // buying from the dialog's mini shop goes to the store from its owner activity; cancelling closes it
        RecyclerView mini = result.findViewById(R.id.fragment_shop_recycler_view);
        GameHost.idle(300);
        mini.getChildAt(0).performClick();
        ShadowActivity.IntentSenderRequest request = shadowOf(main).getLastIntentSenderRequest();
        assertNotNull(request);
        // Cancelling the store flow closes the result dialog, which applies the outcome: 15 + 3 =
        // 18.
        shadowOf(main).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);
        assertFalse(result.isShowing());
        assertEquals(18, Manager.getGameState().getStars());
        // the closed dialog no longer hears the ticks
        Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(main), "mReceivers");
        assertFalse(receivers.containsKey(ReflectionHelpers.getField(result, "broadcastReceiver")));

        main.findViewById(R.id.rotate_for_free).performClick();
        // The free spin uses one of the charges, 3 → 2.
        GameHost.waitFor(() -> Manager.getFortuneState().getChargesAmount() == 2, 5000);
        // a slow drag is no fling: the wheel is not spun and stays unlocked
        drag(main, 1000);
        GameHost.idle(300);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rotate_action).getVisibility());
        result = flingAndWait(main);
        result.findViewById(R.id.take_button).performClick();
        assertFalse(result.isShowing());
        // Taking by hand applies the outcome again: 18 + 3 = 21.
        assertEquals(21, Manager.getGameState().getStars());

        // a boost taken by hand is not taken again when the dialog's own 4 s close comes
        int bonuses = Manager.getGameState().getBonusesCollectedTotal();
        Manager.getFortuneState().setPossibleOutcomes(new ArrayList<>(Collections.singletonList(
                Manager.getEntityManager().fortuneOutcomeWithId(6).copy())));
        main.findViewById(R.id.rotate_for_free).performClick();
        GameHost.waitFor(() -> Manager.getFortuneState().getChargesAmount() == 1, 5000);
        flingAndWait(main).findViewById(R.id.take_button).performClick();
        // 4.5 s covers the dialog's own 4 s close; the bonus count must rise by one only.
        GameHost.idle(4500);
        assertEquals(bonuses + 1, Manager.getGameState().getBonusesCollectedTotal());
    }

    /** Flings the unlocked wheel and waits for the outcome dialog. */
    static Dialog flingAndWait(MainActivity main) {
        // The previous dialog is kept so that an older AfterSpinDialog is not taken for the new
        // one.
        Dialog before = ShadowDialog.getLatestDialog();
        // 20 ms between events makes the drag fast enough to spin the wheel. The wait allows up to
        // 20 s for the spin to end.
        drag(main, 20);
        GameHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AfterSpinDialog
                && ShadowDialog.getLatestDialog() != before, 20000);
        return ShadowDialog.getLatestDialog();
    }

    /** Drags the finger part way round the wheel's centre, one step every stepMillis. */
    static void drag(MainActivity main, int stepMillis) {
        View wheel = main.findViewById(R.id.roulette);
        int[] at = new int[2];
        wheel.getLocationOnScreen(at);
        float x = at[0] + wheel.getWidth() / 2f;
        float y = at[1] + wheel.getHeight() / 2f;
        // Offsets from the wheel's centre, running from its right side round towards below it.
        float[][] path = {{100, 0}, {100, 50}, {80, 80}, {60, 100}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < path.length; i++) {
            // Event times are set to stepMillis × i, so the speed the wheel sees comes from these
            // times, not from real time: 60 ms in all for steps of 20, 3000 ms for steps of 1000.
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, stepMillis * i, actions[i], x + path[i][0], y + path[i][1], 0));
        }
    }

    static View marketItem(MainActivity main, int shopItemId) {
        RecyclerView list = main.findViewById(R.id.fragment_shop_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            // The holder type is checked before casting, because the list can hold other kinds of
            // holders; null is returned when no attached row matches.
            if (holder instanceof MarketItemViewHolder && ((MarketItemViewHolder) holder).getShopItem().getIdentifier() == shopItemId) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** Starts the game with the test's paying store binder in place of the unpaid stand-in. */
    static MainActivity startWithStore(PaidBillingService store) throws Exception {
        GameHost.prepare();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                UnpaidBillingService.bindIntent(), UnpaidBillingService.COMPONENT, store);
        return GameHost.startAgain(null);
    }

    /**
     * Returns null when the pager has not created the building's page.
     */
    static View buildingPage(MainActivity main, Building building) {
        return find(main.findViewById(R.id.fragment_shop_building_view_pager), ShopBuildingSimpleItemViewController.class,
                v -> v.getBuilding() == building);
    }

    /** The first view of the type under root that matches. */
    static <T extends View> T find(View root, Class<T> type, java.util.function.Predicate<T> match) {
        // Searches depth first and checks the root before its children, so an outer match wins
        // over an inner one.
        if (type.isInstance(root) && match.test(type.cast(root))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Null once the shop is closed, which the tests use to check that closing removed the
     * fragment.
     */
    static Fragment shopFragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.activity_main_shop_fragment_container);
    }

    /**
     * The id must name a TextView under root; otherwise the cast or the null lookup throws and
     * fails the test.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
