// Stand-in for the AppLovin SDK entry point: takes its settings and reaches no server.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {

    private static AppLovinSdk instance;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void setMediationProvider(String mediationProvider) {
    }

    public static void initializeSdk(Context context) {
    }
}
