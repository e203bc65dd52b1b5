/*
 * Shows a price in a TextView that is found once inflation ends. setValue wraps a value and
 * multiplier in a Common.PeopleStructure, and setPeopleStructure stores it and redraws. updateView
 * multiplies the value by ten to the power of a positive multiplier, formats it through
 * Common.coolPeopleStringWithFormat and appends the ruble string resource. Because updateView uses
 * valueTextView directly, onFinishInflate must run before any structure is set.
 */
package com.torromex.rupee.view.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.model.People;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class PriceView extends LinearLayout {
    private static final int MIN_COUNTER_STAGE = 0;
    private static final int MAX_COUNTER_STAGE = 97;
    private static DecimalFormat decimalFormater;

    static {
        decimalFormater = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
        DecimalFormatSymbols symbols = decimalFormater.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        decimalFormater.setDecimalFormatSymbols(symbols);
    }

    private Common.PeopleStructure peopleStructure;

    private TextView valueTextView;

    /**
     * Base value that is shown now; null means nothing is shown yet or a new structure has just
     * arrived.
     */
    private Integer mCurrentCpsValue;

    public TextView getValueTextView() {
        return valueTextView;
    }

    public Common.PeopleStructure getPeopleStructure() {
        return peopleStructure;
    }

    public void setPeopleStructure(Common.PeopleStructure peopleStructure) {
        // This compares references only, so a new PeopleStructure with equal numbers still goes on
        // to redraw.
        if (this.peopleStructure == peopleStructure)
            return;

        this.peopleStructure = peopleStructure;
        // Clearing the cache makes updateView rebuild the text even when the base value is
        // unchanged, for example when only the multiplier differs.
        this.mCurrentCpsValue = null;
        updateView();
    }

    public void setValue(int value) {
        setValue(value, 0);
    }

    public void setValue(int value, int multiplier) {
        setPeopleStructure(new Common.PeopleStructure(value, multiplier));
    }

    public PriceView(Context context) {
        this(context, null);
    }

    public PriceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PriceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        valueTextView = (TextView)findViewById(R.id.peoples_per_second);
        valueTextView.setVisibility(VISIBLE);

        Common.updateMultiplierLine(getContext());
    }

    private void updateView() {
        if (peopleStructure == null) {
            valueTextView.setText("");
        } else {
            // Only the base value is compared here, so the text is rebuilt only if the cache was
            // cleared or the base value changed.
            if (mCurrentCpsValue == null || mCurrentCpsValue.intValue() != peopleStructure.getValue()) {
                double value = (double)peopleStructure.getValue();

                // A multiplier of zero or less leaves the value unscaled; value 5 with multiplier
                // 3 becomes 5000 before formatting.
                if(peopleStructure.getMultiplier() > 0) {
                    value *= Math.pow(10, peopleStructure.getMultiplier());
                }

                String text = String.format("%s %s",
                                            Common.coolPeopleStringWithFormat(new People(value), "#.#"),
                                            getContext().getString(R.string.ruble));

                valueTextView.setText(text);
                mCurrentCpsValue = peopleStructure.getValue();
            }
        }
    }
}
