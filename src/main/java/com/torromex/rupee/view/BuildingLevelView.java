/*
 * Shows a building's level number, hidden while the level is 0, and keeps a LevelLabel for
 * callers.
 */
package com.torromex.rupee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torromex.rupee.R;
import com.torromex.rupee.model.game.entities.city.LevelLabel;

public class BuildingLevelView extends FrameLayout{

    private int level;
    private LevelLabel levelLabel;
    private TextView levelTextView;

    public BuildingLevelView(Context context) {
        super(context);
        init();
    }

    public BuildingLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BuildingLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Starts invisible, matching the initial level of 0.
     */
    private void init() {
        inflate(getContext(), R.layout.layout_building_level, this);
        levelTextView = (TextView)findViewById(R.id.building_level_text);
        setVisibility(INVISIBLE);
    }

    public int getLevel() {
        return level;
    }

    /**
     * Repeated values do nothing, so an initial setLevel(0) leaves the view as init left it. A
     * level of 0 hides the view and any other value shows the number.
     */
    public void setLevel(int level) {
        if(this.level == level)return;
        this.level = level;
        if(level == 0) {
            setVisibility(INVISIBLE);
        } else {
            levelTextView.setText(Integer.toString(level));
            setVisibility(VISIBLE);
        }
    }

    public LevelLabel getLevelLabel() {
        return levelLabel;
    }

    /**
     * Only stored here; the label does not change what is drawn.
     */
    public void setLevelLabel(LevelLabel levelLabel) {
        this.levelLabel = levelLabel;
    }

    /**
     * Replaces the text's layout parameters with wrap-content ones, aligned left when true and
     * centered otherwise.
     */
    public void onLeftSide(boolean isLeftSide) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = isLeftSide ? Gravity.LEFT : Gravity.CENTER;
        levelTextView.setLayoutParams(layoutParams);
    }

}
