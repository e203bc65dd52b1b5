/*
 * Robolectric tests of the launch path: the loader activity, the privacy-policy prompt, the
 * connection-error panel with its retry, saving state when the last screen stops, and a progress
 * reset that restarts through the loader. GameHost.start yields a MainActivity, and
 * GameHost.gameServer holds the server-side player records the tests check. A process end is
 * modelled by destroying the main controller and calling GameHost.prepare again, so the next
 * launch can build only on what was written to the files directory.
 */
package com.torromex.rupee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torromex.rupee.controller.core.MainActivity;
import com.torromex.rupee.controller.core.MainLoaderActivity;
import com.torromex.rupee.controller.dialogs.PrivacyPolicyDialog;
import com.torromex.rupee.model.Manager;
import com.torromex.stubs.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartTest {
    /**
     * A fresh launch must mark the policy as shown, register the player on the server under the id
     * Manager holds, and show a zero people total, whose trailing space stays because this class's
     * text helper does not trim.
     */
    @Test
    public void launcherReachesMainScreenAgainstStandInServers() throws Exception {
        MainActivity main = GameHost.start();
        assertTrue(Manager.getGameState().isPrivacyPolicyShowed());
        assertNotNull(GameHost.gameServer.player(Manager.getGeneralState().getPlayerId()));
        assertEquals("0 ", text(main, R.id.total_peoples));
    }

    @Test
    public void privacyPolicyIsAskedOnTheFirstStartOnly() throws Exception {
        // The loader below is built by launchAsksPolicy itself rather than by GameHost.start.
        GameHost.prepare();
        assertTrue(launchAsksPolicy());
        assertTrue(Manager.getGameState().isPrivacyPolicyShowed());
        // Pause comes before stop, the order a backgrounded app goes through.
        GameHost.mainController.pause().stop();
        newProcess();
        // The shown flag has to survive the process end, so the second launch must not ask again.
        assertFalse(launchAsksPolicy());
        GameHost.waitFor(() -> !Manager.isGamePaused(), 30000);
    }

    @Test
    public void noServerShowsTheErrorPanelAndRetryWorksOnceTheServerIsUp() throws Exception {
        GameHost.prepare();
        int port;
        // Binding to port 0 lets the system pick a free port; closing the socket at once leaves
        // that port with nothing listening, so the loader's request fails.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        GameHost.writeConfig(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + port + "/api");
        MainLoaderActivity loader = Robolectric.buildActivity(MainLoaderActivity.class).setup().get();
        View error = loader.findViewById(R.id.main_loader_error_container);
        GameHost.waitFor(() -> error.getVisibility() == View.VISIBLE, 30000);
        assertEquals(loader.getString(R.string.loading_no_internet), text(loader.getWindow().getDecorView(), R.id.main_loader_error_message));
        View retry = loader.findViewById(R.id.main_loader_error_repeat_button);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // A server started on the same port lets the retry succeed.
        GameServer server = new GameServer();
        server.start(port);
        try {
            retry.performClick();
            // The error panel hides on the click itself, before any answer arrives.
            assertEquals(View.INVISIBLE, error.getVisibility());
            GameHost.followToMain(loader);
            // The player is registered on the server started here, not on GameHost.gameServer.
            assertNotNull(server.player(Manager.getGeneralState().getPlayerId()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void stateSavedWhenTheLastScreenStopsIsReadBackByTheNextStart() throws Exception {
        MainActivity main = GameHost.start();
        // Three taps on the main button must raise the people total above zero.
        for (int i = 0; i < 3; i++) tap(main);
        GameHost.idle(200);
        String people = text(main, R.id.total_peoples);
        assertFalse(people.equals("0 "));
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "state");
        // Deleting the state file first proves that the file checked below was written by the
        // stop; the delete must succeed, so a save has already happened by now.
        assertTrue(saved.delete());
        GameHost.mainController.pause().stop();
        assertTrue(Manager.isGamePaused());
        assertTrue(saved.exists());

        newProcess();
        // Relaunching with a null intent, the people total can only come from the saved file.
        main = GameHost.startAgain(null);
        assertEquals(people, text(main, R.id.total_peoples));
        assertFalse(Manager.getGeneralState().isHaveBordello());
        GameHost.waitFor(() -> !Manager.isGamePaused(), 30000);
    }

    @Test
    public void resetRestartsThroughTheLoaderToAFreshMainScreen() throws Exception {
        MainActivity main = GameHost.start();
        for (int i = 0; i < 3; i++) tap(main);
        GameHost.idle(200);
        assertFalse(text(main, R.id.total_peoples).equals("0 "));
        String stars = text(main, R.id.layout_city_info_panel_crystal_text);
        // The restart is not immediate, so the test polls for the activity the reset starts.
        Manager.resetGameProgress();
        GameHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 30000);
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainLoaderActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra(MainLoaderActivity.BUNDLE_RESET_KEY, false));
        assertTrue(main.isFinishing());
        GameHost.mainController.pause().stop().destroy();

        // Launching from the restart intent gives a zero people total while the stars keep their
        // value from before the reset.
        MainActivity fresh = GameHost.startAgain(restart);
        assertEquals("0 ", text(fresh, R.id.total_peoples));
        assertEquals(stars, text(fresh, R.id.layout_city_info_panel_crystal_text));
        GameHost.waitFor(() -> !Manager.isGamePaused(), 30000);
        GameHost.mainController.pause().stop();
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "state").exists());
    }

    /** Launches the loader and follows it to the main screen; tells whether it asked the privacy policy. */
    private static boolean launchAsksPolicy() {
        MainLoaderActivity loader = Robolectric.buildActivity(MainLoaderActivity.class).setup().get();
        // A one-element array lets the polling lambda record whether the dialog appeared.
        boolean[] asked = {false};
        GameHost.waitFor(() -> {
            asked[0] = loader.getFragmentManager().findFragmentByTag(PrivacyPolicyDialog.class.getName()) != null;
            // Polling ends once the dialog fragment is found or the loader has started the next
            // activity; if the loader moves on without the dialog, asked stays false.
            return asked[0] || shadowOf(loader).peekNextStartedActivity() != null;
        }, 30000);
        GameHost.followToMain(loader);
        return asked[0];
    }

    /** The stopped app's process ends: the next start finds only its files. */
    private static void newProcess() throws Exception {
        // Destroys the main screen and lets pending work run for 100 ms before prepare sets up the
        // next start.
        GameHost.mainController.destroy();
        GameHost.idle(100);
        GameHost.prepare();
    }

    private static void tap(MainActivity main) {
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (1, 1) is sent and no ACTION_UP; the test above shows this is
        // enough to add people.
        main.findViewById(R.id.main_button).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private static String text(MainActivity main, int id) {
        return text(main.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // Not trimmed, so expected values keep the trailing space seen in the people total.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
