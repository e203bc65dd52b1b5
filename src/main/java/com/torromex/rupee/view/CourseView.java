/*
 * Shows a rate value as text, formatted by Common with the pattern "#.##" and optionally followed
 * by the ruble string resource.
 */
package com.torromex.rupee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.model.People;

public class CourseView extends LinearLayout {
    private TextView valueTextView;
    private ImageView multiplierImage;
    private Double value;
    private int lengthFractionalPart;

    private static final int MIN_COUNTER_STAGE = 0;
    private static final int MAX_COUNTER_STAGE = 97;

    /**
     * Stores the value and the fractional length, then writes the formatted number and the ruble
     * label separated by a space.
     */
    public void setValue(double d, int lengthFractionalPart) {
        this.lengthFractionalPart = lengthFractionalPart;
        value = d;
        valueTextView.setText(
                String.format("%s %s", Common.coolPeopleStringWithFormat(new People(d), "#.##"),
                        getContext().getString(R.string.ruble)));
    }

    /**
     * Same as setValue but writes only the formatted number.
     */
    public void setValueWithoutRouble(double d, int lengthFractionalPart) {
        this.lengthFractionalPart = lengthFractionalPart;
        value = d;
        valueTextView.setText(
                Common.coolPeopleStringWithFormat(new People(d), "#.##"));
    }

    public CourseView(Context context) {
        this(context, null);
    }

    public CourseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Child views are looked up here, so setValue and setTextColor need inflation to have
     * finished. The multiplier image starts hidden and Common.updateMultiplierLine is called with
     * the context.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        valueTextView = (TextView) findViewById(R.id.course_value_text_view);
        multiplierImage = (ImageView) findViewById(R.id.course_multiplier_image_view);

        multiplierImage.setVisibility(GONE);

        Common.updateMultiplierLine(getContext());
    }

    public void setTextColor(int color) {
        valueTextView.setTextColor(color);
    }
}
