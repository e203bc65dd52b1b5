/*
 * Robolectric tests of the main game screen: the tap coin and its heat, the counters, the street
 * of buildings with their collectors, flying bonuses, the bribe, the x2 boost for an ad and the
 * server-given shield. Touches are sent as down/up MotionEvent pairs through dispatchTouchEvent,
 * so touch listeners run as on a device. Game time is advanced by gameTimePasses, which moves
 * GameState's previous birth time back so the next tick counts the gap as elapsed, and flying
 * bonuses are made due by calling GameState's setTimeTo…Appearance setters through reflection.
 * Each test starts from GameHost.start, so state is fresh.
 */
package com.torromex.rupee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.torromex.rupee.controller.core.MainActivity;
import com.torromex.rupee.controller.viewControllers.CityViewController;
import com.torromex.rupee.controller.viewControllers.street.BuildingViewController;
import com.torromex.rupee.controller.viewControllers.street.RoadLineViewController;
import com.torromex.rupee.controller.viewControllers.street.StreetViewController;
import com.torromex.rupee.model.Block;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.People;
import com.torromex.rupee.model.game.GameState;
import com.torromex.rupee.model.game.entities.city.Building;
import com.torromex.rupee.view.animation.ArcTranslateAnimation;
import com.torromex.rupee.view.misc.ValueFlyingCloudView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainScreenTest {

    @Test
    public void tapEarnsPeopleShowsCloudAndThrowsCoins() throws Exception {
        MainActivity main = start();
        ViewGroup button = main.findViewById(R.id.main_button_container);
        ViewGroup coins = main.findViewById(R.id.root_coin);

        tapCoin(main);
        // The coin is added to root_coin shortly after the tap, so its arrival is waited for.
        GameHost.waitFor(() -> coins.getChildCount() == 1, 5000);
        GameHost.idle(200);

        assertEquals(1, Manager.getGameState().getPeopleTotal().getValue(), 1e-9);
        assertEquals("1 ", text(main, R.id.total_peoples));
        // The value cloud is taken as the newest, that is last, child of the coin container.
        View cloud = button.getChildAt(button.getChildCount() - 1);
        assertTrue(cloud instanceof ValueFlyingCloudView);
        assertEquals("1 ₹", ((TextView) cloud.findViewById(R.id.peoples_per_second)).getText().toString());
        AnimationSet arc = (AnimationSet) coins.getChildAt(0).getAnimation();
        assertTrue(arc.getAnimations().get(0) instanceof ArcTranslateAnimation);
        assertTrue(arc.hasStarted());
    }

    @Test
    public void fastTapsHeatTheCoinAndItCoolsDown() throws Exception {
        MainActivity main = start();
        ImageView coin = main.findViewById(R.id.main_button);

        for (int i = 0; i < 40; i++) {
            tapCoin(main);
        }
        GameHost.waitFor(() -> "200".equals(text(main, R.id.activity_main_heat_text)), 5000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_heat_container).getVisibility());
        assertEquals(R.drawable.tap_coin_4, shadowOf(coin.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.speedometer).getVisibility());

        GameHost.waitFor(() -> main.findViewById(R.id.speedometer).getVisibility() == View.GONE, 10000);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.activity_main_heat_container).getVisibility());
        assertEquals(R.drawable.tap_coin_0, shadowOf(coin.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void countersFollowTheTicks() throws Exception {
        MainActivity main = start();
        View info = main.findViewById(R.id.city_general_info);
        Manager.getGameManager().buyUpgradeForBuildingByStars(building(1), 1);
        // Both texts are waited for together because the counters update on the next tick, not at
        // the purchase.
        GameHost.waitFor(() -> "17".equals(text(info, R.id.layout_city_info_panel_crystal_text))
                && "1 ".equals(text(info, R.id.peoples_per_second)), 5000);

        gameTimePasses(60000);
        // One per second for 60 seconds gives a total starting with "60".
        GameHost.waitFor(() -> text(info, R.id.total_peoples).startsWith("60"), 5000);

        Manager.getGameManager().takeBonusX3();
        ImageView star = info.findViewById(R.id.star_icon);
        GameHost.waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.star_empty_bonus_blue, 5000);
        assertEquals("3 ", text(info, R.id.peoples_per_second));
        // The price shown for a tap follows the bonus as well as the per-second counter.
        assertEquals("3 ₹", text(main.findViewById(R.id.activity_main_ppc_price_view), R.id.peoples_per_second));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bonus_x3).getVisibility());

        gameTimePasses(31000);
        GameHost.waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.star_with_shadow, 5000);
        assertEquals("1 ", text(info, R.id.peoples_per_second));
        assertEquals(View.GONE, main.findViewById(R.id.bonus_x3).getVisibility());
    }

    @Test
    public void streetShowsOwnedBuildingsWithLevelsFenceAndRoad() throws Exception {
        MainActivity main = start();
        CityViewController city = main.findViewById(R.id.layout_city_controller);
        StreetViewController street = city.getStreetViewController();
        BuildingViewController hut = (BuildingViewController) street.getCellViewControllerWithId(StreetViewController.PARTS_COUNT);
        GameHost.waitFor(() -> hut.getChildCount() == 3, 5000);
        assertEquals(R.drawable.building_hut_blank, imageOf(hut));
        assertEquals(View.INVISIBLE, hut.getLevelView().getVisibility());

        Manager.getGameManager().buyUpgradeForBuildingByStars(building(1), 1);
        GameHost.waitFor(() -> imageOf(hut) == R.drawable.building_hut_day, 5000);
        assertEquals(View.VISIBLE, hut.getLevelView().getVisibility());
        assertEquals("1", text(hut.getLevelView(), R.id.building_level_text));
        BuildingViewController shop = (BuildingViewController) street.getCellViewControllerWithId(StreetViewController.PARTS_COUNT + 1);
        // The next building is unowned, so its level tag stays hidden.
        assertEquals(View.INVISIBLE, shop.getLevelView().getVisibility());

        ViewGroup scroll = street.findViewById(R.id.scrollView);
        ViewGroup whole = (ViewGroup) scroll.getChildAt(0);
        // The road line is expected as the last child of the scrolled content.
        View roadLine = whole.getChildAt(whole.getChildCount() - 1);
        assertTrue(roadLine instanceof RoadLineViewController);
        assertEquals(whole.getWidth(), roadLine.getWidth());

        ViewGroup fence = (ViewGroup) street.getCellViewControllerWithId(StreetViewController.PARTS_COUNT + 5);
        // Fence images are added only once the cell is scrolled to.
        assertEquals(0, fence.getChildCount());
        scroll.scrollTo(fence.getLeft(), 0);
        // Robolectric draws no frames: report the scroll as the view root does on its next draw.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        GameHost.waitFor(() -> fence.getChildCount() == 1, 5000);
        ImageView fenceImage = (ImageView) fence.getChildAt(0);
        assertEquals(R.drawable.fence_repeat, shadowOf(fenceImage.getDrawable()).getCreatedFromResId());

        // On a device set to Turkish, whose lower case of I is a dotless ı, the images are found too.
        Locale.setDefault(new Locale("tr", "TR"));
        // The old main screen is torn down first so only the relaunched one reacts to the game.
        GameHost.mainController.pause().stop().destroy();
        CityViewController again = GameHost.startAgain(null).findViewById(R.id.layout_city_controller);
        BuildingViewController hutAgain = (BuildingViewController) again.getStreetViewController()
                .getCellViewControllerWithId(StreetViewController.PARTS_COUNT);
        GameHost.waitFor(() -> hutAgain.getChildCount() == 3, 5000);
        // Under the Turkish locale the hut's day image is still resolved.
        assertEquals(R.drawable.building_hut_day, imageOf(hutAgain));
    }

    @Test
    public void readyCollectorIsTakenOnceWithATap() throws Exception {
        MainActivity main = start();
        Manager.getGameManager().buyUpgradeForBuildingByStars(building(1), 1);
        CityViewController city = main.findViewById(R.id.layout_city_controller);
        BuildingViewController hut = (BuildingViewController) city.getStreetViewController()
                .getCellViewControllerWithId(StreetViewController.PARTS_COUNT);
        View collector = hut.getCollectorView();
        // Either 0:29 or 0:30 is accepted, since a tick may already have passed.
        GameHost.waitFor(() -> text(collector, R.id.layout_collector_counter_text_view).matches("0:(29|30)"), 5000);
        double before = Manager.getGameState().getPeopleTotal().getValue();
        touch(collector);
        // The tolerance of 5 covers people earned by ticks, not a collection.
        assertEquals(before, Manager.getGameState().getPeopleTotal().getValue(), 5);

        gameTimePasses(31000);
        GameHost.waitFor(() -> "+30  ₹".equals(text(collector, R.id.layout_collector_counter_text_view)), 5000);
        before = Manager.getGameState().getPeopleTotal().getValue();
        touch(collector);
        // The second touch must add nothing: the collector is already empty.
        touch(collector);
        assertEquals(before + 30, Manager.getGameState().getPeopleTotal().getValue(), 5);
        ViewGroup button = main.findViewById(R.id.main_button_container);
        // Two children plus the new value cloud gives three.
        GameHost.waitFor(() -> button.getChildCount() == 3, 5000);
        assertEquals("30 ₹", text(button.getChildAt(2), R.id.peoples_per_second));
        assertTrue(text(collector, R.id.layout_collector_counter_text_view).matches("0:(29|30)"));

        // A collector already full when the street is built again is taken with a tap too.
        gameTimePasses(31000);
        GameHost.mainController.pause().stop().destroy();
        CityViewController again = GameHost.startAgain(null).findViewById(R.id.layout_city_controller);
        GameHost.idle(100);
        View full = ((BuildingViewController) again.getStreetViewController()
                .getCellViewControllerWithId(StreetViewController.PARTS_COUNT)).getCollectorView();
        before = Manager.getGameState().getPeopleTotal().getValue();
        touch(full);
        // Tapping a collector that was already full on relaunch still collects its 30.
        assertEquals(before + 30, Manager.getGameState().getPeopleTotal().getValue(), 5);
    }

    @Test
    public void flyingBonusesFlyAndATapTakesThem() throws Exception {
        MainActivity main = start();
        Manager.getGameManager().buyUpgradeForBuildingByStars(building(1), 1);
        ImageView flying = main.findViewById(R.id.activity_main_flying_bonus);

        catchBonus(flying, "BonusX3", R.drawable.bonus_x3);
        assertTrue(Manager.getGameState().isBonusX3Active());
        GameHost.waitFor(() -> main.findViewById(R.id.bonus_x3).getVisibility() == View.VISIBLE, 5000);

        catchBonus(flying, "BonusX7", R.drawable.bonus_x7);
        assertTrue(Manager.getGameState().isBonusX7Active());
        GameHost.waitFor(() -> main.findViewById(R.id.bonus_x7).getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.GONE, main.findViewById(R.id.bonus_x3).getVisibility());

        double pps = Manager.getGameState().getPeoplePerSecond().getValue();
        double before = Manager.getGameState().getPeopleTotal().getValue();
        catchBonus(flying, "CoinBonus", R.drawable.anim_coin_list);
        // The tolerance of 5 seconds' earnings covers ticks during the flight.
        assertEquals(before + 30 * pps, Manager.getGameState().getPeopleTotal().getValue(), 5 * pps);
    }

    @Test
    public void bribeTakenForARewardedAdAddsItsSumAndLeavesTheTutorial() throws Exception {
        MainActivity main = start();
        for (int i = 0; i < 3; i++) {
            Manager.getGameManager().buyUpgradeForBuildingByStars(building(1), 1);
        }
        View tutorial = main.findViewById(R.id.activity_main_tutorial_container);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        ImageView flying = main.findViewById(R.id.activity_main_flying_bonus);
        catchBonus(flying, "BribeBonus", R.drawable.bonus_bride);
        View bribe = main.findViewById(R.id.activity_main_bribe_container);
        GameHost.waitFor(() -> main.findViewById(R.id.bride_size) != null, 5000);
        double sum = Manager.getGameState().getPeoplePerSecond().getValue() * 60;
        String shown = Common.coolPeopleStringWithFormat(new People(sum), "# ");
        assertEquals(shown + " ₹", text(main, R.id.bride_size));

        double before = Manager.getGameState().getPeopleTotal().getValue();
        touch(main.findViewById(R.id.button_need));
        GameHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("You took a bribe of " + shown + " ₹", ShadowToast.getTextOfLatestToast());
        // The tolerance of sum / 6 equals ten seconds of earnings, for ticks during the steps.
        assertEquals(before + sum, Manager.getGameState().getPeopleTotal().getValue(), sum / 6);
        GameHost.waitFor(() -> bribe.getVisibility() == View.GONE, 5000);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        assertTrue(main.findViewById(R.id.view_pager) != null);
    }

    @Test
    public void x2BoostForAnAdCountsDownThenReloads() throws Exception {
        MainActivity main = start();
        View offer = main.findViewById(R.id.nabiullina_speed);
        assertEquals(View.GONE, offer.getVisibility());
        gameTimePasses(300000);
        GameHost.waitFor(() -> offer.getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.nabiullina_container).getVisibility());

        touch(offer);
        View fly = main.findViewById(R.id.nabiullina_layout);
        GameHost.waitFor(() -> fly.getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.GONE, offer.getVisibility());
        assertTrue(text(main, R.id.text_speed_up).matches("00:0(2:00|1:59)"));
        assertEquals("x2", text(main, R.id.text_bonus_multiplier));
        gameTimePasses(30000);
        GameHost.waitFor(() -> text(main, R.id.text_speed_up).matches("00:01:(30|29)"), 5000);

        // Once the boost runs out, the offer waits for its reload again.
        gameTimePasses(91000);
        GameHost.waitFor(() -> fly.getVisibility() == View.INVISIBLE, 5000);
        assertEquals(View.GONE, offer.getVisibility());
        gameTimePasses(180000);
        GameHost.waitFor(() -> offer.getVisibility() == View.VISIBLE, 5000);
    }

    @Test
    public void shieldTimerCountsDownTheTimeTheServerGave() throws Exception {
        MainActivity main = start();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.layout_city_info_shield_container).getVisibility());
        // A shield bought on the server lasts a day; the next launch gets its end with the start data.
        boolean[] bought = new boolean[1];
        Manager.getNetworkManager().requestForBuyShield(new Block<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                bought[0] = true;
            }

            @Override
            public void onFail(Exception e) {
            }
        });
        // The purchase is waited for, since the relaunch must read the shield from the start data.
        GameHost.waitFor(() -> bought[0], 10000);

        MainActivity again = GameHost.startAgain(null);
        GameHost.waitFor(() -> "23:59".equals(text(again, R.id.layout_city_info_shield_timer_text_view)), 5000);
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_city_info_shield_container).getVisibility());
        gameTimePasses(3600000);
        GameHost.waitFor(() -> "22:59".equals(text(again, R.id.layout_city_info_shield_timer_text_view)), 5000);
        gameTimePasses(22 * 3600000 + 1800000);
        GameHost.waitFor(() -> text(again, R.id.layout_city_info_shield_timer_text_view).matches("29:\\d\\d"), 5000);
        gameTimePasses(1800000);
        GameHost.waitFor(() -> again.findViewById(R.id.layout_city_info_shield_container).getVisibility() == View.INVISIBLE, 5000);
    }

    @Test
    public void bonusesFlyOneAtATimeNotOverTheShopAndFlyOffUntaken() throws Exception {
        MainActivity main = start();
        ImageView flying = main.findViewById(R.id.activity_main_flying_bonus);
        main.findViewById(R.id.layout_tabbar_build).performClick();
        GameHost.idle(300);
        bonusDue("BonusX3");
        assertEquals(View.INVISIBLE, flying.getVisibility());
        main.findViewById(R.id.activity_main_shop_close_button).performClick();
        GameHost.idle(300);

        bonusDue("BonusX3");
        GameHost.waitFor(() -> flying.getVisibility() == View.VISIBLE, 5000);
        bonusDue("BonusX7");
        // The x7 made due during the x3 flight must not replace the x3 image.
        assertEquals(R.drawable.bonus_x3, shadowOf(flying.getDrawable()).getCreatedFromResId());
        // Untaken, it flies off at the end of its flight and leaves room for the next.
        GameHost.waitFor(() -> flying.getVisibility() == View.INVISIBLE, 20000);
        assertTrue(!Manager.getGameState().isBonusX3Active());
        bonusDue("BonusX7");
        GameHost.waitFor(() -> flying.getVisibility() == View.VISIBLE, 5000);
        assertEquals(R.drawable.bonus_x7, shadowOf(flying.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void bribeNeedsThreeBuildingLevelsAndNoThanksTakesNothing() throws Exception {
        MainActivity main = start();
        Manager.getGameManager().buyUpgradeForBuildingByStars(building(1), 1);
        ImageView flying = main.findViewById(R.id.activity_main_flying_bonus);
        bonusDue("BribeBonus");
        assertEquals(View.INVISIBLE, flying.getVisibility());

        Manager.getGameManager().buyUpgradeForBuildingByStars(building(1), 1);
        Manager.getGameManager().buyUpgradeForBuildingByStars(building(1), 1);
        catchBonus(flying, "BribeBonus", R.drawable.bonus_bride);
        GameHost.waitFor(() -> main.findViewById(R.id.button_not_need) != null, 5000);
        double before = Manager.getGameState().getPeopleTotal().getValue();
        touch(main.findViewById(R.id.button_not_need));
        GameHost.waitFor(() -> main.findViewById(R.id.activity_main_bribe_container).getVisibility() == View.GONE, 5000);
        GameHost.idle(500);
        assertEquals(before, Manager.getGameState().getPeopleTotal().getValue(),
                10 * Manager.getGameState().getPeoplePerSecond().getValue());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void starsCollectorAddsStarsAndFliesACrystal() throws Exception {
        MainActivity main = start();
        Manager.getGameManager().buyUpgradeForBuildingByStars(building(3), 1);
        CityViewController city = main.findViewById(R.id.layout_city_controller);
        View collector = ((BuildingViewController) city.getStreetViewController()
                .getCellViewControllerWithId(StreetViewController.PARTS_COUNT + 2)).getCollectorView();
        GameHost.waitFor(() -> text(collector, R.id.layout_collector_counter_text_view).matches("(10:00|9:59)"), 5000);
        gameTimePasses(601000);
        GameHost.waitFor(() -> text(collector, R.id.layout_collector_counter_text_view).startsWith("+"), 5000);
        int stars = Manager.getGameState().getStars();
        touch(collector);
        assertEquals(stars + 1, Manager.getGameState().getStars());
        ViewGroup button = main.findViewById(R.id.main_button_container);
        GameHost.waitFor(() -> button.getChildCount() == 3, 5000);
        View crystal = button.getChildAt(2).findViewById(R.id.layout_value_flying_count_price);
        assertEquals(0xE6C8E6C9, ((ColorDrawable) crystal.getBackground()).getColor());
        assertEquals("1 ₹", text(crystal, R.id.peoples_per_second));
        assertTrue(text(collector, R.id.layout_collector_counter_text_view).matches("(10:00|9:59)"));
    }

    /** The started game, once its screen is laid out. */
    private static MainActivity start() throws Exception {
        // The short idle lets the freshly set-up screen lay out, since touch coordinates depend on
        // view sizes.
        MainActivity main = GameHost.start();
        GameHost.idle(100);
        return main;
    }

    /** A finger pressed on the coin: the touch goes through the coin's container as on a device. */
    private static void tapCoin(Activity main) {
        ViewGroup container = main.findViewById(R.id.main_button_container);
        View coin = container.findViewById(R.id.main_button);
        // Left and top are relative to the coin's parent, so this is the coin's centre in
        // container coordinates when the coin sits directly in the container.
        float x = coin.getLeft() + coin.getWidth() / 2f;
        float y = coin.getTop() + coin.getHeight() / 2f;
        // The event goes to the container so that whatever handles touches there runs before the
        // coin.
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger pressed and lifted on the middle of a view. */
    private static void touch(View view) {
        // The event goes to the view itself, so its own centre in local coordinates is used.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // Idling lets work posted by the touch handler run before the caller checks results.
        GameHost.idle(100);
    }

    /** The game measures time by the clock between its ticks: moves its last tick back and lets it tick. */
    private static void gameTimePasses(long millis) {
        GameState state = Manager.getGameState();
        // Backdating the previous birth time makes the next tick count millis more game time; the
        // idle lets that tick run.
        state.setPreviousBirthTime(state.getPreviousBirthTime() - millis);
        GameHost.idle(300);
    }

    /**
     * Makes the game's own timer for a flying bonus run out ("BonusX3", "BonusX7", "CoinBonus",
     * "BribeBonus"), and lets the next tick send it.
     */
    private static void bonusDue(String timer) {
        // A time of -1 puts the bonus timer in the past; e.g. "BribeBonus" calls
        // setTimeToBribeBonusAppearance.
        ReflectionHelpers.callInstanceMethod(Manager.getGameState(), "setTimeTo" + timer + "Appearance",
                ReflectionHelpers.ClassParameter.from(long.class, -1L));
        GameHost.idle(500);
    }

    /** A bonus sent by the game flies, with the given image, over the screen; a tap takes it. */
    private static void catchBonus(ImageView flying, String timer, int image) throws Exception {
        // Checks that the bonus is sent with the expected image and actually moves: its margins
        // differ one second apart. Then a tap must hide it.
        bonusDue(timer);
        GameHost.waitFor(() -> flying.getVisibility() == View.VISIBLE, 5000);
        assertEquals(image, shadowOf(flying.getDrawable()).getCreatedFromResId());
        GameHost.idle(500);
        String at = marginsOf(flying);
        GameHost.idle(1000);
        assertNotEquals(at, marginsOf(flying));
        touch(flying);
        assertEquals(View.INVISIBLE, flying.getVisibility());
    }

    private static String marginsOf(View view) {
        // Position is read from the margins, which the test takes as where the flight moves the
        // view.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        return params.leftMargin + "," + params.topMargin;
    }

    /**
     * Finds a building by its identifier in the game state; returns null if none matches.
     */
    private static Building building(int id) {
        for (Building building : Manager.getGameState().getBuildings()) {
            if (building.getIdentifier() == id) return building;
        }
        return null;
    }

    /** The resource a building's day/blank image was decoded from. */
    private static int imageOf(ViewGroup building) {
        // The building's first child is its image; the resource it was decoded from identifies
        // which picture is shown.
        ImageView image = (ImageView) building.getChildAt(0);
        return shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
