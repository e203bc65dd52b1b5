/*
 * Builds and posts a single system notification from the values the caller passes in. On API 26
 * and up it first registers the "game" channel and binds the builder to it. It fills the builder
 * with icons, texts and time, then sets the tap action to the app's launch activity. It builds the
 * notification with the call the running API level supports, applies the caller's defaults
 * bitmask, and posts it under the given id.
 */
package com.torromex.rupee.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.torromex.rupee.R;

public final class NotificationHelper {

    private static final String CHANNEL_ID = "game";

    private NotificationHelper() {
        AssertionError assertionError = new AssertionError("Don't create NotificationHelper object");
    }

    /**
     * A later call with the same idNotification replaces the earlier notification. The when
     * argument is an offset in milliseconds that is added to the current time.
     */
    public static void notify(int idNotification, Context context, Intent intent, int defaults, long when, int smallIcon, int largeIcon,
                              String contentText, String tickerText, String contentTitle) {
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code 0 and
        // intent before this one is created.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Resources res = context.getResources();
        Notification notification;

        Notification.Builder builder = new Notification.Builder(context);
        // From API 26 a notification without a channel is not shown.
        if (Build.VERSION.SDK_INT >= 26) {
            // Each call registers the channel under the fixed id, with the app's label as its
            // visible name.
            context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(CHANNEL_ID);
        }
        long eventTime = System.currentTimeMillis();

        // The large icon is decoded from a resource id into a Bitmap. With when = 60000, the shown
        // time is one minute after now.
        builder.setContentIntent(pIntent)
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(res, largeIcon))
                .setTicker(tickerText)
                .setWhen(eventTime + when)
                .setAutoCancel(true)
                .setContentTitle(contentTitle)
                .setContentText(contentText);

        // This content intent replaces the one set from the caller's intent above, so a tap opens
        // the app's launch activity.
        final Intent mainActivityIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(contentIntent);

        // builder.build() only exists from API 16, so older devices use getNotification().
        if (Build.VERSION.SDK_INT < 16){
            notification = builder.getNotification();
        } else {
            notification = builder.build();
        }
        // Assigned after building, so the caller's bitmask of sound, vibration and light defaults
        // is the final value on the notification.
        notification.defaults = defaults;

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(idNotification, notification);
    }
}
