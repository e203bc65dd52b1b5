/*
 * Maps progress so the output dips below zero up to input 0.2 (lowest is -0.05 at 0.1), then rises
 * linearly from 0 to 1.
 */
package com.torromex.rupee.view.animation.interpolator;

import android.view.animation.Interpolator;

public class SwordStartMoveInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        if (input <= 0.2f) {
            return input * input * 5f - input;
        } else {
            return 1f * (input - 0.2f) / (0.8f);
        }
    }
}
