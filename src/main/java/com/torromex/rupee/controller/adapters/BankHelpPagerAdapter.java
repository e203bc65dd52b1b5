/*
 * Feeds a three-page ViewPager of help text, taking each page's string from a resource named after
 * its position. Holders released by destroyItem are queued, and instantiateItem reuses them before
 * inflating a new layout. Each root view carries its holder as a tag so the holder can be
 * recovered from the page object.
 */
package com.torromex.rupee.controller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.torromex.rupee.R;

import java.util.LinkedList;
import java.util.Queue;

public class BankHelpPagerAdapter extends PagerAdapter {

    /**
     * Tagged onto its own root view so destroyItem can get the holder back from the page object.
     */
    private static class HelpViewHolder {
        public View itemView;
        public TextView helpText;

        public HelpViewHolder(View itemView) {
            this.itemView = itemView;
            helpText = itemView.findViewById(R.id.help_text);
            this.itemView.setTag(this);
        }
    }

    private Queue<HelpViewHolder> mInstantiatedViews = new LinkedList<>();

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * The name is built from the 1-based page number, so position 0 looks up "shop_bank_tip_1".
     * getIdentifier returns 0 when no such string exists.
     */
    private int getTextIdByPos(Context context, int position) {
        String resourceName = "shop_bank_tip_" + (position + 1);
        int resourceId = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());

        return resourceId;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        HelpViewHolder viewHolder = mInstantiatedViews.poll();

        if(viewHolder == null) {
            viewHolder = new HelpViewHolder(
                    LayoutInflater.from(container.getContext())
                            .inflate(R.layout.layout_bank_help_item_text, container, false));
        }

        int id = getTextIdByPos(viewHolder.itemView.getContext(), position);
        // With a 0 id setText is skipped, and the text view keeps whatever it already held.
        if(id != 0) {
            viewHolder.helpText.setText(id);
        }
        container.addView(viewHolder.itemView);
        // The root view serves as the page key, which matches the equality check in
        // isViewFromObject.
        return viewHolder.itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        HelpViewHolder viewHolder = (HelpViewHolder) ((View)object).getTag();
        mInstantiatedViews.add(viewHolder);
        container.removeView(viewHolder.itemView);
    }
}
