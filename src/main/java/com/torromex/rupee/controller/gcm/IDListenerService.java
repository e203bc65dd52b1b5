/*
 * Each token refresh starts RegistrationIntentService again with the application context.
 * registrationGcm is public and static, so other code can start the same registration too.
 */
package com.torromex.rupee.controller.gcm;

import android.content.Context;
import android.content.Intent;

import com.torromex.rupee.controller.core.ClickerCoreApplication;
import com.google.android.gms.iid.InstanceIDListenerService;

public class IDListenerService extends InstanceIDListenerService {

    private static final String TAG = "MyInstanceIDLS";


    public static void registrationGcm(Context context)
    {
        Intent intent = new Intent(context, RegistrationIntentService.class);
        context.startService(intent);
    }

    @Override
    public void onTokenRefresh()
    {
        registrationGcm(ClickerCoreApplication.getContext());
    }


}
