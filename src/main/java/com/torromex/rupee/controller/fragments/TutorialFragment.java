/*
 * Hosts the tutorial pages in a ViewPager and lets the player page through them or close the
 * tutorial. Each page change runs the adapter's action for that position and repositions a shop
 * tab bar, which starts invisible: it is either aligned to the bottom or pushed below the bottom
 * by its own height. That height is known only after layout, so a one-shot global layout listener
 * applies the first position. Closing, from the close button or from next on the last page, sends
 * the ui_close_fragment_tutorial intent, and starting the fragment marks the tutorial as shown.
 */
package com.torromex.rupee.controller.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.controller.adapters.TutorialFragmentsAdapter;
import com.torromex.rupee.controller.viewControllers.ShopTabbarViewController;
import com.torromex.rupee.model.Manager;

public class TutorialFragment extends BaseFragment implements View.OnClickListener {

    private ViewPager viewPager;

    private TutorialFragmentsAdapter tutorialFragmentsAdapter;
    private View closeButton;
    private TextView nextButton;
    private ShopTabbarViewController shopTabbarController;
    private ViewGroup rootLayout;
    private ViewGroup buttonLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tutorial_fragment, container, false);
        view.setClickable(true); // для клика только на по фрагменту
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        closeButton = view.findViewById(R.id.button_close);
        closeButton.setOnClickListener(this);

        nextButton = (TextView) view.findViewById(R.id.button_next);
        nextButton.setOnClickListener(this);

        shopTabbarController = (ShopTabbarViewController) view.findViewById(R.id.shop_tabbar);

        shopTabbarController.setVisibility(View.INVISIBLE);
        rootLayout = (ViewGroup) view.findViewById(R.id.root_layout);
        buttonLayout = (ViewGroup) view.findViewById(R.id.button_layout);

        tutorialFragmentsAdapter = new TutorialFragmentsAdapter(getChildFragmentManager());
        viewPager.setAdapter(tutorialFragmentsAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // The adapter's action for the page runs before the tab bar is repositioned for
                // that same page.
                tutorialFragmentsAdapter.actionByPosition(i);
                updateView(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Before the first layout, getHeight() on the tab bar returns 0, so the first updateView
        // waits for layout. The listener removes itself so it runs only once.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // removeOnGlobalLayoutListener exists from Jelly Bean on, and older versions use
                // the older method name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                updateView(viewPager.getCurrentItem());
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks the tutorial as shown on every start, not only the first.
        Manager.getGameManager().setTutorialShowed();
    }

    /**
     * Rebuilds the tab bar's layout params from scratch each time, so a margin from an earlier
     * page is cleared. On pages that need no up button, a negative bottom margin equal to the
     * bar's height moves it just below the bottom edge.
     */
    private void updateView(int currentItem) {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        if (!tutorialFragmentsAdapter.isNeedUpButton(currentItem)) {
            layoutParams.setMargins(0, 0, 0, -shopTabbarController.getHeight());
        }

        shopTabbarController.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {

        if (view == closeButton) {
            Common.sendIntent("ui_close_fragment_tutorial");
        } else if (view == nextButton) {
            // Next on the last page closes the tutorial like the close button. With 5 pages, next
            // on page index 4 closes, while on index 2 it scrolls smoothly to index 3.
            if (viewPager.getCurrentItem() == tutorialFragmentsAdapter.getCount() - 1) {
                Common.sendIntent("ui_close_fragment_tutorial");
            } else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        }
    }
}
