/*
 * Supplies the two pages of a view pager and builds a new fragment each time one is asked for;
 * FragmentStatePagerAdapter saves and restores their state.
 */
package com.torromex.vksociallibrary.controller.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.torromex.vksociallibrary.view.fragment.FragmentFriends;
import com.torromex.vksociallibrary.view.fragment.FragmentSettings;

/**
 * Pager of FragmentGeneral: friends (invite and friends in app) at position 0, settings at 1.
 */
public class GeneralFragmentAdapter extends FragmentStatePagerAdapter {

    private static final int SLIDE_COUNT = 2;

    public GeneralFragmentAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 yields the settings page.
        return position == 0 ? new FragmentFriends() : new FragmentSettings();
    }

    @Override
    public int getCount() {
        return SLIDE_COUNT;
    }
}
