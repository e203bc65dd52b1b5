/*
 * A BaseStatisticView variant that, once inflated, finds a TextView by id and returns it from
 * getInfoText, which gives null before onFinishInflate.
 */
package com.torromex.rupee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torromex.rupee.R;

public class TextStatisticView extends BaseStatisticView {
    
    private TextView infoText;

    public TextView getInfoText() {
        return infoText;
    }

    public TextStatisticView(Context context) {
        this(context, null);
    }

    public TextStatisticView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextStatisticView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // The parent's onFinishInflate runs first so its own lookups are done before this one.
        super.onFinishInflate();
        
        infoText = (TextView) findViewById(R.id.statistic_info_text);
    }

}
