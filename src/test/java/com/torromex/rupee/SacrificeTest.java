package com.torromex.rupee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.rupee.controller.core.MainActivity;
import com.torromex.rupee.controller.fragments.SacrificeFragment;
import com.torromex.rupee.controller.viewControllers.street.BuildingSacrificeViewController;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.People;
import com.torromex.rupee.model.game.entities.city.Building;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SacrificeTest {

    @Test
    public void tapOnBuiltAltarOpensAltar() throws Exception {
        MainActivity main = GameHost.start();
        build(0, 29);
        build(3, 1);
        find(main.getWindow().getDecorView(), BuildingSacrificeViewController.class).performClick();
        View altar = openedAltar(main);
        assertEquals("3", text(altar, R.id.sacrifice_update_amulets_count_text_view));
        assertNull(altar.findViewById(R.id.sacrifice_titan_top_button));
    }

    /** Buys levels of the building at the index with people given through the game, and waits for them. */
    static void build(int index, int levels) {
        Building b = Manager.getGameState().getBuildings().get(index);
        int target = b.getLevel() + levels;
        Manager.getGameManager().addPeople(b.getUpgradePrice(levels));
        Manager.getGameManager().buyUpgradeForBuilding(b, levels, null);
        GameHost.waitFor(() -> b.getLevel() == target, 10000);
    }

    static View openedAltar(MainActivity main) {
        GameHost.waitFor(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof SacrificeFragment && f.getView() != null), 5000);
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SacrificeFragment).findFirst().get().getView();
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
