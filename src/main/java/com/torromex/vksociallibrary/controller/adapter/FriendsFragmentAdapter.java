/*
 * Supplies a two-page pager with its fragments: position 0 gets an invite screen and position 1
 * the in-app friends screen, each built fresh whenever the pager asks for that position.
 */
package com.torromex.vksociallibrary.controller.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.torromex.vksociallibrary.view.fragment.FragmentFriendsInApp;
import com.torromex.vksociallibrary.view.fragment.FragmentInvite;
import com.torromex.vksociallibrary.view.fragment.FragmentWithDialogInternet;

import java.util.HashMap;

public class FriendsFragmentAdapter extends FragmentStatePagerAdapter {

    private static final String LOG_TAG = GeneralFragmentAdapter.class.getSimpleName();
    /**
     * Holds the last fragment built for each position; each getItem call replaces the entry for
     * its position.
     */
    private HashMap<Integer, Fragment> fragments = new HashMap<>();
    private static final int SLIDE_COUNT = 2;

    public FriendsFragmentAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(int position) {
        FragmentWithDialogInternet fragment = null;
        switch (position){
            case 0:
                fragment = new FragmentInvite();
                break;
            case 1:
                fragment = new FragmentFriendsInApp();
                break;
        }

        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the number of positions that getItem handles, which is two.
        return SLIDE_COUNT;
    }
}
