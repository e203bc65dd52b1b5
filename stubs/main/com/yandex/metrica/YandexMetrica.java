// Stand-in for Yandex Metrica (AppMetrica): sends nothing; reported events and the profile id are
// kept in memory for tests (getReportedEvents, getUserProfileID, reset).
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class YandexMetrica {

    public static final class ReportedEvent {

        public final String name;
        public final Map<String, Object> attributes;

        ReportedEvent(String name, Map<String, Object> attributes) {
            this.name = name;
            this.attributes = attributes == null ? Collections.<String, Object>emptyMap()
                    : Collections.unmodifiableMap(new HashMap<>(attributes));
        }
    }

    private static final List<ReportedEvent> events = new ArrayList<>();
    private static String userProfileId;

    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
    }

    public static void enableActivityAutoTracking(Application application) {
    }

    public static synchronized void setUserProfileID(String profileId) {
        userProfileId = profileId;
    }

    public static synchronized void reportEvent(String eventName, Map<String, Object> attributes) {
        events.add(new ReportedEvent(eventName, attributes));
    }

    public static synchronized List<ReportedEvent> getReportedEvents() {
        return new ArrayList<>(events);
    }

    public static synchronized String getUserProfileID() {
        return userProfileId;
    }

    public static synchronized void reset() {
        events.clear();
        userProfileId = null;
    }
}
