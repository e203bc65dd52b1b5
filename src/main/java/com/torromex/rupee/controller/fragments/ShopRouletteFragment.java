/*
 * Runs a fortune wheel that the player spins by dragging it and flicking it. A spin is paid for
 * either with a free charge unlocked by a rewarded ad or with stars, and paying only arms the
 * wheel through makeWheelRotatable. onTouch then follows the drag angle, estimates the flick
 * direction on release, takes the outcome from the fortune manager and passes it to
 * rotateWithSpeed, which animates the wheel onto that outcome's angle and then shows a prize
 * alert. canSpin, startAngle and the recent touch samples join these steps, and canSpin is cleared
 * as a spin starts, so one payment gives one spin. While the fragment is resumed, a per-second
 * broadcast refreshes the charge count and the recharge timer.
 */
package com.torromex.rupee.controller.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.controller.core.ClickerCoreApplication;
import com.torromex.rupee.controller.viewControllers.CityGeneralInfo;
import com.torromex.rupee.helpers.DimensionHelper;
import com.torromex.rupee.model.Block;
import com.torromex.rupee.model.CancelableBlock;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.People;
import com.torromex.rupee.model.Point;
import com.torromex.rupee.model.core.GameDefaults;
import com.torromex.rupee.model.game.entities.FortuneOutcome;
import com.torromex.rupee.model.game.entities.city.Building;
import com.torromex.sound.SoundPlayer;
import com.torromex.utils.CircleArray;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class ShopRouletteFragment extends BaseShopFragment implements View.OnTouchListener {

    static final String LOG_TAG = ShopRouletteFragment.class.getSimpleName();

    /**
     * A full turn in radians; Math.toDegrees(TWO_PI) is 360.
     */
    private static final double TWO_PI = 2 * Math.PI;

    /**
     * Formats the remaining recharge time in milliseconds as a clock; onCreateView sets it to UTC
     * so that 90000 ms reads 00:01:30 and is not shifted by the local zone offset.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    private FrameLayout roulette;

    /**
     * startAngle is the offset in radians between the wheel and the finger angle, and it is kept
     * between gestures; currentAngle is the wheel angle during a drag.
     */
    private double startAngle;
    private double currentAngle;

    /**
     * Screen coordinates of the wheel centre, measured once in fillCenter; 0,0 means not measured
     * yet.
     */
    private float centerX;
    private float centerY;

    /**
     * True only from a paid unlock until a flick starts the animation; while false, onTouch
     * refuses touches.
     */
    private boolean canSpin = false;

    /**
     * Recent touch positions with their event times, made with size 5; on release the first entry
     * starts the velocity window.
     */
    private CircleArray<Pair<Point, Long>> lastEvents = new CircleArray<>(5);

    private View rotateDisabled;
    private TextView timerDisabled;

    private View rotateForFree;

    private View rotateForPay;

    private TextView charges;

    private View buttons;

    private View cityInfo;
    private TextView roatateAction;
    private ImageView roatateIcon;
    private View rouletteDimmer;

    private Random random = new Random();
    private FortuneOutcome currentOutcome;

    /**
     * Set while paused so that a spin ending in the background shows no prize alert.
     */
    private boolean isPause = false;

    private CityGeneralInfo cityGeneralInfo;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onSecondTick();
        }
    };

    /**
     * The charge count decides whether the free button or the disabled button shows, and then one
     * of three texts is chosen, e.g. 2 of 3 charges with 65000 ms left gives "2/3 (00:01:05)".
     */
    private void onSecondTick() {
        int charges = Manager.getFortuneState().getChargesAmount();
        boolean enabled = charges > 0;

        if (enabled) {
            rotateForFree.setVisibility(View.VISIBLE);
            rotateDisabled.setVisibility(View.GONE);
        } else {
            rotateDisabled.setVisibility(View.VISIBLE);
            rotateForFree.setVisibility(View.GONE);
        }

        // Checked first, so with full charges only "n/max" is set and no countdown appears; with
        // zero charges the countdown goes on the disabled button instead.
        if(Manager.getFortuneState().getChargesAmount() - Manager.getGameDefaults().getFortuneChargesAmount() == 0) {
            this.charges.setText(String.format("%s/%s",Manager.getFortuneState().getChargesAmount(),
                    Manager.getGameDefaults().getFortuneChargesAmount()));
        }
        else if(!enabled){
            timerDisabled.setText(format.format(new Date(Manager.getFortuneState().getTimeToNextCharge())));
        }else{
            this.charges.setText(
                    String.format("%s/%s (%s)",
                            Manager.getFortuneState().getChargesAmount(),
                            Manager.getGameDefaults().getFortuneChargesAmount(),
                            format.format(new Date(Manager.getFortuneState().getTimeToNextCharge()))));
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_roulette, container, false);

        // Posted so the wheel has been laid out and its size and screen position are real before
        // the centre and icons are computed.
        view.post(() -> {
            if (container != null) {
                fillCenter(container.getContext());
            }

        });

        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        roulette = (FrameLayout) view.findViewById(R.id.roulette);
        roulette.setOnTouchListener(this);

        rotateDisabled = view.findViewById(R.id.rotate_disabled);
        timerDisabled = (TextView) view.findViewById(R.id.timer_disabled);

        rotateForFree = view.findViewById(R.id.rotate_for_free);

        rotateForPay = view.findViewById(R.id.rotate_for_pay);

        charges = (TextView) view.findViewById(R.id.charges_amount);

        buttons = view.findViewById(R.id.buttons);

        roatateAction = (TextView) view.findViewById(R.id.rotate_action);
        roatateIcon = (ImageView) view.findViewById(R.id.rotate_icon);

        rouletteDimmer = view.findViewById(R.id.roulette_dim_inactive);

        // Without enough stars, the star shop alert asks for the shortfall, e.g. 3 stars against a
        // price of 10 asks for 7; otherwise the price, cast to int, is deducted and the wheel is
        // armed.
        rotateForPay.setOnClickListener(v -> {
            int availableStars = Manager.getGameState().getStars();
            double neededStars = Manager.getGameDefaults().getFortuneWheelAvoidStars();

            if(availableStars < neededStars){
                Manager.getAlertsManager().showStarShopAlertWithStarsNeeded((int)neededStars - availableStars, new Block<Void>() {
                    @Override
                    public void onSuccess(Void model) {

                    }

                    @Override
                    public void onFail(Exception ex) {

                    }
                });

                return;
            }

            Manager.getGameState().setStars(availableStars - (int)neededStars);
            makeWheelRotatable(false);
        });

        rotateForFree.setOnClickListener(v -> {

            // Charges are checked again at click time because button visibility changes only once
            // a second; after a watched ad, the timer is reset and one charge is used before
            // arming, while cancel or failure only logs and keeps the charge.
            if (Manager.getFortuneState().getChargesAmount() > 0) {
                Manager.getAdsManager().showRewardedAd(new CancelableBlock<Void>() {
                    @Override
                    public void onSuccess(Void model) {
                        Manager.getFortuneManager().resetTimer();
                        Manager.getFortuneManager().wasteCharge();

                        makeWheelRotatable(true);

                        Manager.getAnalyticsManager().sendAdsViewFromRoulette();

                        return;
                    }

                    @Override
                    public void onCancel() {
                        Log.i(LOG_TAG, "Ad cancelled");

                        return;
                    }

                    @Override
                    public void onFail(Exception ex) {
                        Log.i(LOG_TAG, "Ad failed");

                        return;
                    }
                });
            }
            else{
                showMessage(getString(R.string.please_wait));
            }

        });

        // Called once here so the buttons and texts are right before the first tick arrives.
        onSecondTick();

        GameDefaults data = Manager.getGameDefaults();

        if (data != null) {
            ((TextView) view.findViewById(R.id.price_of_rotate)).setText(String.valueOf((int) data.getFortuneWheelAvoidStars()));
        }

        // Preloads the sound that onTouch plays when a spin starts.
        SoundPlayer.getPlayer().loadSounds(R.raw.effect_money);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Found here rather than in onCreateView; both run before onStart uses cityGeneralInfo.
        cityGeneralInfo = view.findViewById(R.id.city_general_info);
        cityInfo = view.findViewById(R.id.fragment_shop_market_canopy);
    }

    private void showMessage(String message){
        // Anchored to the buttons view, which is visible whenever the spin buttons can be tapped.
        Snackbar snackbar = Snackbar.make(buttons, message, Snackbar.LENGTH_SHORT);

        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(getResources().getColor(R.color.dark_blue));

        snackbar.show();
    }

    /**
     * The fullscreen-on broadcast is undone by the fullscreen-off broadcast at animation end, or
     * in onDestroy if the wheel was armed but never spun.
     */
    final void makeWheelRotatable(boolean forFree) {
        canSpin = true;

        buttons.setVisibility(View.GONE);
        cityInfo.setVisibility(View.GONE);
        rouletteDimmer.setVisibility(View.GONE);
        roatateAction.setVisibility(View.VISIBLE);
        roatateIcon.setVisibility(View.VISIBLE);

        Manager.getAnalyticsManager().spinRoulette(forFree);

        Common.sendIntent("ui_roulette_fullscreen_on");
    }

    private void fillCenter(Context context) {
        // Runs its body only once, because after it the centre is no longer 0,0; the centre is
        // screen position plus half the size, so it matches the raw touch coordinates.
        if (centerX == 0 && centerY == 0 && context != null) {
            int[] locations = new int[2];
            roulette.getLocationOnScreen(locations);

            centerX = locations[0] + roulette.getWidth() / 2;
            centerY = locations[1] + roulette.getHeight() / 2;

            // Outcomes are computed on demand if they were never calculated.
            if (Manager.getFortuneState().getPossibleOutcomes() == null) {
                Manager.getFortuneManager().recalculateValues();
            }

            for (FortuneOutcome outcome : Manager.getFortuneState().getPossibleOutcomes()) {
                ImageView iconView = new ImageView(context);
                iconView.setImageResource(outcome.getIcon());

                int iconWidth = DimensionHelper.getDimensionPixelSize(context, (float) outcome.getWidth());
                int iconHeight = DimensionHelper.getDimensionPixelSize(context, (float) outcome.getWidth());
                roulette.addView(iconView, new FrameLayout.LayoutParams(iconWidth, iconHeight));

                // Each icon is placed top-centre, 90dp above the middle, with its pivot at the
                // wheel centre, so rotating it by the outcome angle moves it round the circle;
                // e.g. wheel 400px wide and icon 40px give x = 180, and pivotY = radius + 20 falls
                // on the wheel centre.
                int radius = DimensionHelper.getDimensionPixelSize(context, 90f);

                float iconDeltaX = (roulette.getWidth() - iconWidth) / 2;
                float iconDeltaY = (roulette.getHeight() - iconHeight) / 2 - radius;

                iconView.setX(iconDeltaX);
                iconView.setY(iconDeltaY);
                iconView.setPivotX(iconWidth / 2);
                iconView.setPivotY(radius + iconHeight / 2);
                iconView.setRotation(outcome.getAngle());

            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!canSpin) {
            Log.i(LOG_TAG, "cannot spin");
            return false;
        }

        // Touch position relative to the wheel centre; atan2 gives radians in -π..π, and positive
        // angles turn clockwise because screen y grows downward.
        Point center = new Point(event.getRawX() - centerX, event.getRawY() - centerY);
        double radian = Math.atan2(center.y, center.x);

        Point rawPoint = new Point(event.getRawX(), event.getRawY());
        lastEvents.add(new Pair<>(rawPoint, event.getEventTime()));

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On press, startAngle becomes the wheel angle minus the finger angle, so that on
                // move wheel = finger + offset and the wheel stays under the finger with no jump.
                startAngle -= radian;
                currentAngle = startAngle;

                break;

            case MotionEvent.ACTION_MOVE:
                currentAngle = radian + startAngle;
                double degree = Math.toDegrees(currentAngle);
                roulette.setRotation((float) degree);

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Extrapolate the release point from the recent movement to get the fling direction
                Pair<Point, Long> first = lastEvents.getFirst();
                // Velocity in pixels per millisecond measured from the first sample; Math.max(1,
                // ...) keeps the divisor above zero when both times are equal.
                Point average = rawPoint.deduct(first.first);
                average.multiply(1f / Math.max(1, event.getEventTime() - first.second));

                lastEvents.clear();

                // The touch point is moved ahead by 1.25 ms of that velocity, and its angle minus
                // the release angle gives the flick's direction and size; a negative value means
                // counterclockwise.
                Point finalPoint = center.add(average.multiply(1.25f));
                double sign = (Math.atan2(finalPoint.y, finalPoint.x) - radian);

                // With almost no angular motion this is a plain release: adding the release angle
                // turns the offset back into the wheel angle for the next press, and canSpin stays
                // true so the player can try again.
                if (Math.abs(sign) < 0.001) {
                    startAngle += radian;

                    return true;
                } else {
                    // The manager chooses the outcome before any animation, so the gesture affects
                    // only direction, number of turns and duration.
                    FortuneOutcome outcome = Manager.getFortuneManager().spinWheel();

                    SoundPlayer.getPlayer().playSound(R.raw.effect_money);
                    roatateAction.setVisibility(View.GONE);
                    roatateIcon.setVisibility(View.GONE);

                    rotateWithSpeed(sign, outcome);
                }

                break;
        }

        return true;
    }

    /**
     * The target is minus the outcome angle, which brings its icon to the top, plus up to 20
     * degrees of random jitter either way. Power below 0.04 gives one turn in 6 s, below 0.06 one
     * turn in 4 s, below 0.1 two turns in 5 s, and above that four turns in 6 s; a negative power
     * turns counterclockwise. E.g. power 0.07, angle 90, jitter +5 gives -85 + 720 = 635.
     */
    private void rotateWithSpeed(double power, final FortuneOutcome outcome) {
        if (outcome == null) {
            Log.e(LOG_TAG, "Outcome is null");

            return;
        } else {
            Log.d(LOG_TAG, "Outcome: " + outcome.getCaptionInternal());
        }

        canSpin = false;

        boolean isUp = power < 0;
        float dif = -outcome.getAngle() + (random.nextFloat() * 40 - 20);
        float finishRotation;
        float startRotation;

        long duration;

        if (Math.abs(power) < 0.04) {
            finishRotation = dif + (float) Math.toDegrees(TWO_PI) * (isUp ? -1 : 1);
            duration = 6000;
        } else if (Math.abs(power) < 0.06) {
            finishRotation = dif + (float) Math.toDegrees(TWO_PI) * (isUp ? -1 : 1);
            duration = 4000;
        } else if (Math.abs(power) < 0.1) {
            finishRotation = dif + (float) Math.toDegrees(TWO_PI) * 2 * (isUp ? -1 : 1);
            duration = 5000;
        } else {
            finishRotation = dif + (float) Math.toDegrees(TWO_PI) * 4 * (isUp ? -1 : 1);
            duration = 6000;
        }

        // The start angle is normalised to -180..180, an equivalent position; if the remaining
        // travel is under a full turn, one more turn is added in the same direction so at least
        // one revolution shows.
        startRotation = (float)Math.toDegrees(normalizeAngle(Math.toRadians(roulette.getRotation())));
        if(Math.abs(finishRotation - startRotation) < Math.toDegrees(TWO_PI)){
            finishRotation = finishRotation + (float) Math.toDegrees(TWO_PI) * (isUp ? -1 : 1);
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(roulette, "rotation", startRotation, finishRotation);
        animator.setDuration(duration);
        // The curve starts fast and settles slowly onto the target.
        Interpolator interpolator = PathInterpolatorCompat.create(0.2f, 0.8f, 0.5f, 1.0f);
        animator.setInterpolator(interpolator);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Controls return after landing, and canSpin stays false until the next payment.
                canSpin = false;
                buttons.setVisibility(View.VISIBLE);
                cityInfo.setVisibility(View.VISIBLE);
                rouletteDimmer.setVisibility(View.VISIBLE);
                roatateAction.setVisibility(View.GONE);

                roatateIcon.setVisibility(View.GONE);
                Common.sendIntent("ui_roulette_fullscreen_off");

                currentOutcome = outcome;

                // No alert is shown while paused.
                if (!isPause) {
                    switch (outcome.getKind()) {
                        case BigMoney: {
                            People people;

                            // When income per second is zero or less, fixed amounts (100 for big,
                            // 50 for small) are shown instead of income times the outcome power.
                            if (Manager.getGameState().getPeoplePerSecond().getValue() <= 0) {
                                people = new People(100.0);
                            } else {
                                people = Manager.getGameState().getPeoplePerSecond().multiply(outcome.getPower());
                            }

                            showMessageAfterSpin(outcome, Common.coolPeopleStringWithFormat(people, "#.##"));
                        }
                        break;

                        case SmallMoney: {
                            People people;

                            if (Manager.getGameState().getPeoplePerSecond().getValue() <= 0) {
                                people = new People(50.0);
                            } else {
                                people = Manager.getGameState().getPeoplePerSecond().multiply(outcome.getPower());
                            }

                            showMessageAfterSpin(outcome, Common.coolPeopleStringWithFormat(people, "#.##"));
                        }
                        break;

                        case Stars: {
                            showMessageAfterSpin(outcome, String.valueOf((int) outcome.getPower()));
                        }
                        break;

                        case BigBoost:
                            showMessageAfterSpin(outcome, getString(R.string.fw_outcome_accelerate_big_action));
                            break;

                        case SmallBoost:
                            showMessageAfterSpin(outcome, getString(R.string.fw_outcome_accelerate_small_action));
                            break;

                        case Building: {
                            // Building ids start at 1, so the list index is id - 1.
                            Building building = (Building) Manager.getGameState().getBuildings().get(outcome.getOutcomeBuildingId() - 1);

                            showMessageAfterSpin(outcome, getString(R.string.fw_outcome_building_action, building.getName(ClickerCoreApplication.getContext())));
                        }
                        break;

                        case Sale: {
                            showMessageAfterSpin(outcome, getString(R.string.fw_outcome_double_iap_action));
                        }
                        break;

                        default:
                            showMessageAfterSpin(outcome, getString(R.string.r_outcome_nothing_action));
                            break;
                    }
                }
            }
        });

        animator.start();
        // Stored at once as the normalised landing angle so the next drag starts where the wheel
        // will stop, even before the animation ends.
        startAngle = normalizeAngle(Math.toRadians(finishRotation));
        currentAngle = 0;
    }

    public void showMessageAfterSpin(FortuneOutcome outcome, String message) {
        Manager.getAlertsManager().showAfterSpinRouletteAlert(outcome, message);
    }

    @Override
    public void onResume() {
        super.onResume();

        isPause = false;
        // The tick subscription lasts only while resumed and is removed in onPause.
        Common.subscribeToIntent("ui_second_tick", broadcastReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();

        isPause = true;
        Common.unsubcribeFromIntent(broadcastReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        cityGeneralInfo.setCity(Manager.getGameState().getLocalCity());
        cityGeneralInfo.resumeUpdates();
    }

    @Override
    public void onStop() {
        if (cityGeneralInfo != null) {
            cityGeneralInfo.stopUpdates();
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // If the wheel was armed but never spun, no animation end will send the off broadcast, so
        // it is sent here.
        if (canSpin) {
            Common.sendIntent("ui_roulette_fullscreen_off");
        }

        super.onDestroy();
    }

    /**
     * Adds or subtracts 2π until the angle lies in [-π, π]; e.g. 4 rad gives 4 - 6.283 = -2.283,
     * and the end values stay as they are.
     */
    public static double normalizeAngle(double angle) {
        while (angle > Math.PI || angle < -Math.PI) {
            if (angle > Math.PI) {
                angle -= 2 * Math.PI;
            }
            if (angle < -Math.PI) {
                angle += 2 * Math.PI;
            }
        }
        return angle;
    }

    /**
     * Plays the tap sound and broadcasts a request to open the star shop.
     */
    private View.OnClickListener crystalButtonListener = view -> {
        SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
        Common.sendIntent("ui_open_shop_stars");
    };

    private View.OnClickListener settingsButtonListener = view -> {
        SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
    };

    @Override
    public int getShopKind() {
        return 5;
    }
}
