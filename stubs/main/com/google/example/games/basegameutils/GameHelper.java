// Stand-in for the BaseGameUtils GameHelper (Play Games sign-in helper). There is no Play services
// connection here: a user-initiated sign-in succeeds locally and is reported to the listener on
// the main thread; getApiClient() answers null, which the Games stand-in accepts.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {

    private static final String TAG = "GameHelper";

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private GameHelperListener listener;
    private boolean debugLog;
    private boolean connecting;
    private boolean signedIn;

    public GameHelper(Activity activity, int clientsToUse) {
    }

    public void enableDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void setup(GameHelperListener listener) {
        if (this.listener != null) {
            throw new IllegalStateException("GameHelper.setup() may be called only once");
        }
        this.listener = listener;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public void beginUserInitiatedSignIn() {
        if (connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                signedIn = true;
                if (debugLog) {
                    Log.d(TAG, "Signed in");
                }
                if (listener != null) {
                    listener.onSignInSucceeded();
                }
            }
        });
    }

    /** There is no connection here to open at start or close at stop. */
    public void onStart(Activity activity) {
    }

    public void onStop() {
    }

    public GoogleApiClient getApiClient() {
        return null;
    }

    public void disconnect() {
        connecting = false;
        signedIn = false;
        if (debugLog) {
            Log.d(TAG, "Disconnected");
        }
    }

    /** No resolution screen is ever started here, so no result belongs to this helper. */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    }
}
