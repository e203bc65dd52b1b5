// Stand-in for the VK SDK's VKAccessTokenTracker: hears every change of VKAccessToken.currentToken().
package com.vk.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the VK SDK, this stub offers no stopTracking.
 */
public abstract class VKAccessTokenTracker {
    static final List<VKAccessTokenTracker> trackers = new ArrayList<>();

    public abstract void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken);

    public void startTracking() {
        if (!trackers.contains(this)) {
            trackers.add(this);
        }
    }

    static void dispatch(VKAccessToken oldToken, VKAccessToken newToken) {
        for (VKAccessTokenTracker tracker : new ArrayList<>(trackers)) {
            tracker.onVKAccessTokenChanged(oldToken, newToken);
        }
    }
}
