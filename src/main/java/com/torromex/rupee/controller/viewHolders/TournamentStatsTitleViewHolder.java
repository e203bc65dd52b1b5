/*
 * Header row of a tournament stats list: it shows the player's league and position, a crystal
 * reward panel for the league, a gold reward panel for the place, and a countdown to the next
 * daily league reset. The constructor sends clicks from all four buttons to one listener and then
 * calls prepare. prepare works out the next reset instant from the game defaults' GMT "HH:MM" time
 * and subscribes to the "ui_second_tick" broadcast, so updateLeagueTimeLeft runs every tick.
 * setLeague redraws everything. deactivate has to be called to drop the broadcast subscription.
 */
package com.torromex.rupee.controller.viewHolders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.People;
import com.torromex.rupee.view.misc.PriceView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TournamentStatsTitleViewHolder extends RecyclerView.ViewHolder{
    /**
     * Below this many minutes, the clock text is replaced by a "< 5" label with the plural word
     * for minutes.
     */
    private static final int LESS_THEN_MINUTES = 5;

    private View leagueTakeHelpButton;
    private View leaguePlaceTakeHelpButton;

    private TextView leagueLabelTextView;

    private Button leagueTakeButton;
    private TextView leagueTakeGiftTextView;
    private TextView leagueTakeGiftDisabledText;

    private Button leaguePlaceTakeButton;
    private PriceView leaguePlaceTakeGiftPriceView;
    private TextView leaguePlaceTakeGiftDisabledText;

    private TournamentStatsTitleViewHolderListener listener;

    public TournamentStatsTitleViewHolderListener getListener() {
        return listener;
    }

    public void setListener(TournamentStatsTitleViewHolderListener listener) {
        this.listener = listener;
    }

    // container for help button, place of crystals and gold
    private View leagueTakeContainer;
    private View placeTakeContainer;

    /**
     * The next league reset instant. It is built in prepare and moved forward one day, in prepare
     * or in updateLeagueTimeLeft, once it has passed.
     */
    private Calendar updateCalendar;

    /**
     * Zero means the league is unknown, and update then shows the undefined-league label.
     */
    private int league;

    public interface TournamentStatsTitleViewHolderListener{
        void onLeagueHelpTakeRequest();
        void onPlaceHelpTakeRequest();
    }

    public TournamentStatsTitleViewHolder(View itemView) {
        super(itemView);
        leagueTakeContainer = itemView.findViewById(R.id.tournament_stats_bonus_league_take_container);
        placeTakeContainer = itemView.findViewById(R.id.tournament_stats_bonus_place_take_container);

        leagueLabelTextView = (TextView) itemView.findViewById(R.id.tournament_stats_bonus_league_place_label_text_view);

        leagueTakeHelpButton = itemView.findViewById(R.id.tournament_stats_bonus_league_take_help_button);
        leagueTakeButton = (Button) itemView.findViewById(R.id.layout_tournament_stats_bonus_take_league_button);
        leagueTakeGiftTextView = (TextView) itemView.findViewById(R.id.layout_tournament_stats_bonus_take_league_gift_text);
        leagueTakeGiftDisabledText = (TextView) itemView.findViewById(R.id.layout_tournament_stats_bonus_take_league_gift_disabled_text);

        leaguePlaceTakeHelpButton = itemView.findViewById(R.id.tournament_stats_bonus_place_take_help_button);
        leaguePlaceTakeButton = (Button) itemView.findViewById(R.id.layout_tournament_stats_bonus_take_place_button);
        leaguePlaceTakeGiftPriceView = (PriceView) itemView.findViewById(R.id.layout_tournament_stats_bonus_take_place_gift_price);
        leaguePlaceTakeGiftDisabledText = (TextView) itemView.findViewById(R.id.layout_tournament_stats_bonus_take_place_gift_disabled_text);

        leagueTakeHelpButton.setOnClickListener(onClickListener);
        leaguePlaceTakeHelpButton.setOnClickListener(onClickListener);

        leagueTakeButton.setOnClickListener(onClickListener);
        leaguePlaceTakeButton.setOnClickListener(onClickListener);

        prepare();
    }

    /**
     * The reset time is split on ':' into hour and minute. For example, "03:30" gives hours 3 and
     * minutes 30. Input that has no colon, or that isn't numeric, throws here.
     */
    private void prepare(){
        String leagueResetTimeString = Manager.getGameDefaults().getLeagueUpdateTime();
        String[] splittedTime = leagueResetTimeString.split(":");
        int hours = Integer.parseInt(splittedTime[0]), minutes = Integer.parseInt(splittedTime[1]);

        TimeZone timeZone = TimeZone.getTimeZone("GMT");

        Calendar currentCalendar = new GregorianCalendar();

        // The current instant moved into GMT, with the time of day replaced by the reset time.
        // This gives today's reset in GMT.
        Calendar updateTime = new GregorianCalendar();
        updateTime.setTimeZone(timeZone);
        updateTime.set(Calendar.HOUR_OF_DAY, hours);
        updateTime.set(Calendar.MINUTE, minutes);
        updateTime.set(Calendar.SECOND, 0);
        updateTime.set(Calendar.MILLISECOND, 0);

        updateCalendar = updateTime;

        // If today's reset has already passed, the target moves to tomorrow. For example, with a
        // reset at 03:00 and the time now 05:00 GMT, the countdown starts at 22:00:00.
        if(updateCalendar.getTimeInMillis() - currentCalendar.getTimeInMillis() < 0){
            updateCalendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        // This subscription stays active until deactivate is called.
        Common.subscribeToIntent("ui_second_tick", broadcastReceiver);

        leagueTakeGiftDisabledText.setText(R.string.stats_tournament_reward_stars_low_league);
        // The minimum gold league is formatted into the text shown when the gold panel is hidden.
        leaguePlaceTakeGiftDisabledText.setText(itemView.getResources().getString(R.string.stats_tournament_reward_gold_low_league, Manager.getGameDefaults().getGoldRewardMinimumLeague()));
    }

    public void setLeague(int league){
        this.league = league;
        update();
    }

    private void update(){
        if(league != 0){
            // The title receives the league number and the player's position from the meta state.
            leagueLabelTextView.setText(itemView.getResources().getString(R.string.stats_tournament_title, league, Manager.getMetaState().getPlayerPosition()));
        } else {
            leagueLabelTextView.setText(R.string.stats_tournament_undefined_league);
        }

        updateGoldReward();
        updateCrystalsReward();
        updateLeagueTimeLeft();
    }

    /**
     * The gold panel shows only when the meta-state league number is below the minimum, not the
     * league field. For example, with a minimum of 5, league 3 shows the panel and league 5 shows
     * the disabled text.
     */
    private void updateGoldReward(){
        int playerLeague = Manager.getMetaState().getPlayerLeague();

        int goldRewardMinimumLeague = Manager.getGameDefaults().getGoldRewardMinimumLeague();
        if(playerLeague < goldRewardMinimumLeague) {
            leaguePlaceTakeGiftDisabledText.setVisibility(View.GONE);

            placeTakeContainer.setVisibility(View.VISIBLE);

            People gold = Manager.getMetaState().getLeagueGoldReward();

            // A null or non-positive gold reward leaves the price view as it was.
            if(gold != null && gold.getValue() > 0) {
                leaguePlaceTakeGiftPriceView.setPeopleStructure(Common.parsePeople(gold, false));
            }

            leaguePlaceTakeButton.setEnabled(Manager.getMetaState().isCanTakeGoldReward());
        } else {
            leaguePlaceTakeGiftDisabledText.setVisibility(View.VISIBLE);
            placeTakeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A positive crystal count shows the panel with that number. Zero or a negative count shows
     * the disabled text instead.
     */
    private void updateCrystalsReward(){
        int leagueCrystalsReward = Manager.getMetaState().getLeagueCrystalsReward();

        if (leagueCrystalsReward > 0) {
            leagueTakeGiftDisabledText.setVisibility(View.GONE);

            leagueTakeContainer.setVisibility(View.VISIBLE);
            leagueTakeGiftTextView.setText(Integer.toString(leagueCrystalsReward));

            leagueTakeButton.setEnabled(Manager.getMetaState().isCanTakeCrystalReward());
        } else {
            leagueTakeGiftDisabledText.setVisibility(View.VISIBLE);

            leagueTakeContainer.setVisibility(View.GONE);
        }
    }

    private void updateLeagueTimeLeft(){
        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        Calendar currentCalendar = new GregorianCalendar(timeZone);
        int currentDayOfYear = currentCalendar.get(Calendar.DAY_OF_YEAR);
        int updateDayOfYear = updateCalendar.get(Calendar.DAY_OF_YEAR);

        //updateCalendar may contain outdated date
        //so we should check it and make it right
        if(currentDayOfYear == updateDayOfYear){
            //if time to league update already occurred
            if((updateCalendar.getTimeInMillis() - currentCalendar.getTimeInMillis()) < 0){
                //its next time
                updateCalendar.add(Calendar.DAY_OF_YEAR, 1);
            }
        }

        // The millisecond difference is cast to int before the division by 1000. For example,
        // 3,723,000 ms becomes 3723 s, which the lines below format as 01:02:03.
        int timeLeft = (int) (updateCalendar.getTimeInMillis() - currentCalendar.getTimeInMillis())/1000;

        // When the reset still lies in the past on a different day than now, the same-day roll
        // above doesn't fire and nothing is written.
        if(timeLeft < 0){
            return;
        }
        int hours = timeLeft/60/60;
        int minutes = timeLeft%3600/60;
        int seconds = timeLeft%60;

        String text = String.format("%02d:%02d:%02d", hours, minutes, seconds);

        // For example, 0:04:59 is shown as the "< 5" label, while 0:05:00 still shows the clock.
        if(hours < 1 && minutes < LESS_THEN_MINUTES){
            text = String.format("< %d %s", LESS_THEN_MINUTES, itemView.getResources().getQuantityString(R.plurals.counted_minutes, LESS_THEN_MINUTES));
        }

        // The countdown is written only on take buttons that are disabled. Enabled buttons keep
        // their own label.
        if(!leaguePlaceTakeButton.isEnabled()){
            leaguePlaceTakeButton.setText(text);
        }

        if(!leagueTakeButton.isEnabled()){
            leagueTakeButton.setText(text);
        }
    }

    /**
     * Bound to "ui_second_tick" in prepare, so the countdown refreshes once per broadcast.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {//create the broadcast receiver to update every second
        @Override
        public void onReceive(Context context, Intent intent) {
            updateLeagueTimeLeft();
        }
    };

    /**
     * Takes the gold reward and disables the button, so the countdown appears at once rather than
     * on the next tick. It then broadcasts "news_count_changed".
     */
    private void collectPlaceReward(){
        Manager.getMetaManager().takeLeagueGoldReward();

        leaguePlaceTakeButton.setEnabled(false);

        updateLeagueTimeLeft();

        Common.sendIntent("news_count_changed");
    }

    /**
     * The crystal counterpart of collectPlaceReward: it takes the reward, disables the button,
     * shows the countdown and broadcasts the same news intent.
     */
    private void collectLeagueReward(){
        Manager.getMetaManager().takeLeagueCrystalsReward();

        leagueTakeButton.setEnabled(false);

        updateLeagueTimeLeft();

        Common.sendIntent("news_count_changed");
    }

    /**
     * Call this when the holder is discarded. Otherwise the receiver keeps updating this holder's
     * views on every tick.
     */
    public void deactivate(){
        Common.unsubcribeFromIntent(broadcastReceiver);
    }

    // ================================ ON_CLICK_LISTENER ==============================

    private View.OnClickListener onClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // The take buttons are handled here directly. Help buttons are forwarded only when a
            // listener has been set.
            if(v == leagueTakeButton){
                collectLeagueReward();
            } else if(v == leaguePlaceTakeButton){
                collectPlaceReward();
            } else if(listener != null) {
                if (v == leagueTakeHelpButton) {
                    listener.onLeagueHelpTakeRequest();
                } else if (v == leaguePlaceTakeHelpButton) {
                    listener.onPlaceHelpTakeRequest();
                }
            }
        }
    };
}
