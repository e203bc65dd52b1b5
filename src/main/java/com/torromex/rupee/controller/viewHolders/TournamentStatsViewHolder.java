/*
 * One row of the tournament stats list: a place badge, a nickname and a cup count for one player,
 * with a different background and icon when the row belongs to the current user. setFriend is the
 * single way to bind data. It rebinds the nickname and cups only when a different player object
 * arrives, but it always refreshes the user styling and the place. Clicks on the whole row go to
 * the listener, which can read the player, the user flag and the place back through the getters.
 */
package com.torromex.rupee.controller.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torromex.rupee.R;
import com.torromex.rupee.model.social.Friend;

public class TournamentStatsViewHolder extends RecyclerView.ViewHolder {
    private ImageView avatarView;

    private ImageView placeBackgroundView;
    private TextView placeTextView;

    private TextView nicknameTextView;
    private TextView cupsTextView;
    private View toUserCityView;
    private View configUserView;

    private Listener listener;

    /**
     * Zero-based rank. Values 0 to 2 get podium graphics and the champion text color.
     */
    private int place;
    private Friend player;
    private boolean user;

    public interface Listener {
        void onStatsViewHolderClick(TournamentStatsViewHolder holder);
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Friend getPlayer(){
        return player;
    }

    public boolean isUser(){
        return user;
    }

    public int getPlace(){
        return place;
    }

    public TournamentStatsViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(onClickListener);

        this.avatarView = (ImageView)itemView.findViewById(R.id.tournament_stats_item_avatar);

        this.placeBackgroundView = (ImageView)itemView.findViewById(R.id.tournament_stats_place_bg_image);
        this.placeTextView = (TextView)itemView.findViewById(R.id.tournament_stats_place_text);

        this.nicknameTextView = (TextView)itemView.findViewById(R.id.tournament_stats_item_name);
        this.cupsTextView = (TextView)itemView.findViewById(R.id.tournament_stats_item_cups_count_text);
        this.toUserCityView = itemView.findViewById(R.id.tournament_stats_item_go_to_user_ico);
        this.configUserView = itemView.findViewById(R.id.tournament_stats_item_config_user_ico);
    }

    /**
     * The player check compares references. If the same instance arrives with a changed nick or
     * score, the nickname and cups are not redrawn.
     */
    public void setFriend(Friend player, boolean user, int place) {
        if(this.player != player) {
            this.player = player;
            updatePlayer();
        }

        this.user = user;
        updateUser();

        this.place = place;
        updatePlace();
    }

    /**
     * A null player shows an empty nickname and "0" cups. A null nick shows an empty name but
     * keeps the score.
     */
    private void updatePlayer(){
        String nickname = "";
        String cups = "0";

        if(player != null) {
            if(player.getNick() != null) {
                nickname = player.getNick();
            }

            cups = Integer.toString(player.getScore());
        }

        nicknameTextView.setText(nickname);
        cupsTextView.setText(cups);
    }

    private void updateUser(){
        if(user){
            itemView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.tournament_stats_item_player_bg));
        } else {
            itemView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.tournament_stats_item_enemy_bg));
        }

        // The user's own row shows the config icon, and other rows show the go-to-city icon.
        // INVISIBLE keeps each icon's space in the layout.
        toUserCityView.setVisibility(user?View.INVISIBLE:View.VISIBLE);
        configUserView.setVisibility(user?View.VISIBLE:View.INVISIBLE);
    }

    private void updatePlace(){
        // Places 0, 1 and 2 map to the first, second and third place backgrounds. Every other
        // place uses the generic background.
        switch (place){
            case 0:
                placeBackgroundView.setImageResource(R.drawable.place_1_bg);
                break;
            case 1:
                placeBackgroundView.setImageResource(R.drawable.place_2_bg);
                break;
            case 2:
                placeBackgroundView.setImageResource(R.drawable.place_3_bg);
                break;
            default:
                placeBackgroundView.setImageResource(R.drawable.place_bg);
                break;
        }

        int color;

        if(place <= 2){
            color = itemView.getContext().getResources().getColor(R.color.text_tournament_stats_place_champs);
        } else {
            color = itemView.getContext().getResources().getColor(R.color.text_tournament_stats_place_non_champs);
        }

        placeTextView.setTextColor(color);


        // The displayed place is one-based, so place 0 is shown as 1.
        String placeText = itemView.getResources().getString(R.string.stats_tournament_place, place+1);
        placeTextView.setText(placeText);
    }

    // ================================ ON_CLICK_LISTENER ==============================

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are ignored until a listener is set.
            if(listener != null){
                listener.onStatsViewHolderClick(TournamentStatsViewHolder.this);
            }
        }
    };
}
