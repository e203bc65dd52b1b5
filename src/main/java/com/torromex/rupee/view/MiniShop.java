/*
 * A LinearLayout that inflates its own layout_mini_shop content into itself in every constructor
 * and offers only a title setter for it.
 */
package com.torromex.rupee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torromex.rupee.R;

public class MiniShop extends LinearLayout{
    private TextView title;

    public MiniShop(Context context) {
        super(context);
        init();
    }

    public MiniShop(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MiniShop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setTitle(String text){
        title.setText(text);
    }

    /**
     * Because inflation happens here rather than in onFinishInflate, title is ready as soon as
     * construction returns.
     */
    private void init(){
        inflate(getContext(), R.layout.layout_mini_shop, this);
        title = (TextView) findViewById(R.id.title);
    }
}
