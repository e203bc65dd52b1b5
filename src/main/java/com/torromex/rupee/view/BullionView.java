/*
 * Shows a bullion in one of three states by switching the visibility of three child views found
 * after inflation. setBullionState drives updateView, which cancels any running fill animation and
 * then shows the views for the new state. In the filling state the fill animation is restarted
 * each time it ends, so it loops until the state changes.
 */
package com.torromex.rupee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.torromex.rupee.R;

public class BullionView extends FrameLayout {

    public static final int ENUM_BULLION_STATE_EMPTY = 0;
    public static final int ENUM_BULLION_STATE_FILLING = 1;
    public static final int ENUM_BULLION_STATE_FULL = 2;

    private View emptyView;
    private View fillView;
    private View fullView;

    /**
     * Starts at 0, the empty state, but no views are updated until a different state is set, so at
     * first the layout's own visibility applies.
     */
    private int bullionState;

    public int getBullionState() {
        return bullionState;
    }

    public void setBullionState(int bullionState) {
        if(this.bullionState == bullionState) return;
        this.bullionState = bullionState;
        updateView();
    }

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Restarts only while still filling, which ends the loop once the state moves to empty
            // or full.
            if(bullionState != ENUM_BULLION_STATE_FILLING) return;

            fillView.startAnimation(fillAnimation);

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    private Animation fillAnimation;

    public BullionView(Context context) {
        this(context, null);
    }

    public BullionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The animation is loaded once here and reused for every fill.
     */
    public BullionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bullion_fill);
        fillAnimation.setAnimationListener(animationListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        emptyView = findViewById(R.id.layout_bullion_blank);
        fillView = findViewById(R.id.layout_bullion_process);
        fullView = findViewById(R.id.layout_bullion_full);
    }

    private void updateView(){
        // Clearing and resetting first makes each fill start from the beginning; a value outside
        // the three constants changes no views.
        switch (bullionState) {
            case ENUM_BULLION_STATE_EMPTY:
                fillView.clearAnimation();

                fillAnimation.cancel();
                fillAnimation.reset();

                emptyView.setVisibility(VISIBLE);
                fillView.setVisibility(INVISIBLE);
                fullView.setVisibility(INVISIBLE);
                break;

            case ENUM_BULLION_STATE_FILLING:
                fillView.clearAnimation();

                fillAnimation.cancel();
                fillAnimation.reset();
                fillView.startAnimation(fillAnimation);

                emptyView.setVisibility(VISIBLE);
                fillView.setVisibility(VISIBLE);
                fullView.setVisibility(INVISIBLE);
                break;

            case ENUM_BULLION_STATE_FULL:
                fillView.clearAnimation();

                fillAnimation.cancel();
                fillAnimation.reset();

                emptyView.setVisibility(INVISIBLE);
                fillView.setVisibility(INVISIBLE);
                fullView.setVisibility(VISIBLE);
                break;
        }
    }
}
