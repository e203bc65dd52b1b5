/*
 * Builds a three-page pager of tip texts, each read from a string resource whose name ends in a
 * number, shown in the order 3, 2, 4. Page views are recycled: destroyItem puts a page's holder
 * into a queue, and instantiateItem takes one from it before inflating a new layout. Each view's
 * tag leads back to its holder.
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

/**
 * Адаптер для вью пейджера с текстами подсказок алтаря
 */
public class SacrificeHelpViewPagerAdapter extends PagerAdapter {
    /**
     * Each entry is the suffix of a string resource name, and the array length is also the page
     * count.
     */
    private static int[] TIP_NUMBERS = new int[] {3, 2, 4};

    private Queue<HelpViewHolder> mInstantiatedViews = new LinkedList<>();

    @Override
    public int getCount() {
        return TIP_NUMBERS.length;
    }

    private int getTextIdByPos (Context context, int position) {
        // For position 1 this builds altar_tips_2; getIdentifier returns 0 when the package has no
        // string of that name.
        String resName = "altar_tips_" + TIP_NUMBERS[position];
        return context.getResources().getIdentifier(resName, "string", context.getPackageName());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // poll returns null when the queue is empty, and that is the signal to inflate a fresh
        // page.
        HelpViewHolder helpViewHolder = mInstantiatedViews.poll();

        if (helpViewHolder == null) {
            View layout = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_bank_help_item_text, container, false);
            helpViewHolder = new HelpViewHolder(layout);
        }

        // The text is set on every instantiation because a reused holder still shows the tip of
        // the page it last served.
        helpViewHolder.helpText.setText(getTextIdByPos(helpViewHolder.itemView.getContext(), position));
        container.addView(helpViewHolder.itemView);
        return helpViewHolder.itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // The tag set in the holder constructor is how the view leads back to its holder.
        HelpViewHolder helpViewHolder = (HelpViewHolder)view.getTag();
        mInstantiatedViews.add(helpViewHolder);
        container.removeView(helpViewHolder.itemView);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so equality with the view
        // identifies the page.
        return view.equals(object);
    }

    private static class HelpViewHolder {

        public View itemView;
        public TextView helpText;

        public HelpViewHolder(View itemView){
            this.itemView = itemView;
            this.helpText = itemView.findViewById(R.id.help_text);
            this.itemView.setTag(this);
        }
    }
}
