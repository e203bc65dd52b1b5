/*
 * Robolectric tests of in-game banners and bonus codes served by the sqba side. Banners appear
 * after the configured number of starts and open their link, are used up when closed, wait for a
 * timeout and skip games already installed. Bonus codes from deep links give their reward once and
 * are refused when used or empty. Each test seeds GameHost.sqbaServer, starts the main screen
 * again through GameHost and reads views, started activities or toasts.
 */
package com.torromex.rupee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.torromex.rupee.controller.core.MainActivity;
import com.torromex.rupee.model.Manager;
import com.torromex.sqba.SqbaManager;
import com.torromex.sqba.entities.LocalBanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BannersCodeTest {

    private static void addBanner(String id) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 60 by 120 PNG is the banner image; each banner links to a store page for
        // game.<id>.
        ImageIO.write(new BufferedImage(60, 120, BufferedImage.TYPE_INT_RGB), "png", png);
        GameHost.sqbaServer.addBanner(id, "market://details?id=game." + id, png.toByteArray());
    }

    private static void setConfig(String key, int value) throws Exception {
        // Rewrites the defaults file in the app's files dir, setting data.key to value and keeping
        // the other entries.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "defaults-sqbd.json");
        JSONObject config = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        config.getJSONObject("data").put(key, value);
        Files.write(file.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static MainActivity startShowingBanners() {
        // Starts the main screen again without a deep link and gives the banner 300 ms to appear.
        MainActivity main = GameHost.startAgain(null);
        GameHost.idle(300);
        return main;
    }

    private static LocalBanner notUsedBanner(int index) {
        // The tests read index 0 as the banner on screen or the next one to show.
        return SqbaManager.getInstance().getNotUsedBanners().get(index);
    }

    @Test
    public void bannerShowsAfterConfiguredStartsAndOpensItsOwnLink() throws Exception {
        GameHost.prepare();
        // With the threshold at 2, the first start shows no banner and the second one does.
        setConfig("count_start_app_for_show_banners", 2);
        addBanner("one");
        addBanner("two");
        MainActivity first = startShowingBanners();
        assertEquals(View.GONE, first.findViewById(R.id.banner_container_full).getVisibility());

        MainActivity main = startShowingBanners();
        View banner = main.findViewById(R.id.banner_container_full);
        assertEquals(View.VISIBLE, banner.getVisibility());
        String shown = notUsedBanner(0).getLink();
        banner.performClick();
        // The click opens the shown banner's own link, and after that the banner screen closes.
        assertEquals(shown, shadowOf(main).getNextStartedActivity().getDataString());
        GameHost.waitFor(() -> main.findViewById(R.id.background_view) == null, 5000);
    }

    @Test
    public void bannerCloseUsesItUpAndTimeoutAndInstalledGamesSkipBanners() throws Exception {
        GameHost.prepare();
        addBanner("a");
        addBanner("b");
        addBanner("c");
        MainActivity first = startShowingBanners();
        // Keeps the id of the banner on screen before it is closed.
        String closed = notUsedBanner(0).getId();
        first.findViewById(R.id.banner_close).performClick();
        GameHost.waitFor(() -> first.findViewById(R.id.background_view) == null, 5000);
        // Closing a banner opens nothing.
        assertNull(shadowOf(first).getNextStartedActivity());
        // The closed banner is used up: it is no longer first among those not used.
        assertFalse(closed.equals(notUsedBanner(0).getId()));

        // within the timeout no banner shows
        MainActivity second = startShowingBanners();
        assertEquals(View.GONE, second.findViewById(R.id.banner_container_full).getVisibility());

        ResolveInfo installed = new ResolveInfo();
        installed.activityInfo = new ActivityInfo();
        installed.activityInfo.packageName = "installed.game";
        // Makes a VIEW intent for the next banner's URL resolve to an installed package, so that
        // game counts as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(notUsedBanner(0).getBannerUrl())), installed);
        String next = notUsedBanner(1).getLink();
        // Resetting the time of the last shown banner lifts the timeout.
        Manager.getGameState().setTimeLastShowedBanners(0);
        MainActivity main = startShowingBanners();
        assertEquals(View.VISIBLE, main.findViewById(R.id.banner_container_full).getVisibility());
        main.findViewById(R.id.banner_container_full).performClick();
        // The installed game's banner is skipped, so the link opened belongs to the second banner
        // not yet used.
        assertEquals(next, shadowOf(main).getNextStartedActivity().getDataString());
    }

    private static Intent link(String code) {
        String scheme = RuntimeEnvironment.getApplication().getString(R.string.url_scheme);
        return new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://bonus?code=" + code));
    }

    private static void waitForNotification(String text) {
        // Waits for a toast whose R.id.text view shows exactly this text.
        GameHost.waitFor(() -> ShadowToast.getLatestToast() != null && text.equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString()), 5000);
    }

    @Test
    public void bonusCodeFromDeepLinkGivesItsRewardOnce() throws Exception {
        GameHost.start();
        int stars = Manager.getGameState().getStars();
        // The server holds a code worth 10 stars.
        GameHost.sqbaServer.addCode("AB-CD-EF", new JSONObject().put("stars", 10));
        GameHost.startAgain(link("AB-CD-EF"));
        waitForNotification("Bonus code accepted: 10 stars");
        assertEquals(stars + 10, Manager.getGameState().getStars());

        // Opening the same link a second time adds no more stars.
        GameHost.startAgain(link("AB-CD-EF"));
        GameHost.idle(1000);
        assertEquals(stars + 10, Manager.getGameState().getStars());
    }

    @Test
    public void bonusCodeRetriesRegroupedAndRefusesUsedOrEmptyRewards() throws Exception {
        GameHost.start();
        int stars = Manager.getGameState().getStars();
        // The server knows the code as GH-JK-LM, yet the link sends GHJKLM and is still accepted.
        GameHost.sqbaServer.addCode("GH-JK-LM", new JSONObject().put("stars", 3));
        // This code is stored with a reward of zero stars.
        GameHost.sqbaServer.addCode("NPQRST", new JSONObject().put("stars", 0));
        GameHost.startAgain(link("GHJKLM"));
        waitForNotification("Bonus code accepted: 3 stars");

        // the app knows it only as typed; the server refuses it in both forms
        ShadowToast.reset();
        // Sending the same code with dashes is now refused, and the star count stays the same.
        GameHost.startAgain(link("GH-JK-LM"));
        waitForNotification("Bonus code not accepted");
        assertEquals(stars + 3, Manager.getGameState().getStars());

        // a code is tried once: coming back to the same main screen doesn't try it again
        ShadowToast.reset();
        GameHost.mainController.pause().stop().restart().resume();
        GameHost.idle(3000);
        // No toast after 3 s shows that the code was not tried again.
        assertNull(ShadowToast.getLatestToast());

        ShadowToast.reset();
        // A code whose reward is 0 stars is refused, even though it is sent with dashes here and
        // stored without them.
        GameHost.startAgain(link("NP-QR-ST"));
        waitForNotification("Bonus code not accepted");
        assertEquals(stars + 3, Manager.getGameState().getStars());
    }
}
