/*
 * Shows one league-change news entry through four parts: a title background, a description, a
 * crystal reward and a date. setNews stores the entry and refreshes the view. Every part except
 * the date depends on getMoving, which is the old league minus the new league, and a positive
 * value counts as moving up. A null entry leaves the views untouched.
 */
package com.torromex.rupee.controller.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torromex.rupee.R;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.game.entities.news.LeagueNews;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsStatsLeagueViewHolder extends RecyclerView.ViewHolder {
    private LeagueNews news;

    private static final String DATE_FORMAT_STRING = "dd MMM HH:mm";
    /**
     * A shared static formatter that prints day, abbreviated month and 24-hour time in the device
     * locale.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT_STRING);

    private TextView titleTextView;
    private TextView titleDescriptionTextView;
    private View crystalContainer;
    private TextView crystalDifferenceTextView;
    private TextView dateText;


    public LeagueNews getNews() {
        return news;
    }

    public void setNews(LeagueNews news) {
        this.news = news;
        updateView();
    }

    public NewsStatsLeagueViewHolder(@NonNull View itemView) {
        super(itemView);

        titleTextView = itemView.findViewById(R.id.news_league_title_text);
        titleDescriptionTextView = itemView.findViewById(R.id.news_league_title_desc_text);
        crystalContainer = itemView.findViewById(R.id.news_league_crystal_container);
        crystalDifferenceTextView = itemView.findViewById(R.id.news_league_crystal_difference_text);
        dateText = itemView.findViewById(R.id.news_league_date_text);
    }

    public void updateView() {
        if (news == null) {
            return;
        }

        updateTitle();
        updateTitleDescription();
        updateCrystals();
        updateDate();
    }

    private void updateTitle() {
        // A positive value means the new league number is lower than the old one. Old 5 and new 3
        // give 2, which shows as good news, while zero is treated the same as moving down.
        if (getMoving() > 0) {
            titleTextView.setBackgroundResource(R.drawable.news_good_new_bg);
        } else {
            titleTextView.setBackgroundResource(R.drawable.news_bad_new_bg);
        }
    }

    private void updateTitleDescription() {
        if (getMoving() > 0) {
            // Both strings receive the new league, the old league and the new league again, in
            // that order, so their placeholders must expect that order.
            titleDescriptionTextView.setText(
                    itemView.getResources().getString(
                            R.string.stats_news_league_moveup_detailed,
                            news.getNewLeague(),
                            news.getOldLeague(),
                            news.getNewLeague()
                    )
            );
        } else {
            titleDescriptionTextView.setText(
                    itemView.getResources().getString(
                            R.string.stats_news_league_movedown_detailed,
                            news.getNewLeague(),
                            news.getOldLeague(),
                            news.getNewLeague()
                    )
            );
        }
    }

    private void updateCrystals() {
        if (getMoving() > 0) {
            crystalContainer.setVisibility(View.VISIBLE);
            // Only an upward move shows the crystal gain, which is the fixed league-up reward from
            // the game defaults, so a reward of 50 displays as "+50".
            crystalDifferenceTextView.setTextColor(itemView.getResources().getColor(R.color.text_battle_positive_cup));
            crystalDifferenceTextView.setText(String.format("+%d", Manager.getGameDefaults().getLeagueUpReward()));
        } else {
            // Hidden so that a recycled row does not keep a crystal line from an earlier entry.
            crystalContainer.setVisibility(View.GONE);
        }
    }

    private void updateDate() {
        // The news date is a millisecond timestamp wrapped in a Date for the shared formatter.
        Date newsDate = new Date(news.getDate());
        dateText.setText(DATE_FORMAT.format(newsDate));
    }

    private int getMoving() {
        return news.getOldLeague() - news.getNewLeague();
    }
}
