/*
 * Hands every broadcast it receives to GcmReceiverService. It points the incoming intent at that
 * service in this app's package and starts it as a wakeful service. The device then holds a wake
 * lock until the service calls completeWakefulIntent with the same intent. A static atomic counter
 * is shared through its getter, and any code can read or change it.
 */
package com.torromex.rupee.controller.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import java.util.concurrent.atomic.AtomicInteger;

public class GcmReceiver extends WakefulBroadcastReceiver
{
    private static final String                      LOG_TAG         = GcmReceiver.class.getSimpleName();
    private static final AtomicInteger               activityCounter = new AtomicInteger(0);
    private static final int                         MAX_ID          = 4;
    private static       int                         id              = 0;

    private static int getID()
    {
        if(id == MAX_ID)
        {
            id = 0;
        }
        else
        {
            id++;
        }

        return id;
    }

    /**
     * Returns the one static instance, so every caller shares the same counter across threads.
     */
    public static AtomicInteger getActivityCounter()
    {
        return activityCounter;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d(LOG_TAG, "Get intent " + intent.getAction());
        // setComponent returns the intent itself, so the original extras and action travel
        // unchanged to the service.
        startWakefulService(context, (intent.setComponent(new ComponentName(context.getPackageName(), GcmReceiverService.class.getName()))));
        // For an ordered broadcast this reports success to the sender.
        setResultCode(Activity.RESULT_OK);
    }


    private String getStringResourceByName(String aString, Context context)
    {
        return null;
    }

    private void makeNotification(Context context, String text, String title)
    {

    }

}
