/*
 * A BaseStatisticView variant that, after inflation, also finds a PriceView by id and returns it
 * from getInfoPrice, which gives null until onFinishInflate has run.
 */
package com.torromex.rupee.view;

import android.content.Context;
import android.util.AttributeSet;

import com.torromex.rupee.R;
import com.torromex.rupee.view.misc.PriceView;

public class PriceStatisticView extends BaseStatisticView {
    
    private PriceView infoPrice;

    public PriceView getInfoPrice() {
        return infoPrice;
    }

    public PriceStatisticView(Context context) {
        this(context, null);
    }

    public PriceStatisticView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PriceStatisticView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // Calling the parent first lets BaseStatisticView finish its own inflation work before
        // this lookup.
        super.onFinishInflate();
        
        infoPrice = (PriceView) findViewById(R.id.statistic_info_price);
    }

}
