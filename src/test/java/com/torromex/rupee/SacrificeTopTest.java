/*
 * Tests the titans' top list reached from the altar. It starts the game, adds one server player
 * and sacrifices the kingdom, then checks the player's own place on the altar and opens the list.
 * A second player is then added on the server, and a pull to refresh must show that player in the
 * list. The setup helpers come from SacrificeTest and GameHost.
 */
package com.torromex.rupee;

import static com.torromex.rupee.SacrificeTest.fragmentView;
import static com.torromex.rupee.SacrificeTest.openAltar;
import static com.torromex.rupee.SacrificeTest.pull;
import static com.torromex.rupee.SacrificeTest.sacrificeKingdom;
import static com.torromex.rupee.SacrificeTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torromex.rupee.controller.core.MainActivity;
import com.torromex.rupee.controller.fragments.SacrificeTopFragment;
import com.torromex.rupee.model.Manager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Alone in its class (and JVM), so the stand-in server holds no titans of other tests. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SacrificeTopTest {

    @Test
    public void titansTopShowsServerPlayersAndOwnPlace() throws Exception {
        MainActivity main = GameHost.start();
        // The fourth argument is what the row later shows as the player's sacrifice count; Titan's
        // 5 is checked at the end.
        GameHost.gameServer.addPlayer("Novice", 1, 0, 1, null, null);
        main = sacrificeKingdom(main, 0);
        View altar = openAltar(main);
        assertEquals("1", text(altar, R.id.sacrifice_titan_top_place_text_view));
        altar.findViewById(R.id.sacrifice_titan_top_button).performClick();
        // The button swaps in SacrificeTopFragment, and its root view is looked up by fragment
        // class rather than by id.
        View top = fragmentView(main, SacrificeTopFragment.class);
        RecyclerView list = top.findViewById(R.id.titan_top_recycler_view);
        // Rows arrive asynchronously from the server, so the test polls for up to 5 s until both
        // rows are laid out: the own player and Novice.
        GameHost.waitFor(() -> list.getChildCount() == 2, 5000);
        // The own row is labelled "Player " plus the general state's player id and is expected
        // first, at place 1.
        assertEquals("Player " + Manager.getGeneralState().getPlayerId(), text(list.getChildAt(0), R.id.titan_top_item_friend_name));
        assertEquals("1", text(list.getChildAt(0), R.id.titan_top_item_place_text));
        assertEquals("Novice", text(list.getChildAt(1), R.id.titan_top_item_friend_name));

        // The new player only reaches the list after a reload, so the first list still has just
        // two rows at this point.
        GameHost.gameServer.addPlayer("Titan", 1, 0, 5, null, null);
        pull(top.findViewById(R.id.titan_top_refresh_layout));
        // Three rows are expected after the refresh, and Titan, with its count of 5, takes the
        // second row, ahead of Novice.
        GameHost.waitFor(() -> list.getChildCount() == 3, 5000);
        assertEquals("Titan", text(list.getChildAt(1), R.id.titan_top_item_friend_name));
        assertEquals("5", text(list.getChildAt(1), R.id.titan_top_item_sacrifice_count));
    }
}
