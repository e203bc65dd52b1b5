/*
 * A street cell for the sacrifice building: it shows the altar image and, when tapped, sends the
 * "show_sacrifice" intent through Common, but only while a building is set and has reached level
 * 1.
 */
package com.torromex.rupee.controller.viewControllers.street;

import android.content.Context;
import android.view.View;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;

/**
 * Controller for sacrifice building
 */
public class BuildingSacrificeViewController extends BuildingViewController {

    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (getBuilding() != null && getBuilding().getLevel() >= 1)
                Common.sendIntent("show_sacrifice");
        }
    };

    public BuildingSacrificeViewController(Context context) {
        super(context);
        setOnClickListener( onClickListener );
    }

    /**
     * Overrides the parent's name-based lookup without caching, so after updateBuilding raises a
     * level-0 building the reload picks up the altar; with no building or level 0 it returns 0.
     */
    protected int getDrawableId() {
        if (getBuilding() != null && getBuilding().getLevel() >= 1)
            return R.drawable.building_altar;
        else return 0;
    }
}
