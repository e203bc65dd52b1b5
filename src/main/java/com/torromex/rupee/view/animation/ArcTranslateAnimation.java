package com.torromex.rupee.view.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Like TranslateAnimation, but moves along a quadratic Bezier curve instead of a straight line.
 * The control point sits above the middle of the path at the end height, so x moves evenly while
 * y slows down towards the end, like a thrown coin.
 */
public class ArcTranslateAnimation extends Animation {
    private float fromXDelta;
    private float toXDelta;
    private float fromYDelta;
    private float toYDelta;
    private float controlXDelta;
    private float controlYDelta;

    /**
     * Deltas are in pixels, as in TranslateAnimation. Nothing here touches a view, so it can be
     * built on any thread.
     */
    public ArcTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        this.fromXDelta = fromXDelta;
        this.toXDelta = toXDelta;
        this.fromYDelta = fromYDelta;
        this.toYDelta = toYDelta;

        controlXDelta = (fromXDelta + toXDelta) / 2;
        controlYDelta = toYDelta;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float rest = 1 - interpolatedTime;
        float x = rest * rest * fromXDelta + 2 * rest * interpolatedTime * controlXDelta
                + interpolatedTime * interpolatedTime * toXDelta;
        float y = rest * rest * fromYDelta + 2 * rest * interpolatedTime * controlYDelta
                + interpolatedTime * interpolatedTime * toYDelta;

        t.getMatrix().setTranslate(x, y);
    }
}
