package com.torromex.rupee;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.torromex.rupee.controller.core.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (not part of the suite): mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the game through GameHost until the main screen shows, prints what it shows and, where the
 * machine can draw (Robolectric's native runtime: linux x86_64), saves it as target/main-screen.png.
 */
@RunWith(Start.Host.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Start {
    /** Robolectric with native graphics where its native runtime exists (linux x86_64). */
    public static class Host extends RobolectricTestRunner {
        static final boolean CAN_DRAW = Start.class.getClassLoader().getResource("native/linux/"
                + ("amd64".equals(System.getProperty("os.arch")) ? "x86_64" : System.getProperty("os.arch"))
                + "/librobolectric-nativeruntime.so") != null;

        static {
            if (CAN_DRAW) System.setProperty("robolectric.graphicsMode", "NATIVE");
        }

        public Host(Class<?> testClass) throws org.junit.runners.model.InitializationError {
            super(testClass);
        }
    }

    @Test
    public void start() throws Exception {
        show(Host.CAN_DRAW);
    }

    static void show(boolean draw) throws Exception {
        MainActivity main = GameHost.start();
        GameHost.idle(1000);
        View root = main.getWindow().getDecorView();
        System.out.println("Main screen: people " + text(root, R.id.total_peoples)
                + ", per second " + text(root, R.id.peoples_per_second)
                + ", stars " + text(root, R.id.layout_city_info_panel_crystal_text)
                + ", exchange price " + text(root, R.id.exchange_price));
        if (!draw) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen drawn: " + png.getAbsolutePath());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }
}
