/*
 * Converts density-independent sizes for the current display, both from dp to pixels and from
 * pixels back to dp.
 */
package com.torromex.rupee.helpers;

import android.content.Context;
import android.util.TypedValue;

public final class DimensionHelper {

    private DimensionHelper() {
    }

    public static float getDimension(Context context, float sizeInDP){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDP, context.getResources().getDisplayMetrics());
    }

    public static int getDimensionPixelSize(Context context, float sizeInDP){
        // The cast truncates rather than rounds, so 10.5 dp at density 1.5 gives 15.75 px and
        // returns 15.
        return (int) getDimension(context, sizeInDP);
    }

    /**
     * Divides by the density, so 30 px at density 1.5 gives 20 dp.
     */
    public static float getDensityDimension(Context context, float sizeInDP){
        float density = context.getResources().getDisplayMetrics().density;
        return sizeInDP / density;
    }
}
