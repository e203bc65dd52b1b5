/*
 * Chains Animation objects on one View by mapping each registered animation to the one that
 * follows it. When an animation ends, this listener starts its successor on the view. If there is
 * no successor, or no view is set, the end event goes to the final listener instead.
 * setAnimatedView must be called before the chain runs for chaining to happen, and
 * setEnabled(false) makes end events do nothing.
 */
package com.torromex.utils;

import android.view.View;
import android.view.animation.Animation;

import java.util.HashMap;
import java.util.Map;

public class AnimationQueueListener implements Animation.AnimationListener {

//###########################Fields###############################
    private View animatedView;
    private boolean enabled = true;
    /**
     * Registering the same animation again replaces its successor, so each animation has at most
     * one next step.
     */
    private Map<Animation, Animation> animationToNextAnimationMap = new HashMap<>();
    private Animation.AnimationListener finalAnimationListener;

//###########################Constructors###############################
    public AnimationQueueListener(Animation.AnimationListener finalAnimationListener) {
        this.finalAnimationListener = finalAnimationListener;
    }

//###########################Public methods###############################
    public void setAnimationAfter(Animation animation, Animation nextAnimation) {
        if (animation == null || nextAnimation == null) return;
        // Both ends get this listener so the successor's own end is seen too, which lets chains of
        // more than two steps continue or reach the final listener.
        animation.setAnimationListener(this);
        nextAnimation.setAnimationListener(this);
        animationToNextAnimationMap.put(animation, nextAnimation);
    }

    public void setAnimatedView(View animatedView) {
        this.animatedView = animatedView;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        // While disabled, end events are ignored entirely, and the final listener is not told
        // either.
        if (!enabled) return;

        if (animatedView == null) {
            if (finalAnimationListener != null) {
                finalAnimationListener.onAnimationEnd(animation);
            }
            return;
        }

        if (!animationToNextAnimationMap.containsKey(animation)) {
            if (finalAnimationListener != null) {
                finalAnimationListener.onAnimationEnd(animation);
            }
            return;
        }

        Animation nextAnimation = animationToNextAnimationMap.get(animation);
        // The finished animation is cleared from the view before the next one starts on it.
        animatedView.clearAnimation();
        animatedView.startAnimation(nextAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Reattaches this listener to every animation in the map, for cases where other code has set a
     * different listener on one of them.
     */
    public void updateListeners() {
        for (Animation animation : animationToNextAnimationMap.keySet()) {
            if (animation == null) continue;

            animation.setAnimationListener(this);
            animationToNextAnimationMap.get(animation).setAnimationListener(this);
        }
    }
}
