/*
 * A FrameLayout loading overlay that starts hidden, keeps an inner view spinning with a looping
 * animation once inflated, and plays a show or hide animation whenever its state flips. The state
 * is a plain int set through setLoaderState, and setting the same value again is ignored so an
 * animation is not restarted.
 */
package com.torromex.rupee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.torromex.rupee.R;

public class LoaderView extends FrameLayout {
	
	/**
	 * These are the two values setLoaderState reacts to; any other value is stored but changes
	 * nothing on screen.
	 */
	public static final int LOADER_STATE_HIDED = 0;
	public static final int LOADER_STATE_SHOWED = 1;

	private View loaderView;
	
	private Animation showAnimation;
	private Animation hideAnimation;
	private Animation processAnimation;
	
	private int loaderState;
	
	public int getLoaderState() {
		return loaderState;
	}
	
	public void setLoaderState(int loaderState) {
		if (this.loaderState == loaderState) {
			return;
		}
		
		this.loaderState = loaderState;
		
		if (this.loaderState == LOADER_STATE_HIDED) {
			// Clearing first stops a show animation still in progress so the hide one starts from
			// a clean state.
			clearAnimation();
			startAnimation(hideAnimation);
			setVisibility(INVISIBLE);
		} else if (this.loaderState == LOADER_STATE_SHOWED) {
			clearAnimation(); 
			startAnimation(showAnimation);
			setVisibility(VISIBLE);
		}
	}
	
	public LoaderView(Context context) {
		this(context, null);
	}
	
	public LoaderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public LoaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loader_show);
		hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loader_hide);
		processAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loader_process);
		loaderState = LOADER_STATE_HIDED;
		
		// In the layout editor the loader stays visible so it can be seen in the preview.
		if (!isInEditMode()) {
			setVisibility(INVISIBLE);
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		loaderView = findViewById(R.id.loader_view);
		
		// The process animation runs on the inner view from inflation onward, whatever the show or
		// hide state is.
		loaderView.startAnimation(processAnimation);
	}
	
	
}
