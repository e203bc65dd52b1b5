/*
 * Tests the shop's refusal rules, the daily reward cycle, building-shop paging and the expiry of
 * timed artifacts. Each test starts the game through GameHost and drives the UI by clicks.
 * GameHost.idle or waitFor lets the main looper run, and the model is then read back through the
 * Manager singletons. Rows and pages are found with ShopTest's static view helpers.
 */
package com.torromex.rupee;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.torromex.rupee.controller.core.MainActivity;
import com.torromex.rupee.controller.dialogs.MarketDialog;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.People;
import com.torromex.rupee.model.game.entities.city.Building;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ShopRulesTest {
    @Test
    public void shortOfPeopleDoesNothingShortOfStarsOpensStarShopNoChargeAsksToWait() throws Exception {
        MainActivity main = GameHost.start();
        // Three stars is below the price of both star-paid actions tried here, the chest artifact
        // and the paid spin. Each must open the star shop instead of charging, and stars must stay
        // at 3.
        Manager.getGameState().setStars(3);
        View landing = main.findViewById(R.id.landing_tabbar);
        landing.findViewById(R.id.layout_tabbar_build).performClick();
        GameHost.idle(300);
        Building hut = Manager.getGameState().getBuildings().get(0);
        // The newest dialog is captured first so the test can prove the click opened no new
        // dialog. With no people the buy-for-people button must neither start an upgrade nor open
        // anything.
        Dialog before = ShadowDialog.getLatestDialog();
        ShopTest.buildingPage(main, hut).findViewById(R.id.layout_shop_building_item_simple_buy_people_button).performClick();
        GameHost.idle(300);
        assertFalse(hut.isUpgrading());
        assertSame(before, ShadowDialog.getLatestDialog());

        main.findViewById(R.id.shop_tabbar).findViewById(R.id.layout_tabbar_powerup).performClick();
        GameHost.idle(500);
        // Row 5 is the chest, which costs 5 stars in ShopTest; with only 3 stars the click must
        // open the star shop.
        ShopTest.artifactRow(main, 5).findViewById(R.id.shop_art_item_crystal_button).performClick();
        assertStarShop(main);

        main.findViewById(R.id.shop_tabbar).findViewById(R.id.layout_tabbar_roulette).performClick();
        GameHost.idle(500);
        main.findViewById(R.id.rotate_for_pay).performClick();
        assertStarShop(main);
        // After the refused paid spin the wheel's action buttons must still be visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttons).getVisibility());

        // No charges are left and the full repair time is still to run, so the free spin cannot
        // happen. The test waits for a "please wait" text anywhere in the window, then checks that
        // stars and charges are unchanged.
        Manager.getFortuneState().setChargesAmount(0);
        Manager.getFortuneState().setTimeToNextCharge(Manager.getGameDefaults().getFortuneChargesRepairTime());
        main.findViewById(R.id.rotate_for_free).performClick();
        String wait = main.getString(R.string.please_wait);
        // The whole window is searched because the message may be shown outside the shop
        // fragment's own views.
        GameHost.waitFor(() -> ShopTest.find(main.getWindow().getDecorView(), TextView.class,
                t -> wait.contentEquals(t.getText())) != null, 5000);
        assertEquals(3, Manager.getGameState().getStars());
        assertEquals(0, Manager.getFortuneState().getChargesAmount());
    }

    /**
     * Lets clicks settle, then requires the newest dialog to be a MarketDialog that is showing. It
     * dismisses the dialog so the next step starts with none open, and checks that nothing was
     * charged from the 3 stars.
     */
    private static void assertStarShop(MainActivity main) {
        GameHost.idle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MarketDialog && dialog.isShowing());
        dialog.dismiss();
        assertEquals(3, Manager.getGameState().getStars());
    }

    @Test
    public void dailyRewardWaitsBetweenDaysAndCyclesThroughFive() throws Exception {
        MainActivity main = GameHost.start();
        main.findViewById(R.id.landing_tabbar).findViewById(R.id.layout_tabbar_shop).performClick();
        GameHost.idle(500);
        View take = main.findViewById(R.id.shop_market_daily_take_button);
        TextView timer = main.findViewById(R.id.shop_market_daily_timer_text);
        // Five rounds walk the whole reward cycle. Each round checks that the button is enabled,
        // clicks it, and sees it disabled with the timer counting down from just under 24 hours.
        // The due time is then moved into the past so the next round can take again.
        for (int day = 1; day <= 5; day++) {
            assertTrue(take.isEnabled());
            take.performClick();
            assertFalse(take.isEnabled());
            // Waiting over a second lets the timer text refresh at least once, so it has left its
            // initial value before being read.
            GameHost.idle(1100);
            assertFalse(take.isEnabled());
            assertTrue(timer.getText().toString().startsWith("23:59:"));
            // Setting the next reward time 1 ms in the past stands in for a day passing, and the
            // following idle lets the periodic update re-enable the button.
            Manager.getGameState().setNextDailyRewardTime(System.currentTimeMillis() - 1);
            GameHost.idle(1100);
        }
        // After the fifth day the next reward id wraps back to 1.
        assertEquals(1, Manager.getGameState().getNextDailyRewardId());
        // 100 + 250 + 500 + 1000 + 2000 = 3850 people in total. Because the assertion is on the
        // total itself, the game must start with no people.
        assertEquals(100 + 250 + 500 + 1000 + 2000, Manager.getGameState().getPeopleTotal().getValue(), 0.001);
        // 25 stars: the 20 the game starts with plus 1 + 1 + 3 from the days that reward stars.
        assertEquals(20 + 1 + 1 + 3, Manager.getGameState().getStars());
    }

    @Test
    public void buildingShopOffersOnlyTheNextUnbuiltBuilding() throws Exception {
        MainActivity main = GameHost.start();
        // 15 people is enough for the hut, which takes 15 of 20 people in ShopTest.
        Manager.getGameManager().addPeople(new People(15.0));
        main.findViewById(R.id.landing_tabbar).findViewById(R.id.layout_tabbar_build).performClick();
        GameHost.idle(300);
        View next = main.findViewById(R.id.fragment_shop_building_next_page);
        // At the start neither paging arrow is shown, because no building is built yet.
        assertEquals(View.INVISIBLE, next.getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fragment_shop_building_prev_page).getVisibility());
        Building hut = Manager.getGameState().getBuildings().get(0);
        ShopTest.buildingPage(main, hut).findViewById(R.id.layout_shop_building_item_simple_buy_people_button).performClick();
        // Three seconds gives the level-up time to finish, the same wait ShopTest uses before
        // checking the level.
        GameHost.idle(3000);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        GameHost.idle(1000);
        View shop = ShopTest.buildingPage(main, Manager.getGameState().getBuildings().get(1));
        // Once the hut is built, building 1 is on sale: its "not available" text is gone.
        assertEquals(View.GONE, shop.findViewById(R.id.layout_shop_building_item_simple_not_available_text).getVisibility());
        // Building 1 is not built yet, so the arrow to the page after it is hidden again.
        assertEquals(View.INVISIBLE, next.getVisibility());
    }

    @Test
    public void timedArtifactAppliesUntilItsTimeRunsOut() throws Exception {
        MainActivity main = GameHost.start();
        // The bonus time is read before buying so the test can check both the doubling and the
        // restore against it.
        long x3Time = Manager.getGameState().getBonusX3Time();
        main.findViewById(R.id.landing_tabbar).findViewById(R.id.layout_tabbar_powerup).performClick();
        GameHost.idle(500);
        ShopTest.artifactRow(main, 4).findViewById(R.id.shop_art_item_crystal_button).performClick();
        GameHost.idle(3000);
        // While artifact 4 is owned the X3 bonus time is doubled, and its row leaves the shop
        // list.
        assertEquals(2 * x3Time, Manager.getGameState().getBonusX3Time());
        assertNull(ShopTest.artifactRow(main, 4));

        // Moving the revoke date 1 ms into the past expires the artifact. The following idle lets
        // the game revoke it, restore the bonus time, and return the artifact to the available
        // list and its row to the shop.
        Manager.getGameState().getBoughtArtifacts().get(0).setRevokeDate(System.currentTimeMillis() - 1);
        GameHost.idle(1000);
        assertEquals(x3Time, Manager.getGameState().getBonusX3Time());
        assertTrue(Manager.getGameState().getBoughtArtifacts().isEmpty());
        assertTrue(Manager.getGameState().getAvailableArtifacts().stream().anyMatch(a -> a.getIdentifier() == 4));
        assertNotNull(ShopTest.artifactRow(main, 4));
    }
}
