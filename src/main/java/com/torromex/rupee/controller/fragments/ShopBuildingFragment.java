/*
 * Shows the building shop as a paged set of buildings, with previous and next arrows and the city
 * summary. onStart builds the pager adapter, opens the page tied to the last bought building, and
 * subscribes to second-tick and building-done broadcasts, which it forwards to the adapter. onStop
 * stops the city summary updates, removes the page listener and unsubscribes the broadcasts. The
 * adapter calls back through adapterListener when a building is shared to VK, and the first share
 * of each building grants a stars bonus.
 */
package com.torromex.rupee.controller.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.controller.adapters.BuildingShopViewPagerAdapter;
import com.torromex.rupee.controller.core.SocialActivity;
import com.torromex.rupee.controller.viewControllers.CityGeneralInfo;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.game.entities.city.Building;
import com.torromex.rupee.model.socialCore.Callback;
import com.torromex.rupee.view.toasts.MicroAlertSocialShare;
import com.torromex.sound.SoundPlayer;

public class ShopBuildingFragment extends BaseShopFragment {

    private final static String LOG_TAG = ShopBuildingFragment.class.getSimpleName();

    private ViewPager viewPager;
    private View nextPageButton;
    private View previousPageButton;
    private CityGeneralInfo cityGeneralInfo;

    private BuildingShopViewPagerAdapter viewPagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Child views are looked up in onStart rather than here.
        return inflater.inflate(R.layout.fragment_shop_building, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        //SOUNDS
        SoundPlayer.getPlayer().loadSounds(new int[] {
                R.raw.effect_tap
        });

        //ADAPTER
        viewPager = (ViewPager)getView().findViewById(R.id.fragment_shop_building_view_pager);
        // A new adapter is created on every start. It is given the pager, the listener below and
        // this fragment.
        viewPagerAdapter = new BuildingShopViewPagerAdapter(viewPager, getActivity());
        viewPagerAdapter.setListener(adapterListener);
        viewPagerAdapter.setShopBuildingFragment(this);

        nextPageButton = getView().findViewById(R.id.fragment_shop_building_next_page);
        previousPageButton = getView().findViewById(R.id.fragment_shop_building_prev_page);

        nextPageButton.setOnClickListener(mPageButtonListener);
        previousPageButton.setOnClickListener(mPageButtonListener);

        viewPager.addOnPageChangeListener(mViewPagerChangeListener);

        // setCurrentItem does not call onPageSelected when the chosen page is already current, so
        // the listener is called by hand to set the arrows for the opening page.
        viewPager.setCurrentItem(Manager.getGameState().getLastBoughtBuilding().getIdentifier() - 2);
        mViewPagerChangeListener.onPageSelected(viewPager.getCurrentItem());

        cityGeneralInfo = (CityGeneralInfo) getView().findViewById(R.id.city_general_info);
        cityGeneralInfo.setCity(Manager.getGameState().getLocalCity());
        cityGeneralInfo.resumeUpdates();

        // Both broadcasts are forwarded to the adapter through mBroadcastReciever.
        Common.subscribeToIntent("ui_second_tick", mBroadcastReciever);
        Common.subscribeToIntent("building_done", mBroadcastReciever);
    }

    private View.OnClickListener mPageButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both arrows play the tap sound before paging.
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
            if(v == nextPageButton) {
                viewPagerAdapter.toNextPage();
            } else if(v == previousPageButton) {
                viewPagerAdapter.toPreviousPage();
            }
        }
    };

    private BuildingShopViewPagerAdapter.BuildingsShopAdapterListener adapterListener = new BuildingShopViewPagerAdapter.BuildingsShopAdapterListener() {

        @Override
        public void onShareBuildingByVK(final Building building) {
            // Sharing is skipped silently when there is no building or when the host activity is
            // not a SocialActivity.
            if (building == null) {
                return;
            }
            FragmentActivity activity = getActivity();
            if (!(activity instanceof SocialActivity)) {
                return;
            }
            ((SocialActivity) activity).postBuildingToVk(building, null, new Callback() {
                @Override
                public void onSuccess() {
                    // bonus stays 0 for a repeat share, and the success alert is then given 0.
                    int bonus = 0;
                    // bonus only if the building was not shared to VK before
                    if ((building.getSharedKind() & Building.ENUM_BUILDING_SHARED_KIND_VKONTAKTE) == 0) {
                        // The bonus amount comes from game defaults and is added to the player's
                        // stars. The building is then marked, so a later share finds the VK flag
                        // set.
                        bonus = Manager.getGameDefaults().getShopBuildingShareVkBonus();
                        Manager.getGameManager().addStars(bonus);
                        building.setSharedKind(Building.ENUM_BUILDING_SHARED_KIND_VKONTAKTE);
                    }
                    // The callback may run after the fragment has lost its context, and the alert
                    // needs one, so it is shown only when a context exists.
                    if (getContext() != null) {
                        new MicroAlertSocialShare(getContext(), true, bonus)
                                .generateMicroAlert()
                                .show();
                    }
                }
                @Override
                public void onFail(Exception e) {
                    if (getContext() != null) {
                        new MicroAlertSocialShare(getContext(), false, 0)
                                .generateMicroAlert()
                                .show();
                    }

                    // The failure is logged after the failure alert, whether or not that alert
                    // could be shown.
                    Log.e(LOG_TAG, "Something wrong", e);
                }
            });
        }
    };

    private ViewPager.OnPageChangeListener mViewPagerChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateButtonVisibility();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onStop() {
        super.onStop();
        cityGeneralInfo.stopUpdates();
        // onStart adds this listener again on every start, so removing it here keeps pages from
        // being handled twice.
        viewPager.removeOnPageChangeListener(mViewPagerChangeListener);

        Common.unsubcribeFromIntent(mBroadcastReciever);
    }

    BroadcastReceiver mBroadcastReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {
                case "ui_second_tick":
                    viewPagerAdapter.onSecondTick();
                    break;
                case "building_done":
                    // The building identifier defaults to 0 when the intent carries no extra.
                    int buildingIdentifier = intent.getIntExtra(Building.INTENT_KEY, 0);
                    viewPagerAdapter.onBuildingDone(buildingIdentifier);
                    break;
            }

        }
    };

    /**
     * Hides the previous arrow on the first page and the next arrow on the last. With a single
     * page, both arrows are hidden.
     */
    public void updateButtonVisibility() {

        int position = viewPager.getCurrentItem();

        if(position == 0) {
            previousPageButton.setVisibility(View.INVISIBLE);
        } else {
            previousPageButton.setVisibility(View.VISIBLE);
        }

        if(position == viewPagerAdapter.getCount() - 1) {
            nextPageButton.setVisibility(View.INVISIBLE);
        } else {
            nextPageButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getShopKind() {
        return 1;
    }
}
