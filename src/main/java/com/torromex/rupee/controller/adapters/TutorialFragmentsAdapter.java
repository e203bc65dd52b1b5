/*
 * Supplies nine tutorial slides to a state-saving fragment pager, creating a new fragment each
 * time the pager asks for a position. Slides 4 to 6 are the shop slides. For these, the caller can
 * ask whether an up button is needed, and actionByPosition sends the matching named broadcast
 * through Common. The fragments map records the fragment most recently made for each position.
 */
package com.torromex.rupee.controller.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.torromex.rupee.Common;
import com.torromex.rupee.controller.fragments.BaseFragment;
import com.torromex.rupee.controller.fragments.tutorials.TutorialFragment1;
import com.torromex.rupee.controller.fragments.tutorials.TutorialFragment2;
import com.torromex.rupee.controller.fragments.tutorials.TutorialFragment3;
import com.torromex.rupee.controller.fragments.tutorials.TutorialFragment4;
import com.torromex.rupee.controller.fragments.tutorials.TutorialFragment5Shop;
import com.torromex.rupee.controller.fragments.tutorials.TutorialFragment6Buildings;
import com.torromex.rupee.controller.fragments.tutorials.TutorialFragment7Artifacts;
import com.torromex.rupee.controller.fragments.tutorials.TutorialFragment8Metric;
import com.torromex.rupee.controller.fragments.tutorials.TutorialFragment9Invite;

import java.util.HashMap;

public class TutorialFragmentsAdapter extends FragmentStatePagerAdapter {

    private static final String LOG_TAG = TutorialFragmentsAdapter.class.getSimpleName();

    /**
     * Must match the cases in getItem, which cover positions 0 through 8.
     */
    private static final int SLIDE_COUNT = 9;

    /**
     * Keyed by slide position; a later getItem call for the same position replaces the stored
     * fragment.
     */
    private HashMap<Integer, Fragment> fragments = new HashMap<>();

    public TutorialFragmentsAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null for any position outside 0 to 8, and that null is also stored in the map.
        BaseFragment fragment = null;

        switch (position) {
            case 0:
                fragment = new TutorialFragment1();
                break;
            case 1:
                fragment = new TutorialFragment2();
                break;
            case 2:
                fragment = new TutorialFragment3();
                break;
            case 3:
                fragment = new TutorialFragment4();
                break;
            case 4:
                fragment = new TutorialFragment5Shop();
                break;
            case 5:
                fragment = new TutorialFragment6Buildings();
                break;
            case 6:
                fragment = new TutorialFragment7Artifacts();
                break;
            case 7:
                fragment = new TutorialFragment8Metric();
                break;
            case 8:
                fragment = new TutorialFragment9Invite();
                break;
        }

        fragments.put(position, fragment);

        return fragment;
    }

    @Override
    public int getCount() {
        return SLIDE_COUNT;
    }

    /**
     * True only for slides 4, 5 and 6, the same positions that actionByPosition handles.
     */
    public boolean isNeedUpButton(int position) {
        return position == 4 || position == 5 || position == 6;
    }

    /**
     * Sends one broadcast per shop slide, for example position 5 sends "ui_open_shop_buildings";
     * any other position does nothing.
     */
    public void actionByPosition(int position) {
        switch (position) {
            case 4:
                Common.sendIntent("ui_open_shop_stars");
                break;
            case 5:
                Common.sendIntent("ui_open_shop_buildings");
                break;
            case 6:
                Common.sendIntent("ui_open_shop_power");
                break;
        }
    }
}
