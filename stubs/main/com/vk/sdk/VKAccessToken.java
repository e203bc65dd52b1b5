// Stand-in for the VK SDK's VKAccessToken: the session of the local user (see VKSocialGraph).
package com.vk.sdk;

public class VKAccessToken {
    private static VKAccessToken current;

    public final String userId;

    VKAccessToken(String userId) {
        this.userId = userId;
    }

    public static VKAccessToken currentToken() {
        return current;
    }

    /**
     * Replaces the session and tells the trackers, when it really changed.
     */
    static void setCurrent(VKAccessToken token, boolean notify) {
        VKAccessToken old = current;
        current = token;
        if (notify && old != token) {
            VKAccessTokenTracker.dispatch(old, token);
        }
    }
}
