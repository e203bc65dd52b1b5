/*
 * A LinearLayout that exposes its description TextView, found by id once the layout's children are
 * inflated.
 */
package com.torromex.rupee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torromex.rupee.R;

public class BaseStatisticView extends LinearLayout {
   
    private TextView descriptionText;

    /**
     * Returns null until onFinishInflate has run.
     */
    public TextView getDescriptionText() {
        return descriptionText;
    }

    public BaseStatisticView(Context context) {
        // The one- and two-argument constructors pass null attributes and style 0 down to the
        // three-argument one.
        this(context, null);
    }

    public BaseStatisticView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseStatisticView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        descriptionText = (TextView) findViewById(R.id.statistic_description_text);
    }
}
