/*
 * Binds one achievement row in a RecyclerView list. The constructor looks up the icon, name and
 * description views once, and setAchievementInfo stores the achievement and its locked flag, then
 * refreshes all three views. A locked row shows a fixed locked drawable instead of the
 * achievement's own icon, but the name and description are shown in both cases.
 */
package com.torromex.rupee.controller.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torromex.rupee.R;
import com.torromex.rupee.model.game.entities.achievement.Achievement;

public class AchievementViewHolder extends RecyclerView.ViewHolder {

    private ImageView iconImageView;
    private TextView nameTextView;
    private TextView descriptionTextView;
    private Achievement achievement;
    private boolean locked;



    public Achievement getAchievement() {
        return achievement;
    }

    public boolean isLocked() {
        return locked;
    }

    public AchievementViewHolder(@NonNull View itemView) {
        super(itemView);

        iconImageView = itemView.findViewById(R.id.achievement_item_icon);
        nameTextView = itemView.findViewById(R.id.achievement_item_name_text);
        descriptionTextView = itemView.findViewById(R.id.achievement_item_description_text);
    }

    /**
     * The achievement must be non-null, because the name and description steps call it whether or
     * not the row is locked.
     */
    public void setAchievementInfo(Achievement achievement, boolean locked) {
        this.achievement = achievement;
        this.locked = locked;

        updateAll();
    }

    private void updateAll() {
        updateIcon();
        updateName();
        updateDescription();
    }

    private void updateIcon() {
        if (locked) {
            iconImageView.setImageResource(R.drawable.achievement_locked);
        } else {
            // A returned id of 0 means no icon was found, since 0 is never a valid Android
            // resource id, so the default achievement drawable is used instead.
            int achievementIconId = achievement.getAchievementIconId(itemView.getContext());
            if (achievementIconId != 0) {
                iconImageView.setImageResource(achievementIconId);
            } else {
                iconImageView.setImageResource(R.drawable.achievement_default);
            }
        }
    }

    private void updateName() {
        nameTextView.setText(achievement.getCaption(itemView.getContext()));
    }

    private void updateDescription() {
        descriptionTextView.setText(achievement.getDescription(itemView.getContext()));
    }
}
