/*
 * Handles push messages that GcmReceiver passes on while it holds a wake lock. A downstream
 * message with extras is turned into at most one notification. The kind of notification is chosen
 * by a code inside the notification title: battle, league up or league down. Every kind uses the
 * same NOTIFICATION_ID, the app name and kind-specific strings. The icon named in the payload is
 * used when the app has such a drawable. The wake lock is released after handling, whether or not
 * a notification was shown.
 */
package com.torromex.rupee.controller.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.torromex.rupee.R;
import com.torromex.rupee.controller.core.ClickerCoreApplication;
import com.torromex.rupee.controller.core.IntentService;
import com.torromex.rupee.helpers.NotificationHelper;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmReceiverService extends IntentService
{

    public static final int NOTIFICATION_ID = 100;
    public static final String TAG = "GCM Intent";


    @Override
    protected void onHandleWork(Intent intent)
    {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        String messageType = gcm.getMessageType(intent);

        // Only non-empty extras of the plain message type reach sendNotification. Other GCM types,
        // such as send errors or deleted messages, are only acknowledged below.
        if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
        {
            sendNotification(intent);
            Log.i(TAG, "Received: " + extras.toString());
        }

        // Releases the wake lock that startWakefulService took in GcmReceiver. Skipping it would
        // keep the device awake.
        GcmReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(Intent intent)
    {
        Bundle data = intent.getExtras();
        String tag = data.getString("gcm.notification.title");

        if(tag == null)
        {
            return;
        }

        // The code is matched by substring in a fixed order, and a title with none of the codes
        // shows nothing. For example, a title holding both "PB" and "PLU" becomes a battle
        // notification, and "PLD_2" becomes league down.
        if(tag.contains("PB"))
        {
            notifyBattle(intent, data);
        }
        else if(tag.contains("PLU"))
        {
            notifyLeagueUp(intent, data);
        }
        else if(tag.contains("PLD"))
        {
            notifyLeagueDown(intent, data);
        }
    }

    private void notifyBattle(Intent intent, Bundle data)
    {
        Context context = ClickerCoreApplication.getContext();
        String nick = data.getString("nick");
        int icon = getIconId(context, data.getString("gcm.notification.icon"));

        // A null nick is swapped for "", because the formatted string would otherwise show the
        // word "null".
        if(nick == null)
        {
            nick = "";
        }

        // The large icon comes from the payload through getIconId, and the small status icon is
        // always the app's fixed drawable.
        NotificationHelper.notify(NOTIFICATION_ID, ClickerCoreApplication.getContext(), intent, 5, 500, R.drawable.ic_stat_icon,
                icon, context.getString(R.string.pb, nick), context.getString(R.string.app_name),
                context.getString(R.string.pb_k));
    }

    private void notifyLeagueUp(Intent intent, Bundle data)
    {
        Context context = ClickerCoreApplication.getContext();
        int icon = getIconId(context, data.getString("gcm.notification.icon"));

        NotificationHelper.notify(NOTIFICATION_ID, ClickerCoreApplication.getContext(), intent, 5, 500, R.drawable.ic_stat_icon,
                icon, context.getString(R.string.plu), context.getString(R.string.app_name),
                context.getString(R.string.plu_k));
    }

    private void notifyLeagueDown(Intent intent, Bundle data)
    {
        Context context = ClickerCoreApplication.getContext();
        int icon = getIconId(context, data.getString("gcm.notification.icon"));

        NotificationHelper.notify(NOTIFICATION_ID, ClickerCoreApplication.getContext(), intent, 5, 500, R.drawable.ic_stat_icon,
                icon, context.getString(R.string.pld), context.getString(R.string.app_name),
                context.getString(R.string.pld_k));
    }

    /**
     * No icon name, or no drawable with that name, gives the launcher icon.
     */
    private int getIconId(Context context, String iconName)
    {
        // getIdentifier returns 0 when no drawable has that name, and a null name skips the lookup
        // and yields 0 directly.
        int id = iconName == null ? 0 : context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

        if(id == 0)
        {
            id = R.mipmap.ic_launcher;
        }

        return id;
    }

}
