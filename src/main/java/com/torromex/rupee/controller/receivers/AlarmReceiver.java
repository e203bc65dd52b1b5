/*
 * Shows a notification described entirely by intent extras, typically delivered by an alarm. A
 * partial wake lock is held while it works, and every return path releases it. The text, small
 * icon and large icon are required: if any is missing, nothing is shown. Title and ticker may be
 * null. The notification id and defaults fall back to 0.
 */
package com.torromex.rupee.controller.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.torromex.rupee.helpers.NotificationHelper;

public class AlarmReceiver extends BroadcastReceiver
{

    public static final String CONTENT_TITLE_KEY =     "title";
    public static final String CONTENT_TEXT_KEY =      "text";
    public static final String CONTENT_TICKER_KEY =    "ticker";
    public static final String CONTENT_LARGE_ICON_KEY ="large_icon";
    public static final String CONTENT_SMALL_ICON_KEY = "small_icon";
    public static final String CONTENT_DEFAULTS_KEY = "defaults";
    public static final String CONTENT_ID_KEY = "key";

    private static final long MILLISECOND_OFFSET = 500;

    private static final String TAG = AlarmReceiver.class.getSimpleName ();


    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the notification is built, even if the
        // screen is off.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wl.acquire();

        // String.valueOf keeps the log call from failing on a missing title, which logs as "null".
        Log.i(TAG, String.valueOf(intent.getStringExtra(CONTENT_TITLE_KEY)));

        String text = intent.getStringExtra(CONTENT_TEXT_KEY);
        // Each early return releases the lock first, because a lock acquired without a timeout
        // stays held until it is released.
        if (text == null) { wl.release(); return; }
        String title = intent.getStringExtra(CONTENT_TITLE_KEY);
        String ticker = intent.getStringExtra(CONTENT_TICKER_KEY);

        int iconSmall = intent.getIntExtra(CONTENT_SMALL_ICON_KEY, 0);
        // Zero stands for "no icon", since getIntExtra returns the default 0 when the extra is
        // absent.
        if (iconSmall == 0) { wl.release(); return; }
        int iconBig = intent.getIntExtra(CONTENT_LARGE_ICON_KEY, 0);
        if (iconBig == 0) { wl.release(); return; }

        int notificationID = intent.getIntExtra(CONTENT_ID_KEY, 0);
        int defaults = intent.getIntExtra(CONTENT_DEFAULTS_KEY, 0);

        // The arguments are passed as text, ticker, title, in that order, with the fixed 500
        // offset.
        NotificationHelper.notify(notificationID, context, intent, defaults, MILLISECOND_OFFSET, iconSmall, iconBig,
                text, ticker, title);

        wl.release();
    }
}
