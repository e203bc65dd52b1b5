/*
 * Base activity that connects each screen to the application's lifecycle handling. At creation it
 * asks the application whether the config is initialized; if not, the application has already sent
 * the user to the loader and finished this activity. Start and stop report to the application's
 * count of started activities. Between them the activity listens for the "states_will_reset"
 * broadcast, which restarts the game. A flag marks when fragments may be started: it is set in
 * onResume and cleared in onSaveInstanceState. Activity results go to Manager, and resume and
 * pause go to SocialCore.
 */
package com.torromex.rupee.controller.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.torromex.rupee.Common;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.socialCore.SocialCore;

public abstract class ClickerCoreActivity extends FragmentActivity {

    private static final String TAG = ClickerCoreActivity.class.getSimpleName();

    /**
     * False when checkApplicationState found the config not ready; subclasses check it and skip
     * their own setup.
     */
    private boolean mCanInitialize = false;
    /**
     * Cleared once state is saved, because fragment transactions committed after
     * onSaveInstanceState throw.
     */
    private boolean canStartFragments = false;

    public boolean isApplicationWorkNormally(){
        return mCanInitialize;
    }
    public boolean isCanStartFragments() {
        return canStartFragments;
    }

    protected void setCanStartFragments(boolean canStartFragments) {
        this.canStartFragments = canStartFragments;
    }

    /**
     * On a reset broadcast the application relaunches the loader with the reset extra and finishes
     * this activity.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ClickerCoreApplication application = (ClickerCoreApplication) getApplication();
            application.restartGame(ClickerCoreActivity.this);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A false result means the activity is already finishing.
        mCanInitialize = ((ClickerCoreApplication)getApplication()).checkApplicationState(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ((ClickerCoreApplication)getApplication()).onActivityStart(this);
        // The receiver is registered only while the activity is started, so stopped activities do
        // not react to a reset.
        Common.subscribeToIntent("states_will_reset", receiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ((ClickerCoreApplication)getApplication()).onActivityStop(this);
        Common.unsubcribeFromIntent(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Manager.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        canStartFragments = true;

        SocialCore.getSocialCore().onResumeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SocialCore.getSocialCore().onPauseActivity(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        canStartFragments = false;
    }
}
