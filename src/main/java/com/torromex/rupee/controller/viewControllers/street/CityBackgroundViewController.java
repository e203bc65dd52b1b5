/*
 * Inflates the city background layout and fades its night image, using darkness directly as its
 * alpha. The value sits in a static field, so a background created later starts at the darkness
 * last set by any instance.
 */
package com.torromex.rupee.controller.viewControllers.street;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torromex.rupee.R;

/**
 * Controller for city background
 */
public class CityBackgroundViewController extends FrameLayout {

    private static float currentDarkness;

    private ImageView nightBg;

    public CityBackgroundViewController(Context context) {
        super(context);
        init();
    }

    public CityBackgroundViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CityBackgroundViewController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.city_background, this);
        nightBg = (ImageView) findViewById(R.id.night_bg);
        // A new instance picks up the shared darkness at once; for example, 0.4 set earlier gives
        // alpha 0.4.
        nightBg.setAlpha(currentDarkness);
    }

    public void setDarkness(double darkness) {
        currentDarkness = (float) darkness;
        nightBg.setAlpha(currentDarkness);
    }
}
