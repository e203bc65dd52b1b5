/*
 * Pages through the buildings in the game state in a ViewPager, one page per building. Each page
 * is a simple or a sacrifice item controller, chosen by the building's kind. Each kind has its own
 * pool: destroyItem resets a page and queues it, and instantiateItem takes from that queue before
 * inflating a new one. The active lists hold the pages on screen, and the owner relays second
 * ticks, population changes and finished buildings to them. A finished building also recomputes
 * the page count and refreshes the fragment's buttons.
 */
package com.torromex.rupee.controller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torromex.rupee.R;
import com.torromex.rupee.controller.fragments.ShopBuildingFragment;
import com.torromex.rupee.controller.viewControllers.ShopBuildingSacrificeItemViewController;
import com.torromex.rupee.controller.viewControllers.ShopBuildingSimpleItemViewController;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.game.entities.city.Building;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class BuildingShopViewPagerAdapter extends PagerAdapter {

    private static final String TAG = BuildingShopViewPagerAdapter.class.getSimpleName();

    public interface BuildingsShopAdapterListener {
        void onShareBuildingByVK(Building building);
    }

    private BuildingsShopAdapterListener listener;

    public BuildingsShopAdapterListener getListener() {
        return listener;
    }

    public void setListener(BuildingsShopAdapterListener listener) {
        this.listener = listener;
    }

    private Context context;
    private ViewPager viewPager;
    private ShopBuildingFragment shopBuildingFragment;

    private Queue<ShopBuildingSimpleItemViewController> mInstantiatedSimpleViews = new LinkedList<>();
    private List<ShopBuildingSimpleItemViewController> mActiveSimpleViews = new ArrayList<>();

    private Queue<ShopBuildingSacrificeItemViewController> mInstantiatedSacrificeViews = new LinkedList<>();
    private List<ShopBuildingSacrificeItemViewController> mActiveSacrificeViews = new ArrayList<>();

    /**
     * Number of pages, set by initCount. The pages are the first count entries of the buildings
     * list.
     */
    private int count;



    public BuildingShopViewPagerAdapter(ViewPager viewPager, Context context) {
        this.context = context;
        this.viewPager = viewPager;

        // Set before the pager receives the adapter, so getCount already returns the right value
        // at that point.
        initCount();

        viewPager.setAdapter(this);
    }
    public void setShopBuildingFragment(ShopBuildingFragment shopBuildingFragment) {
        this.shopBuildingFragment = shopBuildingFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page position is used directly as an index into the buildings list.
        Building building = Manager.getGameState().getBuildings().get(position);
        // page type 0 is a simple building, 2 is a sacrifice building
        switch (getPageType(position)) {
            case 0: {
                ShopBuildingSimpleItemViewController itemViewController = mInstantiatedSimpleViews.poll();
                if(itemViewController == null) {
                    itemViewController = (ShopBuildingSimpleItemViewController)
                            LayoutInflater.from(context).inflate(R.layout.shop_building_simple_item, container, false);
                }

                // Tracked as active so tick and update events reach it until destroyItem releases
                // it.
                mActiveSimpleViews.add(itemViewController);

                itemViewController.setBuilding(building);

                container.addView(itemViewController);
                return itemViewController;
            }
            case 2: {
                ShopBuildingSacrificeItemViewController itemViewController = mInstantiatedSacrificeViews.poll();
                if(itemViewController == null) {
                    itemViewController = (ShopBuildingSacrificeItemViewController)
                            LayoutInflater.from(context).inflate(R.layout.shop_building_sacrifice_item, container, false);
                }

                mActiveSacrificeViews.add(itemViewController);

                itemViewController.setBuilding(building);

                container.addView(itemViewController);
                return itemViewController;
            }
            default:
                return null;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The type check picks the matching pool. The controller is reset before it is detached so
        // it can be bound to another building later.
        if(object instanceof ShopBuildingSimpleItemViewController) {
            ShopBuildingSimpleItemViewController itemViewController = (ShopBuildingSimpleItemViewController) object;
            mActiveSimpleViews.remove(itemViewController);
            mInstantiatedSimpleViews.add(itemViewController);

            itemViewController.reset();

            container.removeView(itemViewController);
        } else if(object instanceof ShopBuildingSacrificeItemViewController) {
            ShopBuildingSacrificeItemViewController itemViewController = (ShopBuildingSacrificeItemViewController) object;
            mActiveSacrificeViews.remove(itemViewController);
            mInstantiatedSacrificeViews.add(itemViewController);

            itemViewController.reset();

            container.removeView(itemViewController);
        }
    }

    /**
     * Counts pages in list order. Each building with an identifier at or below the defaults' max
     * start id gets a page. Later buildings add one page each until the first at level 0, which is
     * counted and ends the loop. With max start id 3, ids 1-3, id 4 at level 2 and id 5 at level 0
     * give 5 pages. If the building just before that first level-0 one has id 3 and is itself at
     * level 0, its page is taken back: with 3 and 4 both at level 0 the count is 3.
     */
    private void initCount() {
        int pagesCount = 0;
        for(int i = 0;i < Manager.getGameState().getBuildings().size(); i++) {
            Building building = Manager.getGameState().getBuildings().get(i);
            if(building.getIdentifier() <= Manager.getGameDefaults().getBuildingMaxStartId()) {
                pagesCount++;
                continue;
            } else {
                pagesCount++;
                if (building.getLevel() == 0) { //means, it's the first of not unlocked, we show only him
                    if (i > 0) {
                        Building prevBuilding = Manager.getGameState().getBuildings().get(i - 1);
                        if (prevBuilding.getIdentifier() == Manager.getGameDefaults().getBuildingMaxStartId() && prevBuilding.getLevel() == 0) {
                            pagesCount--;
                        }
                    }

                    break;
                }
            }
        }
        this.count = pagesCount;
    }

    @Override
    public int getCount() {
        return count;
    }
    @Override
    public boolean isViewFromObject(View view, Object object) { return view.equals(object); }

    public void toNextPage() {
        int currentIndex = viewPager.getCurrentItem();
        // On the last page nothing happens; otherwise the pager scrolls forward with animation.
        if(currentIndex == getCount() - 1) { //Last Page
            return;
        }
        viewPager.setCurrentItem(currentIndex + 1, true);
    }
    public void toPreviousPage() {
        int currentItem = viewPager.getCurrentItem();
        // Already on the first page, so there is no earlier page to go to.
        if(currentItem == 0) {
            return;
        }
        viewPager.setCurrentItem(currentItem - 1, true);
    }

    public void onSecondTick() {
        for(ShopBuildingSimpleItemViewController itemViewController: mActiveSimpleViews) {
            itemViewController.onSecondTick();
        }

        for(ShopBuildingSacrificeItemViewController itemViewController: mActiveSacrificeViews) {
            itemViewController.onSecondTick();
        }
    }

    public void onPeopleTotalUpdated() {
        for(ShopBuildingSimpleItemViewController itemViewController: mActiveSimpleViews) {
            itemViewController.onPeopleTotalUpdated();
        }

        for(ShopBuildingSacrificeItemViewController itemViewController: mActiveSacrificeViews) {
            itemViewController.onPeopleTotalUpdated();
        }
    }

    public void onBuildingDone(int buildingId) {
        // Recomputed first because the count depends on building levels, and notifyDataSetChanged
        // then reads the new value.
        initCount();

        notifyDataSetChanged();

        for(ShopBuildingSimpleItemViewController itemViewController: mActiveSimpleViews) {
            itemViewController.onBuildingDone(buildingId);
        }

        for(ShopBuildingSacrificeItemViewController itemViewController: mActiveSacrificeViews) {
            itemViewController.onBuildingDone(buildingId);
        }

        // The fragment is optional and is set only through setShopBuildingFragment.
        if(shopBuildingFragment != null) {
            shopBuildingFragment.updateButtonVisibility();
        }

    }

    private int getPageType(int position) {
        // The building's kind serves as the page type that instantiateItem switches on.
        Building building = Manager.getGameState().getBuildings().get(position);
        int result = building.getKind();

        return result;
    }
}
