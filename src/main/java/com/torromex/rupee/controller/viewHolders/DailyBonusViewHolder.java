/*
 * Drives the shop's daily-bonus card, which shows the crystal amount of the next daily reward, a
 * row of day icons, a take button and a countdown. updateView reads the next reward id and time
 * from the game state and fetches that reward from the entity manager. It enables the button once
 * the reward time has passed, and redraws the icons only when the reward or its availability
 * changed. Tapping take plays a tap sound, collects the reward through the game manager and calls
 * updateView again. The countdown text changes only when updateView is called.
 */
package com.torromex.rupee.controller.viewHolders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torromex.rupee.R;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.game.entities.DailyReward;
import com.torromex.sound.SoundPlayer;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

public class DailyBonusViewHolder extends RecyclerView.ViewHolder {

    private DailyReward dailyRewardItem;

    private TextView timerTextView;
    private View takeButton;
    private TextView rewardTextView;

    private ImageView[] rewardIcons;

    /* Daily reward number format with digit groups separated by spaces */
    private static final DecimalFormat DECIMAL_FORMAT = (DecimalFormat)NumberFormat.getInstance(Locale.getDefault());
    static {
        // getDecimalFormatSymbols hands back a copy, so the modified symbols must be set back on
        // the format. With three-digit grouping, for example, 12500 is printed as "12 500".
        DecimalFormatSymbols decimalFormatSymbols = DECIMAL_FORMAT.getDecimalFormatSymbols();
        decimalFormatSymbols.setGroupingSeparator(' ');
        DECIMAL_FORMAT.setDecimalFormatSymbols(decimalFormatSymbols);
    }

    public DailyBonusViewHolder(View itemView) {
        super(itemView);

        timerTextView = itemView.findViewById(R.id.shop_market_daily_timer_text);
        takeButton = itemView.findViewById(R.id.shop_market_daily_take_button);
        takeButton.setOnClickListener(takeClickListener);
        rewardTextView = itemView.findViewById(R.id.shop_market_daily_bonus_count_text);

        // Icons are taken from the container's children in order, so the child count sets how many
        // days are shown, and every child must be an ImageView.
        ViewGroup rewardIconsFrame = (ViewGroup)itemView.findViewById(R.id.shop_market_daily_bonus_days_countainer);
        rewardIcons = new ImageView[rewardIconsFrame.getChildCount()];
        for (int i = 0; i < rewardIcons.length; i++) {
            rewardIcons[i] = (ImageView)rewardIconsFrame.getChildAt(i);
        }

        // Loaded up front so that the take button can play it when tapped.
        SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap);
    }

    /**
     * Although declared after the constructor, this field is set before the constructor body runs,
     * so it is non-null when the take button registers it.
     */
    private View.OnClickListener takeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
            Manager.getGameManager().collectDailyReward();
            updateView();
        }
    };

    public void updateView() {
        // Kept so the newly fetched reward can be compared with it by reference below.
        DailyReward previousReward = this.dailyRewardItem;

        this.dailyRewardItem = Manager.getEntityManager().dailyRewardWithId(
                Manager.getGameState().getNextDailyRewardId()
        );

        rewardTextView.setText(
                DECIMAL_FORMAT.format(dailyRewardItem.getCrystalsReward())
        );

        // The button state must be read before updateAvailability so the check below can tell
        // whether availability changed.
        boolean wasEnabled = takeButton.isEnabled();
        updateAvailability();
        // Icons are redrawn only when a different reward object is fetched or availability changes.
        if (previousReward != this.dailyRewardItem || wasEnabled != takeButton.isEnabled()) {
            updateDailyRewardIcon();
        }

        updateTimeToReward();
    }

    /**
     * Reward identifiers are one-based and match icon positions. The icon at index id-1 is the
     * current day, shown as ready or waiting by the button state, lower indexes show as collected
     * and higher ones stay blank. For id 3, icons 0 and 1 are collected, icon 2 is ready or
     * waiting, and icon 3 onward is blank.
     */
    private void updateDailyRewardIcon() {
        for (int i = 0; i < rewardIcons.length; ++i) {
            ImageView dailyIcon = rewardIcons[i];
            // Each icon is reset first and then overwritten by the matching branch below.
            dailyIcon.setImageResource(R.drawable.daily_bonus_state_blank);

            if (dailyRewardItem.getIdentifier() - 1 == i) {
                if (takeButton.isEnabled()) {
                    dailyIcon.setImageResource(R.drawable.daily_bonus_state_ready);
                } else {
                    dailyIcon.setImageResource(R.drawable.daily_bonus_state_waiting);
                }
            } else if (dailyRewardItem.getIdentifier() > i) {
                dailyIcon.setImageResource(R.drawable.daily_bonus_state_collected);
            } else {
                dailyIcon.setImageResource(R.drawable.daily_bonus_state_blank);
            }
        }
    }

    private void updateTimeToReward() {
        if (!takeButton.isEnabled()) {
            timerTextView.setVisibility(View.VISIBLE);
            int secondsLeft = (int)(Manager.getGameState().getNextDailyRewardTime() - Calendar.getInstance().getTimeInMillis()) / 1000;

            // A negative result returns early and leaves the previous timer text in place.
            if (secondsLeft < 0) {
                return;
            }

            // For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as 01:02:05.
            // Hours are not capped at 24.
            int hours = secondsLeft / 3600;
            int minutes = secondsLeft % 3600 / 60;
            int seconds = secondsLeft % 60;

            timerTextView.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
        } else {
            timerTextView.setText("00:00:00");
            timerTextView.setVisibility(View.GONE);
        }
    }

    private void updateAvailability() {
        long currentTimeStamp = Calendar.getInstance().getTimeInMillis();
        // The reward becomes available exactly at the stored time. setEnabled is called only when
        // the state actually changes.
        if (currentTimeStamp >= Manager.getGameState().getNextDailyRewardTime()) {
            if (!takeButton.isEnabled()) {
                takeButton.setEnabled(true);
            }
        } else {
            if (takeButton.isEnabled()) {
                takeButton.setEnabled(false);
            }
        }
    }
}
