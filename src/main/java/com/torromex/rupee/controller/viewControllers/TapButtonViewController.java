/*
 * Turns taps on a main coin button into game clicks and animates what each click earns. Once
 * inflated, it looks up its child views, preloads a pool of people clouds, and subscribes four
 * broadcast receivers. These receivers redraw the heat badge and coin image, the people-per-click
 * price, the active bonus badge and collector crystals from Manager's game state. Each click plays
 * a sound, reports to the game manager, ticks the speedometer, launches a flying cloud and pulses
 * the button. Pooled clouds go back to the pool when their animation ends, while crystal clouds
 * are inflated per use and then discarded.
 */
package com.torromex.rupee.controller.viewControllers;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.People;
import com.torromex.rupee.model.game.entities.city.Building;
import com.torromex.rupee.model.game.entities.city.Collector;
import com.torromex.rupee.view.Speedometer;
import com.torromex.rupee.view.misc.PriceView;
import com.torromex.rupee.view.misc.ValueFlyingCloudView;
import com.torromex.sound.SoundPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Main ViewController that handle user clicks and animate clicks
 */
public class TapButtonViewController extends RelativeLayout {
    private static final int LONG_ANIMATION = 1000;
    private static final int FAST_ANIMATION = 300;
    /**
     * Size of the cloud pool built in init; when every pooled cloud is in flight, further plain
     * clicks show no cloud at all.
     */
    private static final int MAX_FLYING_CLOUDS = 10;

    private TextView heatTextView;
    private View heatContainer;
    private PriceView ppcPriceView;

    private View bonusX100;
    private View bonusX10;
    private View bonusX7;
    private View bonusX3;
    private ImageView bonusBg;
    private Speedometer speedometer;

    private Animation mHeatShowAnimation;
    private Animation mHeatHideAnimation;

    /**
     * Current index into tapCoinImages, 0 to 4; it starts at 0, so a first setHeatLevel(0) changes
     * nothing.
     */
    private int heatLevel;

    private AnimatorSet animatorSet;

    private ViewGroup mainButtonContainer;
    private ImageView mainButton;
    /**
     * One coin image per heat level, indexed by heatLevel, so a level outside 0 to 4 would throw
     * an index exception.
     */
    private int[] tapCoinImages = new int[] {
            R.drawable.tap_coin_0,
            R.drawable.tap_coin_1,
            R.drawable.tap_coin_2,
            R.drawable.tap_coin_3,
            R.drawable.tap_coin_4
    };

    private int[] touchSoundId;

    private Handler handler = new Handler(Looper.getMainLooper());
    private Random random = new Random();
    /**
     * Idle, already inflated people clouds: animateFlyingCloud takes from the front and
     * ReturnToPoolAnimationListener appends a cloud once its animation has ended.
     */
    private List<ValueFlyingCloudView> flyingClouds = new ArrayList<>(MAX_FLYING_CLOUDS);

    /**
     * Touch listener on the main button
     */
    private OnTouchListener mainButtonTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only the press counts as a click; returning true consumes the gesture, so later move
            // and release events still reach this listener and fall to the false branch.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                clickMountain();
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Recieve notification about changing heat level
     * and displaying heat status
     */
    private BroadcastReceiver heatBroadcastReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Heat is taken as a ratio of the current to the maximum multiplier; the 1e-5 term
            // keeps the division finite when the maximum is zero.
            double heatLevelRatio = Manager.getGameState().getHeatMultiplierMax();
            heatLevelRatio = Manager.getGameState().getHeatMultiplier() / (heatLevelRatio + 1e-5);

            // Maps the ratio to five levels, for example multiplier 0.8 with maximum 2.0 gives
            // about 0.4 and so level 2; anything above 0.98 already counts as full heat, level 4.
            if(heatLevelRatio < 0.001) {
                setHeatLevel(0);
            } else if(heatLevelRatio < 0.25) {
                setHeatLevel(1);
            } else if(heatLevelRatio < 0.5) {
                setHeatLevel(2);
            } else if(heatLevelRatio <= 0.98) {
                setHeatLevel(3);
            } else {
                setHeatLevel(4);
            }

            // The badge is only shown above 1 percent here; hiding it is left to setHeatLevel when
            // the level drops to 0.
            if(heatLevelRatio > 0.01) {
                if(heatContainer.getVisibility() != VISIBLE) {
                    heatContainer.clearAnimation();
                    heatContainer.startAnimation(mHeatShowAnimation);
                    heatContainer.setVisibility(VISIBLE);
                }

                // Shown as a whole percentage truncated toward zero, for example multiplier 0.8
                // displays 80 and 0.567 displays 56.
                heatTextView.setText(Integer.toString((int) (Manager.getGameState().getHeatMultiplier() * 100)));

            }
        }
    };

    /**
     * Handle changing in final ppc. Change in amount of people that will fly away from button on press
     */
    private BroadcastReceiver peoplePerClickUpdatedBroadcastReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds the price display from the current people-per-click value held in game
            // state, not from intent data.
            double value = Manager.getGameState().getPeoplePerClick().getValue();
            ppcPriceView.setPeopleStructure(Common.parsePeople(value, false));
        }
    };

    /**
     * Show active bonus
     */
    private BroadcastReceiver bonusChangedBroadcastReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Bonuses are checked from largest to smallest, so when several are active only the
            // highest badge shows, with the background tinted in its colour; with none active
            // every badge and the background are hidden.
            if (Manager.getGameState().isBonusX100Active()) {
                bonusX100.setVisibility(VISIBLE);
                bonusX3.setVisibility(GONE);
                bonusX7.setVisibility(GONE);
                bonusX10.setVisibility(GONE);
                bonusBg.setVisibility(VISIBLE);
                bonusBg.setColorFilter(ContextCompat.getColor(getContext(), R.color.bonus_x100));
            } else if (Manager.getGameState().isBonusX10Active()) {
                bonusX10.setVisibility(VISIBLE);
                bonusX3.setVisibility(GONE);
                bonusX7.setVisibility(GONE);
                bonusX100.setVisibility(GONE);
                bonusBg.setVisibility(VISIBLE);
                bonusBg.setColorFilter(ContextCompat.getColor(getContext(), R.color.bonus_x10));
            } else if (Manager.getGameState().isBonusX7Active()) {
                bonusX7.setVisibility(VISIBLE);
                bonusX3.setVisibility(GONE);
                bonusX10.setVisibility(GONE);
                bonusX100.setVisibility(GONE);
                bonusBg.setVisibility(VISIBLE);
                bonusBg.setColorFilter(ContextCompat.getColor(getContext(), R.color.bonus_x7));
            } else if(Manager.getGameState().isBonusX3Active()) {
                bonusX3.setVisibility(VISIBLE);
                bonusX7.setVisibility(GONE);
                bonusX10.setVisibility(GONE);
                bonusX100.setVisibility(GONE);
                bonusBg.setVisibility(VISIBLE);
                bonusBg.setColorFilter(ContextCompat.getColor(getContext(), R.color.bonus_x3));
            } else {
                bonusX3.setVisibility(GONE);
                bonusX7.setVisibility(GONE);
                bonusX10.setVisibility(GONE);
                bonusX100.setVisibility(GONE);
                bonusBg.setVisibility(GONE);
            }

        }
    };

    private BroadcastReceiver collectorBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finds the building whose identifier matches the id extra; null slots are skipped
            // and, should several match, the last one's collector is used.
            int id = intent.getExtras().getInt(Building.INTENT_KEY);
            Collector collector = null;
            for (Building building : Manager.getGameState().getBuildings()){
                if(building == null || building.getIdentifier() != id){
                    continue;
                }
                collector = building.getCollector();
            }

            // No matching building, or a building without a collector, means no animation.
            if(collector == null)
                return;

            // Kind 1 collectors fly away as crystals
            animateFlyingCloud(collector.getItemsCount() , collector.getKind() == Collector.COLLECTOR_KIND_STARS, false);
        }
    };

    public TapButtonViewController(Context context) {
        this(context, null);
    }

    public TapButtonViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Child views are looked up later in onFinishInflate, since they have not been added while the
     * constructor runs.
     */
    public TapButtonViewController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows one value cloud rising from the main button. Green clouds are freshly inflated
     * crystals that are thrown away afterwards; the others come from the pool and go back to it,
     * and an empty pool makes the method return silently. isPlainClick picks the animation that
     * starts from the button rather than the generic one.
     */
    private void animateFlyingCloud(double value, boolean isGreen, boolean isPlainClick) {
        People peoples = new People(value);
        ValueFlyingCloudView cloud;

        if (isGreen) {
            cloud = ValueFlyingCloudView.inflate(getContext(), R.layout.layout_value_flying_crystal);
        } else {
            if (flyingClouds.isEmpty())
                return;

            cloud = flyingClouds.remove(0);
        }


        cloud.setPeople(peoples);
        Animation cloudAnimation = AnimationUtils.loadAnimation(getContext(), isPlainClick ? R.anim.value_flying_cloud_from_mountain : R.anim.value_flying_cloud);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cloud.setLayoutParams(layoutParams);
        cloud.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        // Centres the cloud in the container and shifts it randomly by -100 to 99 pixels; for
        // example width 600 and cloud width 80 give 260, so 160 to 359. The cloud is measured
        // first because it has not been laid out yet.
        layoutParams.leftMargin = (mainButtonContainer.getWidth() / 2 - cloud.getMeasuredWidth() / 2) + random.nextInt(200) - 100;
        mainButtonContainer.addView(cloud, layoutParams);
        // The listener decides the cloud's fate after animating: crystals are removed for good,
        // pooled clouds are recycled.
        if (isGreen) {
            cloudAnimation.setAnimationListener(new FlyingCloudAnimationListener(cloud));
        } else {
            cloudAnimation.setAnimationListener(new ReturnToPoolAnimationListener(cloud));
        }
        cloud.startAnimation(cloudAnimation);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Set before init so clickMountain can pick a random entry; with one entry every tap plays
        // the same sound.
        touchSoundId = new int[] {
                R.raw.effect_coin_tap_2
        };
        init();
    }

    private void init() {
        // In the layout editor the view lookups, subscriptions and game state access are all
        // skipped.
        if(isInEditMode()) return;

        heatContainer = findViewById(R.id.activity_main_heat_container);
        heatTextView = (TextView) findViewById(R.id.activity_main_heat_text);
        ppcPriceView = (PriceView) findViewById(R.id.activity_main_ppc_price_view);

        mainButtonContainer = (ViewGroup) findViewById(R.id.main_button_container);
        mainButton = (ImageView) mainButtonContainer.findViewById(R.id.main_button);
        mainButton.setOnTouchListener(mainButtonTouchListener);

        bonusBg = (ImageView) findViewById(R.id.bonus_bg);
        bonusX3 = findViewById(R.id.bonus_x3);
        bonusX7 = findViewById(R.id.bonus_x7);
        bonusX10 = findViewById(R.id.bonus_x10);
        bonusX100 = findViewById(R.id.bonus_x100);
        speedometer = (Speedometer) findViewById(R.id.speedometer);

        initAnimations();

        // Receivers are subscribed by action name; only the collector receiver reads intent data,
        // the building id extra.
        Common.subscribeToIntent("ui_heat_miltiplier_updated", heatBroadcastReciever);
        Common.subscribeToIntent("ui_people_per_click_updated", peoplePerClickUpdatedBroadcastReciever);
        Common.subscribeToIntent("ui_bonus_active_changed", bonusChangedBroadcastReciever);
        Common.subscribeToIntent("ui_collector_tapped", collectorBroadcastReceiver);

        // Fills the price view once at start, before any update broadcast has been handled.
        ppcPriceView.setPeopleStructure(Common.parsePeople(Manager.getGameState().getPeoplePerClick().getValue(), false));

        // Clouds are inflated up front so that clicks reuse views instead of inflating one per
        // tap.
        for (int i = 0; i < MAX_FLYING_CLOUDS; i++) {
            ValueFlyingCloudView newItem = ValueFlyingCloudView.inflate(getContext(), R.layout.layout_value_flying_peoples);
            flyingClouds.add(newItem);
        }

        heatContainer.bringToFront();

        // Pulse of the button: scale rises to 1.1 and back over 300 ms, starting 270 ms after the
        // click.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mainButton, "scaleX", 1.0f, 1.1f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mainButton, "scaleY", 1.0f, 1.1f, 1.0f);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.setDuration(FAST_ANIMATION);
        animatorSet.setStartDelay(FAST_ANIMATION - 30L);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unregisters the four receivers subscribed in init so broadcasts stop reaching a detached
        // view.
        Common.unsubcribeFromIntent(heatBroadcastReciever);
        Common.unsubcribeFromIntent(peoplePerClickUpdatedBroadcastReciever);
        Common.unsubcribeFromIntent(bonusChangedBroadcastReciever);
        Common.unsubcribeFromIntent(collectorBroadcastReceiver);
    }

    private void initAnimations(){
        mHeatShowAnimation  = AnimationUtils.loadAnimation(getContext(), R.anim.heat_show);
        mHeatHideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.heat_hide);
    }

    /**
     * Change heat level and speedometer state
     */
    public void setHeatLevel(int level) {
        // Repeating the current level returns early, so the hide animation, speedometer reset and
        // listener swap only run on a change.
        if(heatLevel == level)
            return;

        heatLevel = level;

        // The badge is hidden only when heat falls to 0 while it is showing.
        if(heatLevel == 0 && heatContainer.getVisibility() == VISIBLE) {
            heatContainer.clearAnimation();
            heatContainer.startAnimation(mHeatHideAnimation);
            heatContainer.setVisibility(INVISIBLE);
        }

        mainButton.setImageResource(tapCoinImages[heatLevel]);

        // The speedometer shows at any heat and is hidden and reset when heat returns to 0.
        if(heatLevel > 0) {
            speedometer.setVisibility(VISIBLE);
        } else if(heatLevel == 0) {
            speedometer.setVisibility(GONE);
            speedometer.reboot();
        }

        // While heated, the tap listener moves from the button to its container so taps anywhere
        // in the container count; at level 0 only the button itself responds.
        if(heatLevel != 0) {
            mainButton.setOnTouchListener(null);
            mainButtonContainer.setOnTouchListener(mainButtonTouchListener);
        } else {
            mainButton.setOnTouchListener(mainButtonTouchListener);
            mainButtonContainer.setOnTouchListener(null);
        }
    }

    private void clickMountain() {
        // touchSoundId is null until onFinishInflate has run, so early taps skip the sound.
        if (touchSoundId != null) {
            SoundPlayer.getPlayer().playSound(touchSoundId[random.nextInt(touchSoundId.length)]);
        }

        Manager.getGameManager().processPeopleClick();

        if(speedometer != null)
            speedometer.click();

        // Cloud value is people per click scaled by one plus the heat multiplier, for example 5
        // per click at multiplier 0.8 shows 9.
        double value = Manager.getGameState().getPeoplePerClick().multiply(Manager.getGameState().getHeatMultiplier() + 1).getValue();
        animateFlyingCloud(value, false, true);

        if (animatorSet != null) {
            animatorSet.start();
        }

        Common.sendIntent("ui_coin_animated");
    }

    private void unheatMountain() {
        setHeatLevel(0);
        Manager.getGameManager().unheatMountain();
    }

    /**
     * Discards a crystal cloud after its animation; removal is posted to the main handler so it
     * runs after the animation-end callback rather than inside the drawing pass that fires it, and
     * nulling the view makes a second run do nothing.
     */
    private class FlyingCloudAnimationListener implements Animation.AnimationListener {
        View view;

        private FlyingCloudAnimationListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(view != null)
                        mainButtonContainer.removeView(view);
                    view = null;
                }
            });
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Recycles a pooled cloud: once its animation ends it is taken out of the container and
     * appended to the pool, posted on the cloud's own queue so removal happens outside the
     * animation callback.
     */
    private class ReturnToPoolAnimationListener implements Animation.AnimationListener {

        private final ValueFlyingCloudView flyingCloudView;

        public ReturnToPoolAnimationListener(ValueFlyingCloudView flyingCloudView) {

            this.flyingCloudView = flyingCloudView;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            flyingCloudView.post(new Runnable() {
                @Override
                public void run() {
                    mainButtonContainer.removeView(flyingCloudView);
                    flyingClouds.add(flyingCloudView);
                }
            });
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
