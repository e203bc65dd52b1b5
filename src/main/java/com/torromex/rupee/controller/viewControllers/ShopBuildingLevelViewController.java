/*
 * Shows a building's level as text, with a blank background at level 0 or below and an active
 * background above 0; repeated calls with the same level do nothing.
 */
package com.torromex.rupee.controller.viewControllers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torromex.rupee.R;

public class ShopBuildingLevelViewController extends FrameLayout {

    private TextView levelText;
    /**
     * -1 means nothing has been drawn yet, so the first call with any other level writes the text.
     * A first call with -1 itself returns early and leaves the text unset.
     */
    private int currentLevel = -1;

    public ShopBuildingLevelViewController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ShopBuildingLevelViewController(Context context) {
        this(context, null);
    }

    public ShopBuildingLevelViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Assigned only here, so setCurrentLevel needs the view to have been inflated from XML
        // with this id.
        levelText = (TextView) findViewById(R.id.shop_building_level_view_controller_text);
    }

    public void setCurrentLevel(int currentLevel) {

        if (this.currentLevel == currentLevel)
            return;

        this.currentLevel = currentLevel;
        levelText.setText(Integer.toString(currentLevel));

        // The text is written before the background is chosen, so "0" and negative numbers appear
        // on the blank background.
        if (currentLevel <= 0) {
            setBackgroundResource(R.drawable.building_blank_count_bg);
        } else {
            setBackgroundResource(R.drawable.building_active_count_bg);
        }
    }
}
