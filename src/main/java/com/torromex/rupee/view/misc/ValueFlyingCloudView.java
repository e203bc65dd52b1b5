/*
 * Layout that holds a PriceView showing a People amount. setPeople converts the amount with
 * Common.parsePeople and hands the result to the PriceView, and a null amount is treated as 0.0.
 * The PriceView is looked up in onFinishInflate, so setPeople works only after inflation. The
 * static inflate returns the inflated root when it is this type and null otherwise.
 */
package com.torromex.rupee.view.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.model.People;

public class ValueFlyingCloudView extends RelativeLayout {
    private People people;

    private PriceView countPriceView;

    public People getPeople() {
        return people;
    }

    public void setPeople(People people) {
        this.people = people;

        if(this.people == null) {
            countPriceView.setPeopleStructure(Common.parsePeople(0.0, false));
        } else {
            Common.PeopleStructure ps = Common.parsePeople(people, false);
            countPriceView.setPeopleStructure(ps);
        }
    }

    public static ValueFlyingCloudView inflate(Context context, int layoutId) {
        // This resolves to the static View.inflate with no parent, so the result carries no layout
        // params from a container.
        View viewCandidate = inflate(context, layoutId, null);

        if (viewCandidate instanceof ValueFlyingCloudView)
            return (ValueFlyingCloudView) viewCandidate;

        return null;
    }

    public ValueFlyingCloudView(Context context) {
        this(context, null);
    }

    public ValueFlyingCloudView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ValueFlyingCloudView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // setPeople depends on this lookup; before it runs, countPriceView is null.
        countPriceView = (PriceView) findViewById(R.id.layout_value_flying_count_price);
    }
}
