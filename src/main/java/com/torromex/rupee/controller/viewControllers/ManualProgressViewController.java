/*
 * Wraps a progress bar and a completion view, and plays fade-in and fade-out animations whose
 * phases are reported to one optional ManualProgressAnimateListener. startProgress fades the view
 * in with a first value, setValue fades it out and hides it, and reset clears it with no animation
 * and no callbacks. A single shared animationListener tells the animations apart by identity
 * against the three Animation fields. Those fields and the child views are set in onFinishInflate,
 * so this view must be inflated from XML that holds both child ids before any other method is
 * called.
 */
package com.torromex.rupee.controller.viewControllers;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.torromex.rupee.R;

public class ManualProgressViewController extends FrameLayout {

    private ProgressBar progressBar;
    private View completeView;

    private Animation showAnimation;
    private Animation hideAnimation;
    private Animation completeAnimation;

    /**
     * May be null; every callback site checks for that first.
     */
    private ManualProgressAnimateListener animateListener;

    public ManualProgressAnimateListener getAnimateListener() {
        return animateListener;
    }

    public void setAnimateListener(ManualProgressAnimateListener animateListener) {
        this.animateListener = animateListener;
    }

    /**
     * Callback order: onStartShowing fires before the fade-in and onShowed when it ends;
     * onStartHiding fires before the fade-out and onHided when it ends.
     */
    public interface ManualProgressAnimateListener {
        void onStartShowing();
        void onStartHiding();
        void onShowed();
        void onHided();
    }

    public ManualProgressViewController(Context context) {
        this(context, null);
    }

    public ManualProgressViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ManualProgressViewController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressBar = (ProgressBar) findViewById(R.id.manual_progress_bar);
        // Values from 0 to 100 fill the bar proportionally, so 50 draws it half full.
        progressBar.setMax(100);
        completeView = findViewById(R.id.manual_progress_complete);

        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        showAnimation.setAnimationListener(animationListener);

        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        hideAnimation.setAnimationListener(animationListener);

        completeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.complete_anim);
        completeAnimation.setAnimationListener(animationListener);
    }

    public void startProgress(int firstValue) {

        // Cancels any running fade so that the fade-in starts from its beginning.
        clearAnimation();

        if (animateListener != null) {
            animateListener.onStartShowing();
        }
        // The view is made visible before the fade starts so that the fade is drawn, and the
        // completion view is hidden for the new run.
        setVisibility(VISIBLE);
        completeView.setVisibility(INVISIBLE);
        startAnimation(showAnimation);

        progressBar.setProgress(firstValue);
    }

    /**
     * Whatever value and finish hold, this hides the completion view, reports onStartHiding,
     * starts the fade-out and sets the view GONE right away rather than waiting for onHided.
     */
    public void setValue(int value, boolean finish) {
        completeView.setVisibility(INVISIBLE);

        clearAnimation();
        if (animateListener != null) {
            animateListener.onStartHiding();
        }
        startAnimation(hideAnimation);
        setVisibility(GONE);
    }

    public void reset() {

        // Only the completion view's animation is cleared here; the container's own animation is
        // left as it is.
        completeView.clearAnimation();
        completeView.setVisibility(INVISIBLE);

        progressBar.setProgress(0);
        setVisibility(GONE);
    }

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

            // Identity comparison is used because one listener instance is shared by all three
            // animations.
            if (animation == showAnimation) {
                if (animateListener != null) {
                    animateListener.onShowed();
                }
            } else if (animation == completeAnimation) {

                // When the completion animation ends, the same hiding sequence that setValue runs
                // is used.
                completeView.setVisibility(INVISIBLE);

                clearAnimation();
                if (animateListener != null) {
                    animateListener.onStartHiding();
                }
                startAnimation(hideAnimation);
                setVisibility(GONE);
            } else if (animation == hideAnimation) {
                if (animateListener != null) {
                    animateListener.onHided();
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * When the Animator ends, listeners get onStartHiding and the completion animation plays on
     * completeView. Its end then reaches the completeAnimation branch above, which hides the whole
     * view.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

            if (animateListener != null) {
                animateListener.onStartHiding();
            }

            completeView.clearAnimation();
            completeView.setVisibility(VISIBLE);
            completeView.startAnimation(completeAnimation);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
}
