/*
 * Runs the fortune-wheel screen: the player unlocks one spin by paying stars or by watching a
 * UnityAds video once the countdown has run out, then drags the roulette and releases it. A fast
 * enough release asks the fortune manager for an outcome and animates the wheel so that outcome's
 * icon stops near the bottom, then applies its effect. The touch handler and the animation share
 * canSpin, startAngle and currentAngle, so a spin must be unlocked before touches move the wheel,
 * and the end of the animation shows the buttons again. Between onResume and onPause a
 * once-a-second broadcast refreshes the countdown label.
 */
package com.torromex.rupee.controller.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.controller.core.ClickerCoreApplication;
import com.torromex.rupee.helpers.DimensionHelper;
import com.torromex.rupee.model.Block;
import com.torromex.rupee.model.IUnityAdsAdapter;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.Point;
import com.torromex.rupee.model.core.GameDefaults;
import com.torromex.rupee.model.game.entities.FortuneOutcome;
import com.torromex.sound.SoundPlayer;
import com.torromex.utils.CircleArray;
import com.unity3d.ads.android.UnityAds;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class WheelFragment extends BaseFragment implements View.OnTouchListener {

    private final static double TWO_PI = Math.PI * 2;

    private static final String LOG_TAG = WheelFragment.class.getSimpleName();

    private FrameLayout roulette;
    private View rotateForPay, rotateForFree;
    private TextView timeToRotate;
    private View buttons;

    private boolean canSpin = false;
    /**
     * Recent touch samples with their event times; on release the first stored sample is the
     * reference for the fling, and the buffer is cleared after each gesture.
     */
    private CircleArray<Pair<Point, Long>> lastEvents = new CircleArray<>(5);

    /**
     * Screen coordinates of the roulette's center, measured once in fillCenter; both being zero
     * means not yet measured.
     */
    private float centerX, centerY;
    private Random random = new Random();
    /**
     * startAngle is an offset in radians such that startAngle plus the touch angle gives the wheel
     * rotation; currentAngle is the last rotation applied by a drag.
     */
    private double startAngle, currentAngle;

    private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    /**
     * A negative remaining time clears the label; otherwise the milliseconds show as a clock, so
     * 90000 displays 00:01:30.
     */
    private void onSecondTick() {
        long time = Manager.getFortuneState().getTimeToShowVideoForSpin();
        if (time < 0)
            timeToRotate.setText("");
        else
            timeToRotate.setText(format.format(new Date(time)));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unsubscribe in onPause, so ticks only update the label while the
        // fragment is resumed.
        Common.subscribeToIntent("ui_second_tick", broadcastReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();

        Common.unsubcribeFromIntent(broadcastReceiver);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onSecondTick();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // UTC keeps a duration from gaining the local zone offset when formatted as a Date.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        View view = inflater.inflate(R.layout.fragment_wheel, container, false);

        // Deferred until after layout, so the roulette's position and size are real when icons are
        // placed; with a null container no icons are added.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (container != null)
                    fillCenter(container.getContext());
            }
        });

        roulette = (FrameLayout) view.findViewById(R.id.roulette);
        roulette.setOnTouchListener(this);

        rotateForFree = view.findViewById(R.id.rotate_for_free);
        rotateForPay = view.findViewById(R.id.rotate_for_pay);
        timeToRotate = (TextView) view.findViewById(R.id.time_to_rotate);

        buttons = view.findViewById(R.id.buttons);

        rotateForPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int stars = Manager.getGameState().getStars();
                double price = Manager.getGameDefaults().getFortuneWheelAvoidStars();
                // With 3 stars and a price of 10, the alert asks for 7 more; the price is
                // truncated to int for both the shortfall and the deduction.
                if (stars < price) {
                    Manager.getAlertsManager().showStarShopAlertWithStarsNeeded((int) price - stars, new Block<Void>() {
                        @Override
                        public void onSuccess(Void result) {

                        }

                        @Override
                        public void onFail(Exception exception) {

                        }
                    });
                } else {
                    Manager.getGameState().setStars(stars - (int) price);
                    makeWheelRotatable();
                }
            }
        });

        rotateForFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A spin is free only when the countdown has reached zero or below; if no video
                // can be shown the timer is reset and the spin unlocked at once, otherwise the
                // timer resets when the video completes but only an unskipped video unlocks the
                // spin.
                if (Manager.getFortuneState().getTimeToShowVideoForSpin() <= 0) {
                    if (!UnityAds.canShow()) {
                        Manager.getFortuneManager().resetTimeToShowVideoForSpin();
                        makeWheelRotatable();
                    } else {
                        UnityAds.setListener(new IUnityAdsAdapter() {
                            @Override
                            public void onVideoCompleted(String s, boolean skipped) {
                                Manager.getFortuneManager().resetTimeToShowVideoForSpin();
                                if (!skipped) {
                                    makeWheelRotatable();
                                }
                            }
                        });
                        UnityAds.show();
                    }
                } else {
                    showMessage(getString(R.string.please_wait));
                }
            }
        });

        // Fills the label immediately rather than waiting for the first tick.
        onSecondTick();

        GameDefaults defaults = Manager.getGameDefaults();
        if (defaults != null) {
            TextView pricePayView = (TextView) view.findViewById(R.id.price_of_rotate);
            pricePayView.setText(Integer.toString((int) defaults.getFortuneWheelAvoidStars()));
        }

        // Preloads the sound played when a spin starts.
        SoundPlayer.getPlayer().loadSounds(R.raw.effect_money);

        return view;
    }

    private void showMessage(String message) {
        Snackbar snackbar = Snackbar.make(buttons, message, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.dark_blue));
        snackbar.show();
    }

    /**
     * Hiding the buttons keeps another spin from being bought while the wheel is unlocked or
     * turning; they return when the animation ends.
     */
    private void makeWheelRotatable() {
        canSpin = true;
        buttons.setVisibility(View.GONE);

        if (getContext() != null)
            Toast.makeText(getContext(), R.string.rotate_wheel, Toast.LENGTH_SHORT).show();
    }

    private void fillCenter(Context context) {
        // The zero-center check makes the icon layout run only once per fragment instance.
        if (centerX == 0 && centerY == 0 && context != null) {
            int[] array = new int[2];
            roulette.getLocationOnScreen(array);
            centerX = array[0] + roulette.getWidth() / 2;
            centerY = array[1] + roulette.getHeight() / 2;

            if (Manager.getFortuneState().getPossibleOutcomes() == null)
                Manager.getFortuneManager().recalculateValues();

            for (FortuneOutcome outcome : Manager.getFortuneState().getPossibleOutcomes()) {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(outcome.getIcon());

                // Icons are square, sized from the outcome's width.
                int width = DimensionHelper.getDimensionPixelSize(context, (float) outcome.getWidth());
                int height = DimensionHelper.getDimensionPixelSize(context, (float) outcome.getWidth());
                roulette.addView(imageView, new FrameLayout.LayoutParams(width, height));

                int center = DimensionHelper.getDimensionPixelSize(context, 100);
                int left = (roulette.getWidth() - width) / 2;
                // Each icon starts centered horizontally and raised 100 converted units above the
                // roulette's center.
                int top = (roulette.getHeight() - height) / 2 - center;

                imageView.setX(left);
                imageView.setY(top);

                // The pivot sits at the roulette's center, so rotating by the outcome's angle
                // swings the icon around the wheel rather than spinning it in place.
                imageView.setPivotX(width / 2);
                imageView.setPivotY(height / 2 + center);

                imageView.setRotation(outcome.getAngle());
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed until a spin is unlocked.
        if (!canSpin)
            return false;

        Point trueCenterPoint = new Point(event.getRawX() - centerX, event.getRawY() - centerY);
        // Angle of the finger around the wheel center, from atan2 in radians; it grows clockwise
        // on screen because y points down.
        double raw = Math.atan2(trueCenterPoint.y, trueCenterPoint.x);

        Point touchPoint = new Point(event.getRawX(), event.getRawY());
        lastEvents.add(new Pair<>(touchPoint, event.getEventTime()));

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Subtracting the down angle keeps the wheel from jumping: wheel at 0 and touch at
                // 0.5 rad gives startAngle -0.5, and moving the finger to 0.7 rad rotates the
                // wheel to 0.2 rad.
                startAngle -= raw;
                currentAngle = startAngle;
                break;
            case MotionEvent.ACTION_MOVE:
                currentAngle = startAngle + raw;
                roulette.setRotation((float) Math.toDegrees(currentAngle));
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                Pair<Point, Long> first = lastEvents.getFirst();

                // The displacement from the oldest stored sample is scaled by the elapsed event
                // time and then by 0.1 to predict where the finger would go next.
                Point velocityByPixels = touchPoint
                        .deduct(first.first);

                long t = event.getEventTime();
                velocityByPixels.multiply(t - first.second);

                lastEvents.clear();

                /*
                    Imagine ball movement as an inertia based one, so we predict next touchPoint by using velocity of previous event
                 */
                Point trueCenterPredictedPoint = trueCenterPoint.add(velocityByPixels.multiply(0.1f));
                double predictedRaw = Math.atan2(trueCenterPredictedPoint.y, trueCenterPredictedPoint.x);
                // speed is the angular gap in radians between the predicted point and the release
                // point; its sign gives the spin direction.
                double speed = predictedRaw - raw;

                if (Math.abs(speed) < 0.04) {
                    // Below the threshold there is no fling; adding the release angle back makes
                    // startAngle equal the wheel's current rotation, so the next drag continues
                    // from there.
                    startAngle += raw;
                } else {
                    // The outcome is chosen by the manager before the animation, which only shows
                    // it.
                    Manager.getFortuneManager().spinWheel();
                    SoundPlayer.getPlayer().playSound(R.raw.effect_money);

                    rotateWithSpeed(speed, Manager.getFortuneState().getOutcome());
                }
                break;
            }
        }
        return true;
    }

    private void rotateWithSpeed(double speed, final FortuneOutcome outcome) {
        Log.d(LOG_TAG, "Outcome: " + outcome.getCaptionInternal());

        canSpin = false;
        boolean toLeft = speed < 0;

        // 180 minus the outcome's angle brings its icon to the bottom of the wheel, with a random
        // shift in the range from -25 to just under 25 degrees; for angle 90, no shift and speed
        // -0.08 the target is 90 - 720 = -630 degrees over 5000 ms.
        float angle = 180f - outcome.getAngle() + (random.nextFloat() * (50f) - 25f);
        long duration;
        if (Math.abs(speed) < 0.04) {
            angle = (float) ((toLeft ? -1 : 1) * Math.toDegrees(TWO_PI) + angle);
            duration = 6000;
        } else if (Math.abs(speed) < 0.06) {
            angle = (float) ((toLeft ? -1 : 1) * Math.toDegrees(TWO_PI) + angle);
            duration = 4000;
        } else if (Math.abs(speed) < 0.1) {
            angle = (float) ((toLeft ? -1 : 1) * (2 * Math.toDegrees(TWO_PI)) + angle);
            duration = 5000;
        } else {
            angle = (float) ((toLeft ? -1 : 1) * (4 * Math.toDegrees(TWO_PI)) + angle);
            duration = 6000;
        }
        // The animation starts from the last drag rotation folded into the range from -180 to 180
        // degrees.
        float fromRotation = (float) Math.toDegrees(normalizeAngle(currentAngle));

        // Guarantees at least one full visible turn between the start and the target by adding
        // another turn in the spin direction.
        if (Math.abs(angle - fromRotation) < Math.toDegrees(TWO_PI))
            angle = (float) ((toLeft ? -1 : 1) * Math.toDegrees(TWO_PI) + angle);
        ObjectAnimator rotationAnimation = ObjectAnimator.ofFloat(roulette, "rotation", fromRotation, angle);
        rotationAnimation.setDuration(duration);
        // Cubic easing that starts fast and slows gently into the stop.
        rotationAnimation.setInterpolator(PathInterpolatorCompat.create(0.2f, 0.8f, 0.5f, 1f));

        rotationAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The buttons return so the next spin can be unlocked; the outcome's effect and
                // its message follow.
                canSpin = false;
                buttons.setVisibility(View.VISIBLE);

                outcome.applyEffect();

                switch (outcome.getKind()) {
                    case SmallMoney:
                        Toast.makeText(ClickerCoreApplication.getContext(), R.string.win_small_money, Toast.LENGTH_SHORT).show();
                        break;
                    case MiddleMoney:
                        Toast.makeText(ClickerCoreApplication.getContext(), R.string.win_middle_money, Toast.LENGTH_SHORT).show();
                        break;
                    case BigMoney:
                        Toast.makeText(ClickerCoreApplication.getContext(), R.string.win_big_money, Toast.LENGTH_SHORT).show();
                        break;
                    case Sale:
                        Toast.makeText(ClickerCoreApplication.getContext(), R.string.win_sale, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(ClickerCoreApplication.getContext(), R.string.win_nothing, Toast.LENGTH_SHORT).show();
                }
            }
        });
        rotationAnimation.start();

        // The next drag's offset becomes the rotation the animation ends at, in radians;
        // currentAngle is reset because the next touch-down sets it again.
        startAngle = normalizeAngle(Math.toRadians(angle));
        currentAngle = 0.0f;
    }

    /**
     * Folds an angle into the range from -π to π by whole turns, leaving the endpoints as they
     * are; 7 rad becomes about 0.717 rad, and the loop runs once per extra turn.
     */
    public static double normalizeAngle(double angle) {
        while (angle > Math.PI || angle < -Math.PI) {
            if (angle > Math.PI)
                angle -= 2 * Math.PI;
            if (angle < -Math.PI)
                angle += 2 * Math.PI;
        }
        return angle;
    }
}
