/*
 * Lists group ids for the settings screen: the game group, any other configured groups, then a
 * trailing null entry, each bound to a settings card that gets this adapter. The list is built
 * once, on the first updateAll call. Redraws are throttled to one per three seconds, and
 * processProblemInternet lifts that limit for the next call before passing the problem to the
 * fragment.
 */
package com.torromex.vksociallibrary.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.view.card.CardSettings;
import com.torromex.vksociallibrary.view.fragment.FragmentSettings;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<CardSettings> {

    private static final String LOG_TAG = SettingsAdapter.class.getSimpleName();

    private FragmentSettings fragmentSettings;
    private List<Long> items = new ArrayList<>();

    private long timeLastUpdate;
    private static final long TIME_BETWEEN_UPDATE = 3000;

    public SettingsAdapter(FragmentSettings fragmentSettings) {
        this.fragmentSettings = fragmentSettings;
    }

    @Override
    public CardSettings onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_settings, parent, false);
        return new CardSettings(v);
    }

    @Override
    public void onBindViewHolder(CardSettings holder, int position) {
        holder.setSettingsAdapter(this);
        // The trailing null entry is bound as a card with no group id.
        if(items.get(position) == null) {
            holder.setIdGroup(null);
        } else {
            holder.setIdGroup(items.get(position));
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public void updateAll() {
        // Filled only while empty, so later calls go straight to the redraw check.
        if(items.isEmpty()) {
            items.add(VkSocialManager.getInstance().getVkBaseInput().getIdGameGroup());
            if(VkSocialManager.getInstance().getVkBaseInput().getOtherGroups() != null) {
                for (int i = 0; i < VkSocialManager.getInstance().getVkBaseInput().getOtherGroups().length; i++) {
                    items.add(VkSocialManager.getInstance().getVkBaseInput().getOtherGroups()[i]);
                }
            }
            items.add(null);
        }

        // timeLastUpdate starts at 0, so the first call redraws; later calls redraw only when more
        // than three seconds have passed.
        if(System.currentTimeMillis() - timeLastUpdate > TIME_BETWEEN_UPDATE) {
            timeLastUpdate = System.currentTimeMillis();
            notifyDataSetChanged();
        }
    }

    public void processProblemInternet() {
        // Zeroing the timestamp makes the next updateAll redraw regardless of the interval.
        timeLastUpdate = 0;
        fragmentSettings.processProblemInternet();
    }
}
