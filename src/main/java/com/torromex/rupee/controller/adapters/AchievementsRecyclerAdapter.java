/*
 * Shows the game's achievements in a RecyclerView, or an empty-state view when there are none to
 * show. The constructor attaches the adapter and calls loadData. loadData copies the active and
 * completed achievements from the game state, drops hidden ones and sets which of the two views is
 * visible. Rows list every not-completed achievement first, then the completed ones, and
 * onBindViewHolder maps a flat position onto whichever list it falls in.
 */
package com.torromex.rupee.controller.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torromex.rupee.R;
import com.torromex.rupee.controller.viewHolders.AchievementViewHolder;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.game.entities.achievement.Achievement;

import java.util.ArrayList;
import java.util.List;

public class AchievementsRecyclerAdapter extends RecyclerView.Adapter {

    private RecyclerView recyclerView;

    /**
     * Filtered copies with hidden achievements removed, rebuilt on each loadData call.
     */
    private List<Achievement> notCompletedAchievements;
    private List<Achievement> completedAchievements;

    private View emptyView;

    public AchievementsRecyclerAdapter(RecyclerView recyclerView, View emptyView)
    {
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;

        recyclerView.setAdapter(this);

        loadData();
    }

    public void loadData() {

        notCompletedAchievements = new ArrayList<>(Manager.getGameState().getActiveAchievements());
        // After a removal the index steps back, so the element that shifted into slot i is also
        // checked. For [hidden A, hidden B], removing A at i=0 sets i to -1, the loop moves it
        // back to 0, and B is then tested and removed.
        for(int i = 0;i < notCompletedAchievements.size(); i++) {
            if(notCompletedAchievements.get(i).isHidden()) {
                notCompletedAchievements.remove(i);
                i--;
            }
        }
        completedAchievements = new ArrayList<>(Manager.getGameState().getCompletedAchievements().values());
        for(int i = 0;i < completedAchievements.size(); i++) {
            if(completedAchievements.get(i).isHidden()) {
                completedAchievements.remove(i);
                i--;
            }
        }

        // Needs both lists assigned above, because getItemCount sums their sizes.
        if(getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AchievementViewHolder holder = new AchievementViewHolder(
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.layout_achievement_item,
                                parent,
                                false));

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AchievementViewHolder viewHolder = (AchievementViewHolder) holder;
        // Positions below the not-completed count index that list, and later ones are offset into
        // the completed list. With 3 not-completed items, position 4 becomes completed index 1.
        boolean notCompleted = position < notCompletedAchievements.size();
        Achievement achievement;
        if(notCompleted) {
            achievement = notCompletedAchievements.get(position);
        } else {
            achievement = completedAchievements.get(position - notCompletedAchievements.size());
        }

        // The flag tells the holder which of the two states to display.
        viewHolder.setAchievementInfo(achievement, notCompleted);
    }

    @Override
    public int getItemCount() {
        return notCompletedAchievements.size() + completedAchievements.size();
    }
}
