/*
 * Runs a one-shot progress sequence on a view inflated from XML: the whole view fades in, its
 * progress bar fills from 0 to 100, a completion animation plays on a separate child, then the
 * view fades out and becomes invisible. Each stage starts from the end callback of the one before
 * it. The isCanceled flag, shared by both listeners, stops the chain after reset or an animator
 * cancel.
 */
package com.torromex.rupee.controller.viewControllers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.torromex.rupee.R;

public class AutoProgressViewController extends RelativeLayout
{
	/**
	 * Callbacks arrive in the order onStartShowing, onShowed, onStartHiding, onHided; after reset
	 * or a cancel the later ones are not delivered.
	 */
	public interface AutoProgressAnimateListener
	{
		public void onStartShowing();

		public void onShowed();

		public void onStartHiding();

		public void onHided();
	}

	private AutoProgressAnimateListener animateListener;

	public AutoProgressAnimateListener getAnimateListener()
	{
		return animateListener;
	}

	public void setAnimateListener(AutoProgressAnimateListener animateListener)
	{
		this.animateListener = animateListener;
	}

	private ProgressBar progressBar;
	private ObjectAnimator progressAnimation;
	private View completeView;
	private Animation showAnimation;
	private Animation completeAnimation;
	private Animation hideAnimation;
	private View barHack;
	/**
	 * Set by reset and by an animator cancel, and cleared only by showAutoProgress; while it is
	 * true, every end callback returns without starting the next stage.
	 */
	private boolean isCanceled;

	public AutoProgressViewController(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public AutoProgressViewController(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		progressBar = (ProgressBar)findViewById(R.id.auto_progress_bar);
		completeView = findViewById(R.id.auto_progress_complete);
		barHack = findViewById(R.id.auto_progress_hack);

		showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
		showAnimation.setAnimationListener(showAnimationListener);

		hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
		hideAnimation.setAnimationListener(showAnimationListener);

		completeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.complete_anim);
		completeAnimation.setAnimationListener(showAnimationListener);

		progressAnimation = ObjectAnimator.ofInt(progressBar, "progress", new int[] {0, 100});
		progressAnimation.setDuration(getResources().getInteger(R.integer.autoprogress_fill_duration));
		progressAnimation.addListener(progressAnimationListener);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// The progress bar takes its height from the helper view
		if (barHack != null)
		{
			// Copied before super.onLayout so the bar is laid out with the helper view's measured
			// height.
			progressBar.getLayoutParams().height = barHack.getMeasuredHeight();
		}

		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * Shared by the show, complete and hide animations; onAnimationEnd tells them apart by
	 * reference.
	 */
	private Animation.AnimationListener showAnimationListener = new Animation.AnimationListener()
	{
		@Override
		public void onAnimationStart(Animation animation)
		{

		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{

		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			if (isCanceled)
				return;

			if (animation == showAnimation)
			{
				if (animateListener != null)
					animateListener.onShowed();
				progressAnimation.start();
			}
			else if (animation == completeAnimation)
			{
				if (animateListener != null)
					animateListener.onStartHiding();
				clearAnimation();
				startAnimation(hideAnimation);
			}
			else if (animation == hideAnimation)
			{
				if (animateListener != null)
					animateListener.onHided();
				setVisibility(View.INVISIBLE);
			}
		}
	};

	private Animator.AnimatorListener progressAnimationListener = new Animator.AnimatorListener()
	{
		@Override
		public void onAnimationStart(Animator animation)
		{

		}

		@Override
		public void onAnimationEnd(Animator animation)
		{
			// Cancelling an ObjectAnimator also calls onAnimationEnd after onAnimationCancel, so
			// this check keeps a cancelled fill from starting the completion animation.
			if (isCanceled)
				return;
			completeView.startAnimation(completeAnimation);
		}

		@Override
		public void onAnimationCancel(Animator animation)
		{
			isCanceled = true;
			setVisibility(View.INVISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animator animation)
		{

		}
	};

	public void showAutoProgress()
	{
		// Clearing the flag lets a view that was reset run again; progress restarts at 0 of 100 to
		// match the animator's 0-to-100 fill.
		isCanceled = false;
		progressBar.setProgress(0);
		progressBar.setMax(100);

		if (animateListener != null)
			animateListener.onStartShowing();

		completeView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);
		startAnimation(showAnimation);
	}

	public void reset()
	{
		isCanceled = true;
		progressBar.clearAnimation();
		completeView.clearAnimation();
		// If the fill is running, cancelling it calls onAnimationCancel, which hides the view too;
		// setting the flag first keeps the end callbacks from advancing the chain.
		progressAnimation.cancel();
		setVisibility(View.INVISIBLE);
	}
}
