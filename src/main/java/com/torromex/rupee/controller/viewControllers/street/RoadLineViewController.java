package com.torromex.rupee.controller.viewControllers.street;

import android.content.Context;
import android.widget.FrameLayout;

import com.torromex.rupee.R;

/**
 * The road strip along the whole street. The layout gives it a fixed height, so the street can add
 * it with WRAP_CONTENT.
 */
public class RoadLineViewController extends FrameLayout {

    public RoadLineViewController(Context context) {
        super(context);
        inflate(getContext(), R.layout.road_line, this);
    }
}
