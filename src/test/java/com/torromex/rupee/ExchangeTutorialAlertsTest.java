/*
 * Robolectric tests that launch the game through GameHost and drive the exchange screen, the
 * tutorial, the rate dialog and the alert queue by clicking views, then check the results against
 * model state read through Manager. Each test begins with GameHost.start, which clears the static
 * game state and launches anew, so no test depends on another's leftovers. Game time moves only
 * inside GameHost.idle and GameHost.waitFor, which run the main looper in 50 ms steps, so every
 * check on timers or queued UI work follows one of them.
 */
package com.torromex.rupee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.torromex.rupee.controller.core.MainActivity;
import com.torromex.rupee.controller.dialogs.AfterSpinDialog;
import com.torromex.rupee.controller.dialogs.HelpLeagueRewardDialog;
import com.torromex.rupee.controller.dialogs.MarketDialog;
import com.torromex.rupee.controller.fragments.ShopArtifactsFragment;
import com.torromex.rupee.controller.fragments.ShopBuildingFragment;
import com.torromex.rupee.controller.fragments.ShopMarketFragment;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.People;
import com.torromex.rupee.model.alerts.AlertsManager;
import com.torromex.rupee.model.exchange.ExchangeManager;
import com.torromex.rupee.view.RateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ExchangeTutorialAlertsTest {

    /**
     * Reads a TextView's text by id; throws if the view is missing or is not a TextView.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Course views are composite, so the number lives in their inner course_value_text_view rather
     * than in the view found by id.
     */
    private static String value(MainActivity main, int courseViewId) {
        return ((TextView) main.findViewById(courseViewId).findViewById(R.id.course_value_text_view)).getText().toString();
    }

    @Test
    public void exchangeShowsServerRatesTradesAndMainPriceFollows() throws Exception {
        MainActivity main = GameHost.start();
        ExchangeManager exchange = Manager.getExchangeManager();
        // this hour's rate is fetched again, now at the server's new rate
        Manager.getExchangeState().getCourseUpdates().pollFirstEntry();
        // Set after the current hour's entry is dropped, so the refetch brings this rate rather
        // than the earlier one.
        GameHost.gameServer.setExchangeRate(150);
        Manager.getGameManager().addPeople(new People(100000));
        main.findViewById(R.id.exchange_button).performClick();
        // The 120 threshold tells the refetched rate apart; any buy course in the expected band,
        // 150*0.88=132 to 150*1.13=169.5, passes it.
        GameHost.waitFor(() -> text(main, R.id.exchange_price).equals(String.format("%.2f", exchange.getBuyCourse()))
                && exchange.getBuyCourse() > 120, 10000);
        GameHost.idle(200);

        double now = Double.parseDouble(text(main, R.id.fragment_exchange_text_rate_now));
        double ago2 = Double.parseDouble(text(main, R.id.fragment_exchange_text_rate_2hours_ago));
        assertEquals(exchange.getBuyCourse(), now, 0.001);
        assertTrue(now > 150 * 0.88 && now < 150 * 1.13);
        // The rate two hours back is checked against a base of 75 with the same band, 66 to 84.75.
        assertTrue(ago2 > 75 * 0.88 && ago2 < 75 * 1.13);
        assertEquals(exchange.getCourseHoursAgo(true, 6), Double.parseDouble(text(main, R.id.fragment_exchange_text_rate_6hours_ago)), 0.001);

        SeekBar seek = main.findViewById(R.id.fragment_exchange_seekbar);
        int bought = seek.getProgress();
        // The seek bar starts at half the affordable dollars, e.g. 100000 people at a course of
        // 150 gives 666 dollars, so 333.
        assertEquals((int) (100000 / exchange.getBuyCourse()) / 2, bought);
        main.findViewById(R.id.fragment_exchange_button).performClick();
        assertEquals(bought, exchange.getDollars(), 0);
        assertEquals(Integer.toString(bought), value(main, R.id.fragment_exchange_count_dollars));
        double people = Manager.getGameState().getPeopleTotal().getValue();
        // A tolerance of one person absorbs rounding of count times course.
        assertEquals(100000 - bought * exchange.getBuyCourse(), people, 1);

        // Switching to selling resets the seek bar to half the held dollars, e.g. 333 held gives
        // 166; the same exchange button then commits the sale.
        main.findViewById(R.id.fragment_exchange_button_sell).performClick();
        int sold = seek.getProgress();
        assertEquals(bought / 2, sold);
        main.findViewById(R.id.fragment_exchange_button).performClick();
        assertEquals(bought - sold, exchange.getDollars(), 0);
        assertEquals(people + sold * exchange.getSellCourse(), Manager.getGameState().getPeopleTotal().getValue(), 1);
    }

    @Test
    public void exchangeRefusesMoreThanThePlayerHas() throws Exception {
        GameHost.start();
        ExchangeManager exchange = Manager.getExchangeManager();
        double people = Manager.getGameState().getPeopleTotal().getValue();
        int affordable = (int) (people / exchange.getBuyCourse());
        exchange.buyDollars(new People(affordable + 1));
        assertEquals(0, exchange.getDollars(), 0);
        assertEquals(people, Manager.getGameState().getPeopleTotal().getValue(), 0);

        Manager.getGameManager().addPeople(new People(10000));
        TreeMap<Long, People> rates = Manager.getExchangeState().getCourseUpdates();
        // Overwriting the first entry of the course map pins the course used for the next
        // purchase.
        rates.put(rates.firstKey(), new People(100));
        // Only whole dollars are bought: 10.9 yields 10, which is why the total afterwards is 40
        // and not 40.9.
        exchange.buyDollars(new People(10.9));
        rates.put(rates.firstKey(), new People(200));
        exchange.buyDollars(new People(30));
        assertEquals(40, exchange.getDollars(), 0);
        // Each purchase is priced 0.5% above the stored rate (100.5 and 201), so the average is
        // (1005 + 6030) / 40 = 175.875.
        assertEquals((10 * 100.5 + 30 * 201) / 40, exchange.getAverageBoughtDollarsCost(), 0.001);
        double before = Manager.getGameState().getPeopleTotal().getValue();
        // Asking to sell 500 while holding 40 sells the 40 that are held.
        exchange.sellDollars(new People(500));
        assertEquals(0, exchange.getDollars(), 0);
        assertEquals(before + 40 * exchange.getSellCourse(), Manager.getGameState().getPeopleTotal().getValue(), 0.01);
    }

    @Test
    public void tutorialOpensShopTabsEndsAndReopensFromHelp() throws Exception {
        MainActivity main = GameHost.start();
        View tutorial = main.findViewById(R.id.activity_main_tutorial_container);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        Class<?>[] shops = {null, null, null, ShopMarketFragment.class, ShopBuildingFragment.class,
                ShopArtifactsFragment.class, ShopArtifactsFragment.class, ShopArtifactsFragment.class};
        for (Class<?> shop : shops) {
            main.findViewById(R.id.button_next).performClick();
            GameHost.idle(300);
            // Waiting rather than asserting once, since the fragment swap may land a few looper
            // steps after the click.
            GameHost.waitFor(() -> {
                Fragment open = main.getSupportFragmentManager().findFragmentById(R.id.activity_main_shop_fragment_container);
                return shop == (open == null ? null : open.getClass());
            }, 5000);
        }
        main.findViewById(R.id.button_next).performClick();
        GameHost.waitFor(() -> tutorial.getVisibility() == View.GONE, 5000);
        GameHost.idle(300);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(main.findViewById(R.id.layout_city_info_panel_statistic_button).isShown());

        // startAgain skips GameHost.prepare, so the saved state, including the finished tutorial,
        // carries over.
        MainActivity again = GameHost.startAgain(null);
        View tutorialAgain = again.findViewById(R.id.activity_main_tutorial_container);
        assertEquals(View.GONE, tutorialAgain.getVisibility());
        again.findViewById(R.id.help_button).performClick();
        GameHost.idle(300);
        assertEquals(View.VISIBLE, tutorialAgain.getVisibility());
        again.findViewById(R.id.button_close).performClick();
        GameHost.waitFor(() -> tutorialAgain.getVisibility() == View.GONE, 5000);
    }

    private static RateDialog rateAfterClick(MainActivity main) {
        // Forgetting earlier dialogs makes getLatestDialog see only what this click opened; null
        // means no rate dialog was due.
        ShadowDialog.reset();
        main.findViewById(R.id.help_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (RateDialog) dialog : null;
    }

    @Test
    public void rateDialogSendsHighStarsToStoreAndLowStarsToMail() throws Exception {
        MainActivity main = GameHost.start();
        Manager.getGameState().setTimeToRateRequestAppearance(1);
        // A due time of 1 becomes due only after the game runs on, hence the idle before clicking.
        GameHost.idle(1500);
        RateDialog rate = rateAfterClick(main);
        rate.findViewById(R.id.stars_5).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.torromex.rupee", store.getDataString());
        assertFalse(rate.isShowing());

        Manager.getGameState().setTimeToRateRequestAppearance(0);
        rate = rateAfterClick(main);
        rate.findViewById(R.id.stars_2).performClick();
        rate.findViewById(R.id.something_wrong).performClick();
        // The mail intent arrives wrapped in a chooser, so it is read from EXTRA_INTENT.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // For a mailto URI the scheme-specific part is the address.
        assertEquals(Manager.getGameDefaults().getDeveloperEmail(), mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void rateDialogWaitsForItsTimeAndSetsTheNextDelay() throws Exception {
        MainActivity main = GameHost.start();
        assertNull(rateAfterClick(main));
        Manager.getGameState().setTimeToRateRequestAppearance(0);
        RateDialog rate = rateAfterClick(main);
        rate.findViewById(R.id.ready).performClick();
        assertEquals(Manager.getGameDefaults().getRatingRemindTime(), Manager.getGameState().getTimeToRateRequestAppearance());

        Manager.getGameState().setTimeToRateRequestAppearance(0);
        rate = rateAfterClick(main);
        rate.findViewById(R.id.stars_3).performClick();
        assertEquals(View.VISIBLE, rate.findViewById(R.id.something_wrong).getVisibility());
        rate.findViewById(R.id.ready).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(Long.MAX_VALUE, Manager.getGameState().getTimeToRateRequestAppearance());

        Manager.getGameState().setTimeToRateRequestAppearance(0);
        rateAfterClick(main).findViewById(R.id.stars_4).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }

    private static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        // Toasts are read in the order shown; their text comes from the shadow's "text" field by
        // reflection.
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            texts.add(ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        return texts;
    }

    @Test
    public void alertsShowOnceInOrderWithMicroAlertToasts() throws Exception {
        MainActivity main = GameHost.start();
        AlertsManager alerts = Manager.getAlertsManager();
        alerts.showStarShopAlert();
        alerts.showAfterSpinRouletteAlert(Manager.getFortuneState().getPossibleOutcomes().get(0), "won");
        alerts.showHelpLeagueReward(true);
        Manager.gotAchievement(Manager.getGameState().getActiveAchievements().get(0));
        alerts.showLeagueChangedMicroAlert();
        alerts.showCompleteBuildingMicroAlert();
        // Three toasts are expected: the achievement, the league change and the finished building.
        GameHost.waitFor(() -> toasts().size() == 3, 5000);
        assertTrue(toasts().get(0).startsWith(main.getString(R.string.achievement_award_short)));
        assertEquals(main.getString(R.string.microalert_league_changed), toasts().get(1));
        assertEquals(main.getString(R.string.building_complete_micro_alert), toasts().get(2));

        Dialog market = ShadowDialog.getLatestDialog();
        assertTrue(market instanceof MarketDialog && market.isShowing());
        market.findViewById(R.id.close_button).performClick();
        GameHost.idle(100);
        Dialog spin = ShadowDialog.getLatestDialog();
        assertTrue(spin instanceof AfterSpinDialog && spin.isShowing());
        assertEquals("won", ((TextView) spin.findViewById(R.id.win_item_description)).getText().toString());
        spin.findViewById(R.id.take_button).performClick();
        GameHost.idle(100);
        // Once the after-spin dialog is taken, the help-league reward dialog follows.
        assertTrue(ShadowDialog.getLatestDialog() instanceof HelpLeagueRewardDialog);
        GameHost.idle(1000);
        assertEquals(4, ShadowDialog.getShownDialogs().size()); // the privacy policy, then the three alerts
        assertEquals(3, toasts().size());
    }

    @Test
    public void alertWithoutDialogDoesNotStallTheQueue() throws Exception {
        GameHost.start();
        AlertsManager alerts = Manager.getAlertsManager();
        alerts.showStarShopAlert();
        // The first alert must be on screen before the others are queued behind it.
        GameHost.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000);
        alerts.showVideoRewardAlert(null);
        alerts.showStarShopAlertWithStarsNeeded(5, null);
        alerts.showHelpLeagueReward(false);
        GameHost.idle(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.close_button).performClick();
        GameHost.idle(100);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof HelpLeagueRewardDialog && help.isShowing());
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }
}
