/*
 * One row of a ranking list showing a player's nickname, sacrifice and amulet counts, and place.
 * setFriend binds the row: it redraws the nickname only when the Friend reference changes, and it
 * refreshes the user styling and the place on every call. The current user's row takes its counts
 * from the global sacrifice state instead of from the Friend. Taps on the row go to the optional
 * Listener.
 */
package com.torromex.rupee.controller.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torromex.rupee.R;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.social.Friend;

public class TitansTopViewHolder extends RecyclerView.ViewHolder {

    private Friend player;
    private boolean user;
    private int place;
    private Listener listener;

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps are ignored when no listener is set.
            if (listener != null)
                listener.onTitansTopItemClick(TitansTopViewHolder.this);
        }
    };

    public Friend getPlayer(){
        return player;
    }

    public boolean isUser() {
        return user;
    }

    public int getPlace() {
        return place;
    }

    private ImageView avatarView;
    private ImageView placeBackgroundView;
    private TextView nicknameTextView;
    private TextView placeTextView;

    private TextView sacrificeCountTextView;
    private TextView amuletsCountTextView;

    private View toUserCityView;
    private View configUserView;

    public TitansTopViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(onClickListener);
        avatarView = itemView.findViewById(R.id.tournament_stats_item_avatar);
        placeBackgroundView = itemView.findViewById(R.id.titan_top_item_place_bg);
        placeTextView = itemView.findViewById(R.id.titan_top_item_place_text);

        nicknameTextView = itemView.findViewById(R.id.titan_top_item_friend_name);

        sacrificeCountTextView = itemView.findViewById(R.id.titan_top_item_sacrifice_count);
        amuletsCountTextView = itemView.findViewById(R.id.titan_top_item_amulets_count);

        toUserCityView = itemView.findViewById(R.id.titan_top_item_go_to_user_ico);
        configUserView = itemView.findViewById(R.id.titan_top_item_config_user_ico);
    }

    public void setFriend(Friend friend, boolean user, int place){
        // This is a reference comparison, so binding the same object again leaves the nickname as
        // drawn, even if that object's nick has since changed.
        if (this.player != friend){
            this.player = friend;
            updatePlayer();
        }

        // The flag is stored before updateUser, because updateUser reads it through isUser.
        this.user = user;
        updateUser();

        this.place = place;
        updatePlace();
    }

    private void updatePlayer(){
        String nick = "";
        // A null player or a null nick shows an empty name.
        if (player != null && player.getNick() != null){
            nick = player.getNick();
        }

        nicknameTextView.setText(nick);
    }

    private void updateUser(){

        itemView.setBackgroundColor(user ?
                itemView.getContext().getResources().getColor(R.color.tournament_stats_item_player_bg) :
                itemView.getContext().getResources().getColor(R.color.tournament_stats_item_enemy_bg));

        // The two icons swap with INVISIBLE rather than GONE, so the row keeps the same layout for
        // the user's row and other players' rows.
        toUserCityView.setVisibility(user ? View.INVISIBLE : View.VISIBLE);
        configUserView.setVisibility(user ? View.VISIBLE : View.INVISIBLE);

        // The else branch reads counts from player, so a non-user row needs a non-null Friend.
        if(isUser()) {
            sacrificeCountTextView.setText(Integer.toString(Manager.getSacrificeState().getTotalSacrifices()));
            amuletsCountTextView.setText(Integer.toString(Manager.getSacrificeState().getAmuletsOverall()));
        } else {
            sacrificeCountTextView.setText(Integer.toString(player.getTotalSacrifices()));
            amuletsCountTextView.setText(Integer.toString(player.getAmuletsOverall()));
        }
    }

    private void updatePlace(){
        // place is zero-based: 0, 1 and 2 get the three podium backgrounds, and every other value
        // gets the plain one.
        switch (place){
            case 0:{
                placeBackgroundView.setImageResource(R.drawable.place_1_bg);
            }break;
            case 1:{
                placeBackgroundView.setImageResource(R.drawable.place_2_bg);
            }break;
            case 2:{
                placeBackgroundView.setImageResource(R.drawable.place_3_bg);
            }break;
            default:{
                placeBackgroundView.setImageResource(R.drawable.place_bg);
            }break;
        }

        // Any place up to 2, negatives included, uses the champion text colour.
        placeTextView.setTextColor(place <= 2 ?
                itemView.getContext().getResources().getColor(R.color.text_tournament_stats_place_champs) :
                itemView.getContext().getResources().getColor(R.color.text_tournament_stats_place_non_champs));

        // The text shows place plus one, so place 0 appears as 1 through the format string.
        placeTextView.setText(itemView.getResources().getString(R.string.stats_tournament_place, place + 1));
    }

    public interface Listener {
        void onTitansTopItemClick(TitansTopViewHolder viewHolder);
    }
}
