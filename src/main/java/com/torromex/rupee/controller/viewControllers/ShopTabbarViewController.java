/*
 * A tab bar of five buttons (buildings, powerups, bank, shop, roulette) that forwards taps to a
 * listener and keeps small badges on the buttons in step with game state read through Manager.
 * onFinishInflate binds the child views and must run before anything else touches them. onResume
 * subscribes a broadcast receiver to the "ui_second_tick" and "ui_available_artifacts_changed"
 * intents and an Rx bank-updated event, then runs each update method once; onPause undoes those
 * subscriptions. Between the two calls, each second tick reruns the update methods, so the badges
 * follow the game state.
 */
package com.torromex.rupee.controller.viewControllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.controller.NotificatorViewController;
import com.torromex.rupee.controller.core.EventManager;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.game.entities.artifacts.Artifact;
import com.torromex.rupee.model.game.entities.artifacts.Artifacts;
import com.torromex.rupee.model.game.entities.city.Building;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import rx.subscriptions.CompositeSubscription;

public class ShopTabbarViewController extends LinearLayout {

    // ==========================================================================
    // PROPERTIES
    // ==========================================================================
    public TabbarViewControllerListener getListener() {
        return mListener;
    }
    /**
     * The listener may stay null; every click handler checks for null and then does nothing.
     */
    public void setListener(TabbarViewControllerListener listener) {
        this.mListener = listener;
    }
    // ==========================================================================


    // When set, updateRoulette also switches the roulette icon and its animation
    private boolean onMainScreen;

    public boolean isOnMainScreen() {
        return onMainScreen;
    }

    public void setOnMainScreen(boolean onMainScreen) {
        this.onMainScreen = onMainScreen;
    }


    // ==========================================================================
    // CONSTANTS
    // ==========================================================================
    public static final int ENUM_SELECTION_BUILDINGS    = 0;
    /**
     * These indices are the only values setTabSelection matches; any other int, such as -1, leaves
     * all five buttons unselected.
     */
    public static final int ENUM_SELECTION_POWERUPS     = 1;
    public static final int ENUM_SELECTION_BANK         = 2;
    public static final int ENUM_SELECTION_SHOP         = 3;
    public static final int ENUM_SELECTION_ROULETTE     = 4;
    // ==========================================================================


    // ==========================================================================
    // ELEMENTS
    // ==========================================================================
    private View mBuildingsButton;
    private View mPowerupsButton;
    private View mBankButton;
    private View mShopButton;
    private TabbarViewControllerListener mListener;
    private View mRouletteButton;
    private TextView buildingsButtonShieldTextView;
    private TextView powerupButtonShieldTextView;
    private TextView bankButtonShieldTextView;
    private TextView bankButtonShieldNotReadyTextView;
    private TextView shopButtonShieldTextView;
    private TextView rouletteButtonShieldTextView;
    private TextView rouletteButtonTimerTextView;
    /**
     * Formats a millisecond duration as hours:minutes:seconds, treating it as a time of day, so
     * hours wrap at 24; 3,725,000 ms shows as 01:02:05 once the UTC zone is set in
     * onFinishInflate.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private View rouletteIcon;
    private View rouletteAnim;
    // ==========================================================================


    // ==========================================================================
    // LISTENER INTERFACE
    // ==========================================================================
    public interface TabbarViewControllerListener {
        /**
         * One callback per button, each given this tab bar as sender.
         */
        void onBuildingSelected(ShopTabbarViewController sender);
        void onPowerupsSelected(ShopTabbarViewController sender);
        void onBankSelected(ShopTabbarViewController sender);
        void onShopSelected(ShopTabbarViewController sender);
        void onRouletteSelected(ShopTabbarViewController sender);
    }
    // ==========================================================================

    public ShopTabbarViewController(Context context) {
        // Both shorter constructors delegate down to the three-argument one with null attributes
        // and a zero default style, so child views are looked up only in onFinishInflate.
        this(context, null);
    }

    public ShopTabbarViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShopTabbarViewController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each id must exist in the inflated layout; findViewById returns null for a missing id,
        // and the following setOnClickListener call would then throw.
        mBuildingsButton = findViewById(R.id.layout_tabbar_build);
        mBuildingsButton.setOnClickListener(mButtonsClickListener);
        buildingsButtonShieldTextView = (TextView) findViewById(R.id.layout_tabbar_build_shield_text);

        mPowerupsButton = findViewById(R.id.layout_tabbar_powerup);
        mPowerupsButton.setOnClickListener(mButtonsClickListener);
        powerupButtonShieldTextView = (TextView) findViewById(R.id.layout_tabbar_powerup_shield_text);

        mBankButton = findViewById(R.id.layout_tabbar_bank);
        mBankButton.setOnClickListener(mButtonsClickListener);
        bankButtonShieldTextView = (TextView) findViewById(R.id.layout_tabbar_bank_shield_text);
        bankButtonShieldNotReadyTextView = (TextView) findViewById(R.id.layout_tabbar_bank_shield_not_ready_text);

        mShopButton = findViewById(R.id.layout_tabbar_shop);
        mShopButton.setOnClickListener(mButtonsClickListener);
        shopButtonShieldTextView = (TextView) findViewById(R.id.layout_tabbar_shop_text);

        mRouletteButton = findViewById(R.id.layout_tabbar_roulette);
        mRouletteButton.setOnClickListener(mButtonsClickListener);
        rouletteButtonShieldTextView = (TextView) findViewById(R.id.layout_tabbar_roulette_shield_text);
        rouletteButtonTimerTextView = (TextView) findViewById(R.id.layout_tabbar_roulette_timer_text);
        rouletteIcon = findViewById(R.id.layout_tabbar_roulette_icon);
        rouletteAnim = findViewById(R.id.layout_tabbar_roulette_animate_container);

        // Must be set before updateRoulette formats the countdown; in the device zone the duration
        // would be shifted by the local offset.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (isInEditMode()) {
        }
    }

    // ==========================================================================
    // BUTTONS HANDLERS
    // ==========================================================================
    private View.OnClickListener mButtonsClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatches by identity against the stored button views; a click from any other view
            // matches no branch and does nothing.
            if (view == mBuildingsButton) {
                onBuildingClick();
            } else if (view == mPowerupsButton) {
                onPowerupsClick();
            } else if (view == mBankButton) {
                onBankClick();
            } else if (view == mShopButton) {
                onShopClick();
            } else if (view == mRouletteButton) {
                onRouletteClick();
            }
        }
    };

    /**
     * Holds the bank-updated Rx subscription added in onResume so that onPause can drop it.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    private void updateBank() {
        // The bank counts as full above 0.999999 rather than at exactly 1.0, allowing for fill
        // values that fall just short of 1 in floating point.
        final boolean bankFull = Manager.getGameState().getBankPart() > 0.999999;
        // The shown flag makes the full-bank notification fire once per fill: it is set when the
        // alert shows and cleared only after the bank drops below full, so a bank that stays full
        // across many ticks gives a single alert.
        if (bankFull && !Manager.getGameState().isBankNotificationShowed()) {
            Manager.getGameManager().setBankNotificationShowed(true);
            NotificatorViewController.getInstance().showNotification(getResources().getString(R.string.microalert_bank_full));
        } else if (!bankFull && Manager.getGameState().isBankNotificationShowed()) {
            Manager.getGameManager().setBankNotificationShowed(false);
        }
        // At 0.8 or more the percentage goes in the ready badge, below that in the not-ready
        // badge, and only one of the two is visible; the cast truncates, so 0.857 shows as 85% and
        // 0.9999 as 99%.
        if (Manager.getGameState().getBankPart() >= 0.8) {
            bankButtonShieldNotReadyTextView.setVisibility(GONE);
            bankButtonShieldTextView.setVisibility(VISIBLE);
            bankButtonShieldTextView.setText(String.format("%d%%", (int) (Manager.getGameState().getBankPart() * 100)));
        } else {
            bankButtonShieldTextView.setVisibility(GONE);
            bankButtonShieldNotReadyTextView.setVisibility(VISIBLE);
            bankButtonShieldNotReadyTextView.setText(String.format("%d%%", (int) (Manager.getGameState().getBankPart() * 100)));
        }
    }

    private void updateBuildings() {
        // Counts buildings whose upgrade price the people total can pay, with an equal amount
        // counting as affordable: with 1000 people and prices 500, 1000 and 1500 the badge shows
        // 2.
        int buildingsAvailable = 0;
        for (Building building: Manager.getGameState().getBuildings()) {
            double peopleAvailable = Manager.getGameState().getPeopleTotal().getValue();
            if (peopleAvailable >= building.getUpgradePrice().getValue()) {
                buildingsAvailable += 1;
            }
        }

        // A zero count hides the badge with INVISIBLE rather than GONE, so it keeps its space in
        // the layout.
        if (buildingsAvailable < 1) {
            buildingsButtonShieldTextView.setVisibility(INVISIBLE);
        } else {
            buildingsButtonShieldTextView.setVisibility(VISIBLE);
            String buildingsAvailableString = Long.toString(buildingsAvailable);
            buildingsButtonShieldTextView.setText(buildingsAvailableString);
        }
    }


    private void updateRoulette() {

        // Both the charge count and the countdown text are written on every call, even when the
        // view is hidden, so each is current the moment it becomes visible.
        int chargesAmount = Manager.getFortuneState().getChargesAmount();

        rouletteButtonShieldTextView.setText(String.valueOf(chargesAmount));
        long timeToNextCharge = Manager.getFortuneState().getTimeToNextCharge();
        // The time to the next charge is treated as a millisecond duration; wrapped in a Date and
        // formatted in UTC, 90,000 ms shows as 00:01:30.
        rouletteButtonTimerTextView.setText(format.format(new Date(timeToNextCharge)));

        // With at least one charge, the count badge replaces the timer; with none, the timer shows
        // instead.
        if (chargesAmount > 0) {
            rouletteButtonShieldTextView.setVisibility(VISIBLE);
            rouletteButtonTimerTextView.setVisibility(INVISIBLE);
            // Only on the main screen is the static icon swapped for the roulette_idle frame
            // animation; the cast needs that drawable to be an AnimationDrawable.
            if (onMainScreen) {//update animation
                rouletteIcon.setVisibility(GONE);
                rouletteAnim.setVisibility(VISIBLE);
                rouletteAnim.setBackgroundResource(R.drawable.roulette_idle);
                AnimationDrawable rouletteAnimation = (AnimationDrawable) rouletteAnim.getBackground();
                rouletteAnimation.start();
            }
        } else {
            rouletteButtonShieldTextView.setVisibility(INVISIBLE);
            rouletteButtonTimerTextView.setVisibility(VISIBLE);
            if (onMainScreen) {//update animation
                rouletteIcon.setVisibility(VISIBLE);
                rouletteAnim.setVisibility(GONE);
                // The background may still be null if no animation has been set on it, so it is
                // checked before the cast and stop.
                if (rouletteAnim.getBackground() != null) {
                    AnimationDrawable rouletteAnimation = (AnimationDrawable) rouletteAnim.getBackground();
                    rouletteAnimation.stop();
                }
            }
        }
        if (onMainScreen && chargesAmount > 0) {
            rouletteAnim.setBackgroundResource(R.drawable.roulette_idle);
            AnimationDrawable rouletteAnimation = (AnimationDrawable) rouletteAnim.getBackground();
            rouletteAnimation.start();
        }
    }

    private boolean checkDailyIsReady() {
        long time = Manager.getFortuneState().getTimeToShowVideoForSpin();
        return time <= 0;
    }

    private void updateArtifacts() {
        // Counts artifacts buyable with people, skipping the two bank artifact types. An artifact
        // counts only when its price is positive and strictly below the people total, unlike
        // buildings: with 1000 people, prices 0, 500 and 1000 give a count of 1.
        int availableArtifacts = 0;
        for (Artifact artifact: Manager.getGameState().getAvailableArtifacts()) {
            if (artifact instanceof Artifacts.ArtifactBankPPS || artifact instanceof Artifacts.ArtifactBankCapacity) {
                continue;
            }
            double peopleAvailable = Manager.getGameState().getPeopleTotal().getValue();
            double diffPeople = peopleAvailable - artifact.getPeoplePrice().getValue();
            if (diffPeople > 0 && artifact.getPeoplePrice().getValue() > 0) {
                availableArtifacts += 1;
            }
        }

        if (availableArtifacts < 1) {
            powerupButtonShieldTextView.setVisibility(INVISIBLE);
        } else {
            powerupButtonShieldTextView.setVisibility(VISIBLE);
            String artifactsAvailableString = Integer.toString(availableArtifacts);
            powerupButtonShieldTextView.setText(artifactsAvailableString);
        }
    }

    /**
     * Public, so a host can raise the same callback as a tap on the button.
     */
    public void onBuildingClick() {
        if (mListener != null) {
            mListener.onBuildingSelected(this);
        }
    }

    public void onPowerupsClick() {
        if (mListener != null) {
            mListener.onPowerupsSelected(this);
        }
    }

    private void onBankClick() {
        if (mListener != null) {
            mListener.onBankSelected(this);
        }
    }

    public void onShopClick() {
        if (mListener == null) {
            return;
        }
        mListener.onShopSelected(this);
    }

    private void onRouletteClick() {
        if (mListener != null) {
            mListener.onRouletteSelected(this);
        }
    }
    // ==========================================================================


    // ==========================================================================
    // PUBLIC API
    // ==========================================================================
     public void setTabSelection(int selection) {
         // Sets every button's selected state from one index, so afterwards exactly one button is
         // selected, or none for an unknown index.
         mBuildingsButton.setSelected(selection == ENUM_SELECTION_BUILDINGS);
         mPowerupsButton.setSelected(selection == ENUM_SELECTION_POWERUPS);
         mShopButton.setSelected(selection == ENUM_SELECTION_SHOP);
         mBankButton.setSelected(selection == ENUM_SELECTION_BANK);
         mRouletteButton.setSelected(selection == ENUM_SELECTION_ROULETTE);
     }

    public void onResume() {
        // Registers the receiver before the first refresh, then runs each update once so the
        // badges are right before the first tick arrives. Must be paired with onPause; a second
        // onResume without onPause adds another bank subscription to the composite.
        Common.subscribeToIntent("ui_second_tick", broadcastReceiver);
        Common.subscribeToIntent("ui_available_artifacts_changed", broadcastReceiver);
        updateBank();
        updateBuildings();
        updateShop();
        updateArtifacts();
        updateRoulette();
        // Bank changes also arrive through this event, so the bank badge can update between ticks.
        subscriptions.add(EventManager.getInstance().getBankUdpdatedEvent().subscribe(v -> updateBank()));
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null) {
                return;
            }
            switch (intent.getAction()) {
                // A change to the artifact list needs only the powerup badge; the second tick
                // reruns every update, including the full-bank notification check.
                case "ui_available_artifacts_changed": {
                    updateArtifacts();
                    break;
                }
                case "ui_second_tick": {
                    updateBuildings();
                    updateShop();
                    updateRoulette();
                    updateArtifacts();
                    updateBank();
                    break;
                }
                default:
                    break;

            }

        }
    };

    public void onPause() {
        // Unregisters the receiver first, so no tick can update the views after the pause.
        Common.unsubcribeFromIntent(broadcastReceiver);

        if (subscriptions != null) {
            // clear() keeps the composite usable for the next onResume
            subscriptions.clear();
        }
    }

    private void updateShop() {

    }

    private class GlowListener implements Animation.AnimationListener {

        private View view;

        private GlowListener(View view) {
            this.view = view;
        }

        public void onAnimationRepeat(Animation a) { }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        public void onAnimationEnd(Animation a) {
            view.clearAnimation();
            view.startAnimation(a);
        }

    }
}
