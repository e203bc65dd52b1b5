/*
 * Robolectric tests of the game model, driven through the shared state that Manager exposes after
 * GameHost has prepared or started the game. The first test deletes the app's copy of the defaults
 * config and starts the game. It then checks that the copy is written back and matches the asset,
 * and that stars, buildings, artifacts, altar defaults and shop items all follow that JSON. The
 * second test checks building prices, artifact bonuses and the dollar exchange against
 * hand-computed numbers. The third test checks how people amounts and time intervals are formatted
 * and parsed.
 */
package com.torromex.rupee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torromex.rupee.controller.core.ClickerCoreApplication;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.People;
import com.torromex.rupee.model.exchange.ExchangeManager;
import com.torromex.rupee.model.game.GameManager;
import com.torromex.rupee.model.game.GameState;
import com.torromex.rupee.model.game.entities.artifacts.Artifact;
import com.torromex.rupee.model.game.entities.city.Building;
import com.torromex.rupee.model.shop.ShopItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ModelTest {
    @Test
    public void configLoadsFromAssetAndInitBuildsTheGameFromIt() throws Exception {
        GameHost.prepare();
        Application app = RuntimeEnvironment.getApplication();
        File copy = new File(app.getFilesDir(), "defaults-sqbd.json");
        // The copy has to exist before the game starts, or this assertion fails. Deleting it lets
        // the comparison below show that starting the game writes it again from the asset.
        assertTrue(copy.delete());
        // processStartGame is not public, so it is looked up as a declared method and made
        // accessible before it is invoked on the application instance.
        Method startGame = ClickerCoreApplication.class.getDeclaredMethod("processStartGame");
        startGame.setAccessible(true);
        startGame.invoke(app);
        // Polls for up to 30000 ms until the restored state is in place; every read of Manager
        // below depends on it.
        GameHost.waitFor(Manager::isStateRestored, 30000);

        JSONObject config = new JSONObject(new String(Files.readAllBytes(
                new File("src/main/assets/defaults-sqbd.json").toPath()), "UTF-8"));
        // Both sides are parsed into JSONObject and printed again, so whitespace differences in
        // the files do not matter; only content and key order do.
        assertEquals(config.toString(), new JSONObject(new String(Files.readAllBytes(copy.toPath()), "UTF-8")).toString());
        JSONObject collections = config.getJSONObject("collections");
        GameState state = Manager.getGameState();
        assertEquals(config.getJSONObject("data").getInt("initial_stars"), state.getStars());

        JSONArray buildings = collections.getJSONArray("buildings");
        assertEquals(buildings.length(), state.getBuildings().size());
        // Config entries and game buildings are matched by position, so the i-th entry must become
        // the i-th building at level 0, priced at its parsed price string.
        for (int i = 0; i < buildings.length(); i++) {
            JSONObject b = buildings.getJSONObject(i);
            Building own = state.getBuildings().get(i);
            assertEquals(b.getInt("building_id"), own.getIdentifier());
            assertEquals(b.getInt("kind"), own.getKind());
            assertEquals(0, own.getLevel());
            assertEquals(Common.parseCoolDoubleString(b.getString("price")), own.getUpgradePrice().getValue(), 1e-9);
        }
        assertEquals(collections.getJSONArray("buildings").getJSONObject(0).getInt("collector"),
                state.getBuildings().get(0).getCollector().getIdentifier());

        // The waiting and available artifacts are merged into sorted sets, so their order and any
        // overlap do not matter; together they must cover exactly the config's ids.
        TreeSet<Integer> artifactIds = new TreeSet<>();
        for (Artifact a : state.getWaitingArtifacts()) artifactIds.add(a.getIdentifier());
        for (Artifact a : state.getAvailableArtifacts()) artifactIds.add(a.getIdentifier());
        TreeSet<Integer> configIds = new TreeSet<>();
        JSONArray artifacts = collections.getJSONArray("artifacts");
        for (int i = 0; i < artifacts.length(); i++) configIds.add(artifacts.getJSONObject(i).getInt("artifact_id"));
        assertEquals(configIds, artifactIds);

        // the altar's bonus factor is read under its own key, not the per-level percentage's
        JSONObject data = config.getJSONObject("data");
        data.getJSONObject("altar").put("a_bonus_factor", 2);
        // The defaults are reloaded in place from the edited dictionary; 0.05 is the per-level
        // value the asset is expected to hold.
        Manager.getGameDefaults().getValuesFromDictionary(data);
        assertEquals(2, Manager.getGameDefaults().getAltarBonusFactor(), 0);
        assertEquals(0.05, Manager.getGameDefaults().getAltarPercentagePerLevel(), 0);

        // Shop items are compared in order against the Android list, by IAP name and star count.
        JSONArray items = collections.getJSONArray("shop_items_android");
        List<ShopItem> shop = Manager.getEntityManager().getAllShopItems();
        assertEquals(items.length(), shop.size());
        for (int i = 0; i < items.length(); i++) {
            assertEquals(items.getJSONObject(i).getString("iap"), shop.get(i).getIapName());
            assertEquals(items.getJSONObject(i).getInt("stars"), shop.get(i).getStars());
        }
    }

    @Test
    public void peopleBuyBuildingsArtifactsAndDollarsAtTheirPrices() throws Exception {
        GameHost.start();
        GameManager game = Manager.getGameManager();
        GameState state = Manager.getGameState();
        final Building hut = state.getBuildings().get(0);

        // price grows by e^(level * price_mp); several levels cost the sum of their prices
        double twoLevels = 15 + 15 * Math.exp(0.15);
        assertEquals(twoLevels, hut.getUpgradePrice(2).getValue(), 1e-9);
        state.setPeopleTotal(new People(20));
        game.buyUpgradeForBuilding(hut, 2, null);
        // 20 people cannot pay about 32.43, so nothing is spent and no upgrade starts.
        assertEquals(20, state.getPeopleTotal().getValue(), 1e-9);
        assertTrue(!hut.isUpgrading());
        state.setPeopleTotal(new People(1000));
        game.buyUpgradeForBuilding(hut, 2, null);
        // The whole price is taken at once, leaving about 967.57, while the levels arrive later;
        // hence the wait on the level.
        assertEquals(1000 - twoLevels, state.getPeopleTotal().getValue(), 1e-9);
        GameHost.waitFor(() -> hut.getLevel() == 2, 10000);
        // At level 2 the next level costs 15·e^(2·0.15) = 15·e^0.3 ≈ 20.25.
        assertEquals(15 * Math.exp(0.3), hut.getUpgradePrice().getValue(), 1e-9);
        assertEquals(2, state.getPeoplePerSecond().getValue(), 1e-9);

        // +10% of all buildings, then +50% of the hut's own output
        state.setPeopleTotal(new People(10000));
        buyArtifact(game, state, 1);
        // 2 per second plus 10% gives 2.2; the hut's own +50% then adds 1 more, giving 3.2.
        assertEquals(2.2, state.getPeoplePerSecond().getValue(), 1e-9);
        buyArtifact(game, state, 3);
        assertEquals(3.2, state.getPeoplePerSecond().getValue(), 1e-9);
        // The two artifacts cost 2500 people together.
        assertEquals(10000 - 500 - 2000, state.getPeopleTotal().getValue(), 1e-9);

        // dollars: whole dollars only, bought at the buy course and sold (no more than held) at the sell course
        ExchangeManager exchange = Manager.getExchangeManager();
        double buy = exchange.getBuyCourse(), sell = exchange.getSellCourse();
        assertTrue(buy > sell && sell > 0);
        state.setPeopleTotal(new People(10000));
        // 12.7 people's worth of request buys 12 whole dollars, charged at 12 times the buy
        // course.
        exchange.buyDollars(new People(12.7));
        assertEquals(12, exchange.getDollars(), 0);
        assertEquals(10000 - 12 * buy, state.getPeopleTotal().getValue(), 1e-6);
        // Asking to sell 20 with only 12 held sells the 12 at the sell course and leaves none.
        exchange.sellDollars(new People(20));
        assertEquals(0, exchange.getDollars(), 0);
        assertEquals(10000 - 12 * buy + 12 * sell, state.getPeopleTotal().getValue(), 1e-6);
    }

    /**
     * Refreshes availability first, then iterates over a copy because buying can change the
     * available list. It fails if no artifact with that id got bought.
     */
    private static void buyArtifact(GameManager game, GameState state, int id) {
        game.processArtifactsAvailability();
        for (Artifact a : new ArrayList<>(state.getAvailableArtifacts())) {
            if (a.getIdentifier() == id) game.buyArtifactByPeople(a, null);
        }
        assertTrue(state.getBoughtArtifact(id) != null);
    }

    @Test
    public void numbersAreShownAndReadWithTheirSuffixes() {
        // With the pattern "#.## ", the suffix follows a space (1234567 → "1.23 M"); without the
        // space it is glued on ("-2.5k"). A suffix with no digits parses to 0.
        assertEquals("999 ", Common.coolPeopleStringWithFormat(new People(999), "#.## "));
        assertEquals("1.23 M", Common.coolPeopleStringWithFormat(new People(1234567), "#.## "));
        assertEquals("-2.5k", Common.coolPeopleStringWithFormat(new People(-2500), "#.##"));
        assertEquals(1100, Common.parseCoolDoubleString("1.1k"), 1e-9);
        assertEquals(2e6, Common.parseCoolDoubleString("2m"), 1e-9);
        assertEquals(0, Common.parseCoolDoubleString("k"), 0);

        // parsePeople keeps six digits and counts the dropped ones; comparing goes by that count first
        assertEquals("[2] 123456", Common.parsePeople(12345678, false).toString());
        // 2e6 drops one digit and 999999 drops none, so 2e6 compares greater; 1e6 also drops one,
        // so 999999 compares less.
        assertTrue(Common.parsePeople(2e6, false).compareTo(Common.parsePeople(999999, true)) > 0);
        assertTrue(Common.parsePeople(999999, false).compareTo(Common.parsePeople(1e6, true)) < 0);

        // 5400000 ms is 1 h 30 min and is shown with hours; 90000 ms is 90 s and is shown as
        // minutes and seconds only.
        assertEquals("1:30:00", Common.formatTimeForInterval(5400000));
        assertEquals("01:30", Common.formatTimeForInterval(90000));
    }
}
