/*
 * Loading screen that runs a chain of startup checks while a spinner animates, then opens
 * MainActivity or shows an error. Each step writes its progress or failure into the state field
 * from an async callback. Nothing reacts to that write directly. Instead, every time the process
 * animation ends, checkResultProcessing reads state and either replays the animation (still in
 * progress) or acts on the result. The chain goes from the config state through startup data,
 * anti-cheat, app revision, exchange rate, news and player data, then the privacy policy dialog.
 */
package com.torromex.rupee.controller.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.controller.NotificatorViewController;
import com.torromex.rupee.controller.dialogs.PrivacyPolicyDialog;
import com.torromex.rupee.helpers.SecureHelper;
import com.torromex.rupee.model.Block;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.view.RateDialog;
import com.torromex.utils.AnimationQueueListener;

import org.json.JSONObject;

public class MainLoaderActivity extends Activity {

    /**
     * When true in the launching intent, alert queues are cleared and the check skips straight to
     * the config state instead of starting a config load.
     */
    public static final String BUNDLE_RESET_KEY = "reset_key";

    /**
     * Values below STATE_SUCCESS mean a step is running, and values above it mean a failure.
     * checkResultProcessing relies on this ordering.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_UPDATING_DEFAULTS = 1;

    private static final int STATE_UPDATING_CHEATER = 2;
    private static final int STATE_UPDATING_NEWS = 3;
    private static final int STATE_UPDATING_REVISION = 4;
    private static final int STATE_UPDATING_PLAYER = 5;
    private static final int STATE_UPDATING_EXCHANGE = 6;
    private static final int STATE_SUCCESS = 10;
    private static final int STATE_FAILED_INTERNET = 11;
    private static final int STATE_FAILED_CHEATER = 12;
    private static final int STATE_FAILED_REVISION = 13;
    private static final int STATE_FAILED_PLAYER = 14;
    private static final int STATE_FAILED_NEWS = 15;
    private static final int STATE_FAILED_EXCHANGE = 16;

    private View loaderView;
    private View errorContainer;
    private TextView errorTextView;
    private View repeatButton;
    private int state = STATE_IDLE;
    private Animation animationShow;
    private Animation errorAnimationShow;
    private Animation animationHide;
    private Animation animationProcess;
    private AnimationQueueListener queueListener;

    /**
     * Set true only when the animation queue reports an end, and reset to false whenever a new
     * animation cycle starts.
     */
    private boolean animationFinished;

    public boolean isAnimationFinished() {
        return animationFinished;
    }

    /**
     * Every change runs checkResultProcessing, so an animation end is what moves the screen on.
     * Setting it to false only triggers a check that returns at once.
     */
    private void setAnimationFinished(boolean animationFinished) {
        this.animationFinished = animationFinished;
        checkResultProcessing();
    }

    /**
     * Given to the AnimationQueueListener built in onCreate. Its end callback is the only place
     * animationFinished becomes true.
     */
    private Animation.AnimationListener processEndListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            setAnimationFinished(true);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificatorViewController.initialize(getBaseContext());

        setContentView(R.layout.activity_main_loader);
        loaderView = findViewById(R.id.main_loader_spinner);

        errorContainer = findViewById(R.id.main_loader_error_container);
        errorContainer.setVisibility(View.INVISIBLE);

        errorTextView = (TextView) findViewById(R.id.main_loader_error_message);
        repeatButton = findViewById(R.id.main_loader_error_repeat_button);
        repeatButton.setOnClickListener(onClickListener);

        animationShow = AnimationUtils.loadAnimation(this, R.anim.loader_show);
        errorAnimationShow = AnimationUtils.loadAnimation(this, R.anim.loader_show);
        animationHide = AnimationUtils.loadAnimation(this, R.anim.loader_hide);
        animationProcess = AnimationUtils.loadAnimation(this, R.anim.main_loader_process);
        queueListener = new AnimationQueueListener(processEndListener);
        queueListener.setAnimationAfter(animationShow, animationProcess);
        queueListener.setAnimatedView(loaderView);

        // Subscribed before any check starts, so the state-change broadcast caused by the config
        // load below has a receiver.
        Common.subscribeToIntent(IntentService.UI_DEFAULTS_STATE_CHANGED, broadcastReceiver);

        // Reset launches assume the config is already loaded and only re-check its state. Normal
        // launches go through processAppCheck, which may first start loading it.
        if (getIntent().getBooleanExtra(BUNDLE_RESET_KEY, false)) {
            Manager.getAlertsManager().cleanAllQueues();
            checkDefaultsState();
        } else
            processAppCheck();

        // Cleared after the checks are started, so the first result is read only once the show and
        // process animations have played.
        setAnimationFinished(false);
        loaderView.startAnimation(animationShow);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the subscription made in onCreate, so broadcasts arriving after the activity
        // is gone do not call into it.
        Common.unsubcribeFromIntent(broadcastReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Retry after a network-type failure. state still holds the failed value (for example 11),
     * which lies outside the 1..10 guard in checkDefaultsState, so the chain can run again.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setAnimationFinished(false);
            errorContainer.startAnimation(animationHide);
            errorContainer.setVisibility(View.INVISIBLE);
            loaderView.startAnimation(animationShow);
            processAppCheck();
        }
    };

    /**
     * Example: state is 3 (news loading) when an animation ends, so the process animation is
     * restarted and the flag cleared. The loop repeats until state reaches 10 or higher.
     */
    private void checkResultProcessing() {
        if (state < STATE_SUCCESS && isAnimationFinished()) {
            loaderView.clearAnimation();
            setAnimationFinished(false);
            loaderView.startAnimation(animationProcess);
            return;
        }

        if (!isAnimationFinished()) return;

        // A failed revision check shows the update dialog instead of the error panel, and no retry
        // is offered.
        if (state == STATE_FAILED_REVISION) {
            showAlertForUpdate();
            return;
        }

        if (state == STATE_SUCCESS) {
            Intent mainActivityIntent = new Intent(this, MainActivity.class);

            // A launch through a link with a code query parameter passes that code on to
            // MainActivity as sqba_current_bonus_code. An empty code is not passed.
            if (getIntent().getData() != null) {
                String bonusCode = getIntent().getData().getQueryParameter("code");
                if (bonusCode != null && bonusCode.length() != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("sqba_current_bonus_code", bonusCode);
                    mainActivityIntent.putExtras(bundle);
                }
            }

            getIntent().removeExtra("sqba_current_bonus_code");
            startActivity(mainActivityIntent);
            finish();
            return;
        }

        // Every other failure ends here. Only the cheater case gets its own text and hides the
        // retry button. Internet, player, news and exchange failures all show the no-internet
        // message with retry.
        final boolean isCheater = state == STATE_FAILED_CHEATER;
        String errorMessage = isCheater ? getString(R.string.loading_cheater) : getString(R.string.loading_no_internet);
        errorTextView.setText(errorMessage);
        repeatButton.setVisibility(isCheater ? View.INVISIBLE : View.VISIBLE);
        errorContainer.setVisibility(View.VISIBLE);
        errorContainer.startAnimation(errorAnimationShow);
        loaderView.clearAnimation();
        loaderView.startAnimation(animationHide);
    }

    private void checkDefaultsState() {
        // Ignores repeat calls while a step is running or after success, so a late
        // UI_DEFAULTS_STATE_CHANGED broadcast cannot start the chain twice.
        if (state >= STATE_UPDATING_DEFAULTS && state <= STATE_SUCCESS) return;

        state = STATE_UPDATING_DEFAULTS;

        // A config error is turned into a no-internet failure, which the next animation end shows
        // with a retry button.
        if (ClickerCoreApplication.getDefaultState() == ClickerCoreApplication.ENUM_DEFAULTS_STATE_ERROR) {
            state = STATE_FAILED_INTERNET;
            return;
        }

        if (ClickerCoreApplication.getDefaultState() == ClickerCoreApplication.ENUM_DEFAULTS_STATE_ERROR &&
                !Manager.isStateRestored()) {
            Common.subscribeToIntent(IntentService.UI_STATES_RESTORED, broadcastReceiver);
            return;
        }

        // Only an initialized config starts the network chain.
        if (ClickerCoreApplication.getDefaultState() == ClickerCoreApplication.ENUM_DEFAULTS_STATE_INITIALIZED) {
            processStartup();
            return;
        }

        // Any other config state, such as not yet determined, returns to idle so the next
        // UI_DEFAULTS_STATE_CHANGED can run this check again.
        state = STATE_IDLE;
    }

    private void processAppCheck() {
        ClickerCoreApplication app = ((ClickerCoreApplication) getApplication());
        int defaultState = ClickerCoreApplication.getDefaultState();
        // A config not yet determined or in error starts the config load and waits for
        // UI_DEFAULTS_STATE_CHANGED. An initialized one goes straight to the startup chain, and
        // any other state does nothing.
        switch (defaultState) {
            case ClickerCoreApplication.ENUM_DEFAULTS_STATE_NOT_DETERMINED:
            case ClickerCoreApplication.ENUM_DEFAULTS_STATE_ERROR:
                processConfigLoading();
                break;
            case ClickerCoreApplication.ENUM_DEFAULTS_STATE_INITIALIZED:
                checkDefaultsState();
                break;
        }
    }

    private void processConfigLoading() {
        ((ClickerCoreApplication) getApplication()).processStartGame();
    }

    private void processStartup() {
        // The same random key goes both into the start request and into the anti-cheat check of
        // its response.
        final String randKey = SecureHelper.generateRandomSimpleString();
        Manager.getMetaManager().processApplicationStart(randKey, new Block<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject data) {
                antiCheat(data, randKey);
            }

            @Override
            public void onFail(final Exception e) {
                // Failing to fetch startup data counts as a no-internet failure.
                state = STATE_FAILED_INTERNET;
            }
        });
    }

    private void antiCheat(final JSONObject data, final String randKey) {
        // A failed check and a detected cheater both end in STATE_FAILED_CHEATER, which hides the
        // retry button.
        state = STATE_UPDATING_CHEATER;
        processAntiCheat(data, randKey, new Block<Void>() {
            @Override
            public void onSuccess(final Void result) {
                updateRevision(data);
            }

            @Override
            public void onFail(final Exception e) {
                state = STATE_FAILED_CHEATER;
            }
        });
    }

    private void updateRevision(final JSONObject data) {
        state = STATE_UPDATING_REVISION;
        // Passes the startup data along, since exchange, news and player steps each read it later
        // in the chain.
        processRevision(new Block<Void>() {
            @Override
            public void onSuccess(final Void result) {
                updateExchange(data);
            }

            @Override
            public void onFail(final Exception e) {
                state = STATE_FAILED_REVISION;
            }
        });
    }

    private void updateExchange(final JSONObject data) {
        state = STATE_UPDATING_EXCHANGE;
        processUpdateExchange(new Block<Void>() {
            @Override
            public void onSuccess(final Void result) {
                processNewsWithData(data);
            }

            @Override
            public void onFail(final Exception e) {
                // An exchange failure shows the same no-internet message as the other network
                // failures.
                state = STATE_FAILED_EXCHANGE;
            }
        });
    }

    /**
     * Adapts the exchange manager's callback to the chain's callback unchanged. processRevision
     * below does the same for the revision check.
     */
    private void processUpdateExchange(final Block<Void> callback) {
        Manager.getExchangeManager().updateRate(new Block<Void>() {
            @Override
            public void onSuccess(final Void result) {
                callback.onSuccess(null);
            }

            @Override
            public void onFail(final Exception e) {
                callback.onFail(e);
            }
        });
    }

    private void processRevision(final Block<Void> callback) {
        Manager.getGeneralManager().checkAppRevision(new Block<Void>() {
            @Override
            public void onSuccess(final Void result) {
                callback.onSuccess(null);
            }

            @Override
            public void onFail(final Exception e) {
                callback.onFail(e);
            }
        });
    }

    private void processAntiCheat(final JSONObject data, final String randKey, final Block<Void> callback) {
        // The anti-cheat data is read from the startup response's anticheat-time object, which may
        // be absent.
        Manager.getGeneralManager().checkCheater(data.optJSONObject("anticheat-time"), randKey, new Block<Boolean>() {
            @Override
            public void onSuccess(Boolean isCheater) {
                // A detected cheater sets the failure directly and does not call the callback, so
                // the chain stops here.
                if (isCheater) {
                    state = STATE_FAILED_CHEATER;
                    return;
                }
                callback.onSuccess(null);
            }

            @Override
            public void onFail(final Exception e) {
                callback.onFail(e);
            }
        });
    }

    private void processNewsWithData(final JSONObject data) {
        state = STATE_UPDATING_NEWS;
        // News is optional. Without a news-get object the step counts as succeeded and goes
        // straight to the player update.
        JSONObject newsObject = data.optJSONObject("news-get");
        Block<Void> innerBlock = new Block<Void>() {
            @Override
            public void onSuccess(final Void result) {
                updatePlayerWithData(data, new Block<Void>() {
                    @Override
                    public void onSuccess(final Void result) {
                        showPrivacyPoliceAlert();
                    }

                    @Override
                    public void onFail(final Exception e) {
                        // A failure to update the player is recorded as STATE_FAILED_NEWS, not
                        // STATE_FAILED_PLAYER. Both show the no-internet message.
                        state = STATE_FAILED_NEWS;
                    }
                });
            }

            @Override
            public void onFail(final Exception e) {
                state = STATE_FAILED_NEWS;
            }
        };
        if (newsObject != null) {
            Manager.getMetaManager().processNewsData(newsObject, true, innerBlock);
        } else {
            innerBlock.onSuccess(null);
        }
    }

    private void showPrivacyPoliceAlert() {
        // Success is set only after the dialog's button is clicked. Until then state stays at
        // STATE_UPDATING_PLAYER and the spinner keeps looping.
        if (!Manager.getGameState().isPrivacyPolicyShowed()) {
            PrivacyPolicyDialog.withCallback(getFragmentManager(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Manager.getGameState().setPrivacyPolicyShowed(true);
                    state = STATE_SUCCESS;
                }
            });
        } else {
            state = STATE_SUCCESS;
        }
    }

    private void updatePlayerWithData(final JSONObject data, final Block<Void> callback) {
        // The callback may be null, and both outcomes check for that before calling it.
        state = STATE_UPDATING_PLAYER;
        Manager.getGameManager().updatePlayerWithData(data, new Block<Void>() {
            @Override
            public void onSuccess(final Void result) {
                if (callback != null) callback.onSuccess(null);
            }

            @Override
            public void onFail(final Exception e) {
                if (callback != null) callback.onFail(e);
            }
        });
    }

    private void showAlertForUpdate() {
        // The dialog cannot be cancelled, and its only button calls RateDialog.rateApp. The loader
        // never moves on from this state.
        new AlertDialog.Builder(this)
                .setMessage(R.string.update_required)
                .setCancelable(false)
                .setPositiveButton(R.string.update_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RateDialog.rateApp(MainLoaderActivity.this);
                    }
                })
                .show();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent == null) return;
            // UI_DEFAULTS_STATE_CHANGED re-runs the config check, whose guard makes it a no-op
            // while the chain is already running. UI_STATES_RESTORED starts the network chain
            // directly.
            switch (intent.getAction()) {
                case IntentService.UI_DEFAULTS_STATE_CHANGED:
                    checkDefaultsState();
                    break;
                case IntentService.UI_STATES_RESTORED:
                    processStartup();
                    break;
            }
        }
    };

}
