package com.torromex.vksociallibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Tab button of FragmentGeneral: an icon over a label. The selected tab uses the state_selected
 * colours of its background and text.
 */
public class ButtonFragmentView extends TextView {

    public ButtonFragmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageId(int drawableId) {
        setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
    }

    public void select(boolean selected) {
        setSelected(selected);
    }
}
