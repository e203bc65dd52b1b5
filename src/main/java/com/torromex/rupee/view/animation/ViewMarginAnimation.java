/*
 * Animates chosen margins of a view between start and end pixel values as an Android Animation. On
 * each frame, applyTransformation moves each enabled margin in a straight line from its start
 * toward its end by interpolatedTime. Margins that are not enabled keep their current layout
 * value, and a new layout is then requested. Four flags pick which sides move: either a bitmask of
 * the ANIMATE_* constants or, in the single-margin constructor, one constant. Start and end values
 * are read back through the getters on every frame, so changing them while the animation runs
 * takes effect on the next frame.
 */
package com.torromex.rupee.view.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewMarginAnimation extends Animation {
    private View animatedView;

    /**
     * Bit flags meant to be combined with OR; for example ANIMATE_TOP_MARGIN |
     * ANIMATE_BOTTOM_MARGIN is 5 and animates top and bottom.
     */
    public static final int ANIMATE_TOP_MARGIN = 1;
    public static final int ANIMATE_RIGHT_MARGIN = 1 << 1;
    public static final int ANIMATE_BOTTOM_MARGIN = 1 << 2;
    public static final int ANIMATE_LEFT_MARGIN = 1 << 3;

    /**
     * When a side's flag is false, applyTransformation writes back that side's existing margin
     * unchanged.
     */
    private boolean topAnimated;
    private boolean rightAnimated;
    private boolean bottomAnimated;
    private boolean leftAnimated;

    private int startTopMargin;
    private int startRightMargin;
    private int startBottomMargin;
    private int startLeftMargin;

    private int endTopMargin;
    private int endRightMargin;
    private int endBottomMargin;
    private int endLeftMargin;

    public View getAnimatedView() {
        return animatedView;
    }

    public void setAnimatedView(View animatedView) {
        this.animatedView = animatedView;
    }

    public boolean isTopAnimated() {
        return topAnimated;
    }

    public void setTopAnimated(boolean topAnimated) {
        this.topAnimated = topAnimated;
    }

    public boolean isRightAnimated() {
        return rightAnimated;
    }

    public void setRightAnimated(boolean rightAnimated) {
        this.rightAnimated = rightAnimated;
    }

    public boolean isBottomAnimated() {
        return bottomAnimated;
    }

    public void setBottomAnimated(boolean bottomAnimated) {
        this.bottomAnimated = bottomAnimated;
    }

    public boolean isLeftAnimated() {
        return leftAnimated;
    }

    public void setLeftAnimated(boolean leftAnimated) {
        this.leftAnimated = leftAnimated;
    }

    /**
     * Each flag is set from its own bit, so this call replaces all four earlier flags, and bits
     * above the low four are ignored; for example 10 (binary 1010) enables right and left only.
     */
    public void setAnimatedMargins(int margins) {
        setTopAnimated((margins & ANIMATE_TOP_MARGIN) != 0);
        setRightAnimated((margins & ANIMATE_RIGHT_MARGIN) != 0);
        setBottomAnimated((margins & ANIMATE_BOTTOM_MARGIN) != 0);
        setLeftAnimated((margins & ANIMATE_LEFT_MARGIN) != 0);
    }

    public int getStartTopMargin() {
        return startTopMargin;
    }

    public void setStartTopMargin(int startTopMargin) {
        this.startTopMargin = startTopMargin;
    }

    public int getStartRightMargin() {
        return startRightMargin;
    }

    public void setStartRightMargin(int startRightMargin) {
        this.startRightMargin = startRightMargin;
    }

    public int getStartBottomMargin() {
        return startBottomMargin;
    }

    public void setStartBottomMargin(int startBottomMargin) {
        this.startBottomMargin = startBottomMargin;
    }

    public int getStartLeftMargin() {
        return startLeftMargin;
    }

    public void setStartLeftMargin(int startLeftMargin) {
        this.startLeftMargin = startLeftMargin;
    }

    public void setStartMargins(int startTopMargin, int startRightMargin, int startBottomMargin, int startLeftMargin) {
        setStartTopMargin(startTopMargin);
        setStartRightMargin(startRightMargin);
        setStartBottomMargin(startBottomMargin);
        setStartLeftMargin(startLeftMargin);
    }

    public int getEndTopMargin() {
        return endTopMargin;
    }

    public void setEndTopMargin(int endTopMargin) {
        this.endTopMargin = endTopMargin;
    }

    public int getEndRightMargin() {
        return endRightMargin;
    }

    public void setEndRightMargin(int endRightMargin) {
        this.endRightMargin = endRightMargin;
    }

    public int getEndBottomMargin() {
        return endBottomMargin;
    }

    public void setEndBottomMargin(int endBottomMargin) {
        this.endBottomMargin = endBottomMargin;
    }

    public int getEndLeftMargin() {
        return endLeftMargin;
    }

    public void setEndLeftMargin(int endLeftMargin) {
        this.endLeftMargin = endLeftMargin;
    }

    public void setEndMargins(int endTopMargin, int endRightMargin, int endBottomMargin, int endLeftMargin) {
        setEndTopMargin(endTopMargin);
        setEndRightMargin(endRightMargin);
        setEndBottomMargin(endBottomMargin);
        setEndLeftMargin(endLeftMargin);
    }

    /**
     * Start and end values for sides not in animatedMargins are stored but never applied.
     */
    public ViewMarginAnimation(View animatedView, int animatedMargins, int startTopMargin, int endTopMargin, int startRightMargin, int endRightMargin, int startBottomMargin, int endBottomMargin, int startLeftMargin, int endLeftMargin) {
        setAnimatedView(animatedView);

        setStartMargins(startTopMargin, startRightMargin, startBottomMargin, startLeftMargin);
        setEndMargins(endTopMargin, endRightMargin, endBottomMargin, endLeftMargin);

        setAnimatedMargins(animatedMargins);
    }

    /**
     * margin has to equal exactly one constant; a combined value such as 3 matches no case, which
     * leaves every flag false, so the animation changes no margin.
     */
    public ViewMarginAnimation(View animatedView, int margin, int startMarginValue, int endMarginValue) {
        setAnimatedView(animatedView);
        switch (margin) {
            case ANIMATE_TOP_MARGIN: {
                setTopAnimated(true);
                setStartTopMargin(startMarginValue);
                setEndTopMargin(endMarginValue);
            } break;
            case ANIMATE_RIGHT_MARGIN: {
                setRightAnimated(true);
                setStartRightMargin(startMarginValue);
                setEndRightMargin(endMarginValue);
            } break;
            case ANIMATE_BOTTOM_MARGIN: {
                setBottomAnimated(true);
                setStartBottomMargin(startMarginValue);
                setEndBottomMargin(endMarginValue);
            } break;
            case ANIMATE_LEFT_MARGIN: {
                setLeftAnimated(true);
                setStartLeftMargin(startMarginValue);
                setEndLeftMargin(endMarginValue);
            } break;
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // With no view set, the frame does nothing.
        if (animatedView == null)
            return;

        // The cast throws ClassCastException if the view's layout params are not
        // MarginLayoutParams.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)animatedView.getLayoutParams();

        if (params == null)
            return;

        // The view's own params object is changed in place; the requestLayout call below makes the
        // parent measure and place the view with the new margins.
        params.topMargin = setTransformationMargin(interpolatedTime, isTopAnimated(), getStartTopMargin(), getEndTopMargin(), params.topMargin);
        params.rightMargin = setTransformationMargin(interpolatedTime, isRightAnimated(), getStartRightMargin(), getEndRightMargin(), params.rightMargin);
        params.bottomMargin = setTransformationMargin(interpolatedTime, isBottomAnimated(), getStartBottomMargin(), getEndBottomMargin(), params.bottomMargin);
        params.leftMargin = setTransformationMargin(interpolatedTime, isLeftAnimated(), getStartLeftMargin(), getEndLeftMargin(), params.leftMargin);

        animatedView.requestLayout();
    }

    private int setTransformationMargin(float interpolatedTime, boolean animated, int startValue, int endValue, int currentValue) {
        if (!animated) return currentValue;

        // The value is truncated toward zero; for start 10, end 0 and interpolatedTime 0.33, this
        // gives 10 + (-10 * 0.33) = 6.7, which becomes 6. With an interpolator that returns values
        // outside 0 to 1, the margin goes past start or end.
        return (int)(startValue + (endValue - startValue) * interpolatedTime);
    }
}
