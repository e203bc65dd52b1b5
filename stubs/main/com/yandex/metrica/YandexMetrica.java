// Stand-in for Yandex Metrica (AppMetrica): sends nothing and keeps nothing.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

import java.util.Map;

public final class YandexMetrica {

    private YandexMetrica() {
    }

    /**
     * Arguments ignored; AppMetrica's activate starts the SDK with config.
     */
    public static void activate(Context context, YandexMetricaConfig config) {
    }

    public static void enableActivityAutoTracking(Application application) {
    }

    public static void setUserProfileID(String profileId) {
    }

    public static void reportEvent(String eventName, Map<String, Object> attributes) {
    }
}
