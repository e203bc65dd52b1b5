/*
 * Plays a bouncing arc animation of a coin image inside a container, using a pool of at most ten
 * coin views. Each call picks a random trajectory on a worker thread and posts the view work back
 * through a Handler. The first ten calls create and add a new coin with its own animation set, and
 * later calls replay existing coins in rotation. The Handler is created on the calling thread, so
 * runCoinAnimationOnView must be called from a thread with a Looper, normally the main thread.
 */
package com.torromex.rupee.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torromex.rupee.R;
import com.torromex.rupee.helpers.DimensionHelper;
import com.torromex.rupee.view.animation.ArcTranslateAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AnimationController {
    private final int COINS_SIZE = 10;
    private Random random = new Random();

    /**
     * Coin views and their animation sets are kept at matching indexes; both lists grow only
     * inside posted code, so they change only on the Handler's thread.
     */
    private List<ImageView> coinsList = new ArrayList<>(COINS_SIZE);
    private ViewGroup rootCoin;
    private ViewGroup.LayoutParams coinLayoutParams;
    private List<AnimationSet> animationSetList = new ArrayList<>(COINS_SIZE);
    private Context context;
    /**
     * Display size in pixels, read once in the constructor; every trajectory offset is scaled from
     * it.
     */
    private Point size;
    /**
     * Index of the next pooled coin to replay once the pool is full; it wraps to 0 after reaching
     * COINS_SIZE.
     */
    private int pointer = 0;
    private BounceInterpolator interpolator = new BounceInterpolator();

    public AnimationController(Activity activity, ViewGroup rootCoin) {
        this.context = activity.getApplicationContext();
        this.rootCoin = rootCoin;
        // Each coin is a 60-by-60 view, sized through DimensionHelper.
        this.coinLayoutParams = new LinearLayout.LayoutParams(
                DimensionHelper.getDimensionPixelSize(context, 60f),
                DimensionHelper.getDimensionPixelSize(context, 60f)
        );
        this.size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
    }

    public void runCoinAnimationOnView() {
        final Handler handler = new Handler();
        new Thread(() -> {

            // расстояние коина до центра экрана
            int coinX = random.nextInt((int) (0.25 * size.x));
            // The horizontal target is 60% to 70% of the screen width, and the vertical argument
            // is 115% of the screen height, negated.
            int coinToX = (int) (0.6 * size.x) + random.nextInt((int) (0.1 * size.x));
            int coinToY = (int) (1.15 * size.y);

            ArcTranslateAnimation arcTranslateAnimation;
            // A coin flip reverses the sign of both horizontal arguments, sending the coin to one
            // side or the other.
            if (random.nextBoolean()) {
                arcTranslateAnimation = new ArcTranslateAnimation(-coinX, -coinToX, 0, -coinToY);
            } else {
                arcTranslateAnimation = new ArcTranslateAnimation(coinX, coinToX, 0, -coinToY);
            }

            arcTranslateAnimation.setInterpolator(interpolator);
            arcTranslateAnimation.setDuration(1000);
            arcTranslateAnimation.setFillAfter(true);
            final ArcTranslateAnimation finalArcTranslateAnimation = arcTranslateAnimation;

            handler.post(() -> {
                ImageView coinImage;
                AnimationSet arcAnimationSet;
                if (coinsList.size() < COINS_SIZE) {
                    coinImage = new ImageView(context);
                    coinImage.setImageResource(R.drawable.ruble_icon_shadowed);
                    coinImage.setLayoutParams(coinLayoutParams);
                    // Starts centred horizontally at the bottom edge of the container.
                    coinImage.setX(rootCoin.getWidth() / 2 - coinLayoutParams.width / 2);
                    coinImage.setY(rootCoin.getHeight());
                    rootCoin.addView(coinImage);

                    arcAnimationSet = new AnimationSet(true);
                    arcAnimationSet.addAnimation(finalArcTranslateAnimation);
                    // An AnimationSet pushes its duration down to its children, so the arc runs
                    // for 750 ms rather than the 1000 ms set on it.
                    arcAnimationSet.setDuration(750);

                    coinsList.add(coinImage);
                    animationSetList.add(arcAnimationSet);
                } else {
                    if (pointer >= COINS_SIZE) {
                        pointer = 0;
                    }
                    coinImage = coinsList.get(pointer);
                    arcAnimationSet = animationSetList.get(pointer);
                    ++pointer;
                }
                coinImage.startAnimation(arcAnimationSet);
            });
        }).start();
    }

}
