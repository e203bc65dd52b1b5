// Stand-in for the VK SDK's VKSdk. VK's hosts are unreachable here, so login is a local sign-in of
// VKSocialGraph.localUser: login() starts an Intent(LOGIN_ACTION) for result with LOGIN_REQUEST_CODE, and
// whoever answers it (a host, or a test via shadowOf(activity).receiveResult) finishes the login through the
// activity's onActivityResult -> VKSdk.onActivityResult: RESULT_OK signs the local user in, RESULT_CANCELED fails.
// initialize hands VKSocialGraph the service token VK issued the app (its string com_vk_sdk_ServiceToken).
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

import java.util.Arrays;

public class VKSdk {
    public static final String LOGIN_ACTION = "com.vk.sdk.action.LOGIN";
    public static final String EXTRA_SCOPE = "com.vk.sdk.extra.SCOPE";
    public static final int LOGIN_REQUEST_CODE = 7601;

    private static final VKSdk instance = new VKSdk();

    public static VKSdk initialize(Context appContext) {
        int token = appContext.getResources().getIdentifier("com_vk_sdk_ServiceToken", "string", appContext.getPackageName());
        VKSocialGraph.serviceToken = token == 0 ? null : appContext.getString(token);
        return instance;
    }

    public static void login(Activity activity, String... scope) {
        Intent intent = new Intent(LOGIN_ACTION).setPackage(activity.getPackageName());
        intent.putExtra(EXTRA_SCOPE, Arrays.toString(scope));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /**
     * @return false when the result is not the login's, and then nothing is called.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            VKSocialGraph.Person user = VKSocialGraph.localUser;
            if (user == null) {
                callback.onError(VKError.api(5, "User authorization failed: no local user"));
                return true;
            }
            VKAccessToken.setCurrent(new VKAccessToken(String.valueOf(user.id)), true);
            callback.onResult(VKAccessToken.currentToken());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            VKError error = new VKError(VKError.VK_CANCELED);
            error.errorMessage = "Login cancelled";
            callback.onError(error);
        }
        return true;
    }

    public static boolean isLoggedIn() {
        return VKAccessToken.currentToken() != null;
    }

    public static void logout() {
        VKAccessToken.setCurrent(null, true);
    }
}
