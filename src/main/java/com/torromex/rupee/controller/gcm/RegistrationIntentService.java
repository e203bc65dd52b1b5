package com.torromex.rupee.controller.gcm;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torromex.rupee.R;
import com.torromex.rupee.controller.core.IntentService;
import com.torromex.rupee.model.Manager;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * Started by IDListenerService. Gets the push token for the app's sender id and hands it to
 * Manager, which sends it to the server or keeps it until the game state is restored.
 */
public class RegistrationIntentService extends IntentService
{
    public static final String TAG = "GCM Registration";

    @Override
    protected void onHandleWork(Intent intent)
    {
        try
        {
            InstanceID instanceID = InstanceID.getInstance(this);
            final String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE);

            // The game state is used on the main thread, so the token is handed over there.
            new Handler(Looper.getMainLooper()).post(() -> Manager.updatePushToken(token));
        }
        catch (Exception e)
        {
            // No token this time; the next token refresh starts this service again.
            Log.e(TAG, "Failed to get the push token", e);
        }
    }
}
