// Stand-in for the AppLovin SDK entry point: keeps its settings locally, reaches no server.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {

    private static AppLovinSdk instance;

    private String mediationProvider;
    private boolean initialized;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public static void initializeSdk(Context context) {
        getInstance(context).initialized = true;
    }
}
