/*
 * Draws a page indicator for a ViewPager: a row of unselected dots, one per adapter page, with a
 * single selected dot placed over them. setViewPager builds the dots and registers this view as
 * the pager's page-change listener, so the pager and its adapter must already be set. As pages
 * scroll, onPageScrolled slides the selected dot by changing its left margin. Tapping a dot
 * switches the pager to that page.
 */
package com.torromex.rupee.controller.viewControllers;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.torromex.rupee.R;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerIndicator extends FrameLayout implements ViewPager.OnPageChangeListener{

    /**
     * Drawable ids read from styleable attributes, 0 when the attribute is absent.
     */
    private int unselectedIndicatorId;
    private int selectedIndicatorId;
    private int viewPagerId;

    private ViewPager viewPager;
    private List<View> unselectedIndicators = new ArrayList<>();
    private View selectedIndicator;
    /**
     * Width of one dot, measured from the first dot only; every dot is assumed to share it.
     */
    private int itemWidth;
    private int paddingBetweenItems;
    private int itemPadding;

    /**
     * Finds the tapped dot's index and scrolls smoothly to that page unless it is already current.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            for (int i = 0; i < unselectedIndicators.size(); i++) {
                if (unselectedIndicators.get(i) == view) {
                    if (i != viewPager.getCurrentItem()) {
                        viewPager.setCurrentItem(i, true);
                    }
                    break;
                }
            }
        }
    };

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        updateAll();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ViewPagerIndicator, defStyleAttr, 0);
        // Styleable index 1 holds the unselected drawable, index 0 the selected one
        unselectedIndicatorId = a.getResourceId(1, 0);
        selectedIndicatorId = a.getResourceId(0, 0);

        paddingBetweenItems = getResources().getDimensionPixelSize(R.dimen.padding_between_pager_indicators);
        // Half the gap goes on each side of a dot as inner padding.
        itemPadding = paddingBetweenItems / 2;

        // The layout editor has no pager, so a preview is built right away.
        if(isInEditMode()){
            updateAll();
        }
    }

    private void updateAll(){
        updateUnselectedIndicators();
        updateSelectedIndicator();
    }

    private void updateUnselectedIndicators(){
        int count;
        if(!isInEditMode()){
            // Needs the pager and its adapter, one dot per page.
            count =  viewPager.getAdapter().getCount();
        } else {
            count = 3; // The number of unselectedIndicators in edit mode
        }
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getContext());

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(params);
            imageView.setImageResource(unselectedIndicatorId);

            if (i == 0) {
                // Measured once with no constraint to get the drawable's natural width.
                imageView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemWidth = imageView.getMeasuredWidth();
            }

            // Lays the dots out in a row, for example width 20 and gap 10 put them at 0, 30 and
            // 60.
            params.leftMargin = (itemWidth + paddingBetweenItems) * i;

            imageView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);

            addView(imageView);
            unselectedIndicators.add(imageView);

            imageView.setOnClickListener(onClickListener);
        }
    }

    private void updateSelectedIndicator(){
        // The selected dot is created only once and added after the others, so it draws on top.
        if(selectedIndicator == null){
            ImageView imageView = new ImageView(getContext());

            imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            imageView.setImageResource(selectedIndicatorId);

            imageView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);

            addView(imageView);

            selectedIndicator = imageView;
        }

        if(isInEditMode()){
            // The editor preview places the selected dot over the second dot.
            onPageScrolled(1, 0f, 0);
        } else {
            viewPager.setOnPageChangeListener(this);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        MarginLayoutParams params = (MarginLayoutParams) selectedIndicator.getLayoutParams();

        // Page position plus fractional offset times the step; position 1 with offset 0.5, width
        // 20 and gap 10 gives 45, halfway between the second and third dots.
        params.leftMargin = (int) (position * (itemWidth + paddingBetweenItems) + positionOffset * (itemWidth + paddingBetweenItems));

        // Skip requesting a layout while a layout pass is already running
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && isInLayout()) {
            return;
        }
        // A new layout pass applies the changed margin.
        requestLayout();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
