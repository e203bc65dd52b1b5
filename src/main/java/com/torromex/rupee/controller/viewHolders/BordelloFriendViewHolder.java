/*
 * Shows one ranked friend row: the nickname, a people-per-second price, a background color and
 * action icons that set the current user apart from others, and a place badge. setFriend applies
 * its three values in order. The player refresh runs only when a different Friend object is
 * passed, while the user flag and place are reapplied on every call. Row taps go to an optional
 * Listener along with this holder, and the listener can read the bound data back through
 * getPlayer, isUser and getPlace.
 */
package com.torromex.rupee.controller.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.model.social.Friend;
import com.torromex.rupee.view.misc.PriceView;

public class BordelloFriendViewHolder extends RecyclerView.ViewHolder {

    private Friend player;
    private boolean user;
    private int place;

    private ImageView avatarView;
    private ImageView placeBackgroundView;
    private TextView placeTextView;
    private View toUserCityView;
    private View configUserView;
    private TextView nicknameTextView;
    private PriceView priceView;

    private BordelloFriendViewHolder.Listener listener;
    /**
     * Field initialisers run before the constructor body, so this listener already exists when the
     * constructor registers it. With no Listener set, taps do nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onStatsViewHolderClick(BordelloFriendViewHolder.this);
            }
        }
    };

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Friend getPlayer() {
        return player;
    }

    public boolean isUser() {
        return user;
    }

    public int getPlace() {
        return place;
    }

    public BordelloFriendViewHolder(@NonNull View itemView) {
        super(itemView);

        itemView.setOnClickListener(onClickListener);

        avatarView = (ImageView)itemView.findViewById(R.id.bordello_friend_item_avatar);

        placeBackgroundView = (ImageView)itemView.findViewById(R.id.bordello_friend_place_bg_image);
        placeTextView = (TextView)itemView.findViewById(R.id.bordello_friend_place_text);
        nicknameTextView = (TextView)itemView.findViewById(R.id.bordello_friend_item_name);
        priceView = (PriceView)itemView.findViewById(R.id.bordello_friend_item_price_view);

        toUserCityView = itemView.findViewById(R.id.bordello_friend_item_go_to_user_ico);
        configUserView = itemView.findViewById(R.id.bordello_friend_item_config_user_ico);
    }

    /**
     * The check compares references, so passing the same Friend object again skips the nickname
     * and price refresh. The user flag and place are always updated.
     */
    public void setFriend(Friend player, boolean user, int place) {

        if (this.player != player) {
            this.player = player;
            updatePlayer();
        }

        this.user = user;
        updateUser();

        this.place = place;
        updatePlace();
    }

    private void updatePlayer() {
        String nickname = "";
        // A missing player or nick writes an empty name rather than leaving the previous row's
        // text, which matters because holders are recycled.
        if (player != null && player.getNick() != null) {
            nickname = player.getNick();
        }
        nicknameTextView.setText(nickname);

        // Common.parsePeople converts the friend's city rate into the structure that the PriceView
        // renders.
        Common.PeopleStructure peopleStructure = Common.parsePeople(player.getCity().getPeoplePerSecond(), false);
        priceView.setPeopleStructure(peopleStructure);
    }

    private void updateUser() {
        int backgroundColor;
        if (user) {
            backgroundColor = itemView.getContext().getResources().getColor(R.color.tournament_stats_item_player_bg);
        } else {
            backgroundColor = itemView.getContext().getResources().getColor(R.color.tournament_stats_item_enemy_bg);
        }

        itemView.setBackgroundColor(backgroundColor);

        // The two icons swap. The user's own row hides the go-to-city icon and shows the config
        // icon, and other rows do the reverse. INVISIBLE keeps the space each icon takes, so every
        // row has the same layout.
        toUserCityView.setVisibility(user ? View.INVISIBLE : View.VISIBLE);
        configUserView.setVisibility(user ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * place is zero-based. Places 0, 1 and 2 get their own badge drawables and any other value
     * gets the generic one. The text color check below is only an upper bound, so a negative place
     * also gets the champions color.
     */
    private void updatePlace() {
        int placeResId;
        switch (place) {
            case 0:
                placeResId = R.drawable.place_1_bg;
                break;
            case 1:
                placeResId = R.drawable.place_2_bg;
                break;
            case 2:
                placeResId = R.drawable.place_3_bg;
                break;
            default:
                placeResId = R.drawable.place_bg;
                break;
        }

        // The top three places use the champions text color
        int placeTextColor;
        if (place <= 2) {
            placeTextColor = itemView.getContext().getResources().getColor(R.color.text_tournament_stats_place_champs);
        } else {
            placeTextColor = itemView.getContext().getResources().getColor(R.color.text_tournament_stats_place_non_champs);
        }

        placeBackgroundView.setImageResource(placeResId);
        placeTextView.setTextColor(placeTextColor);
        // The string receives the one-based place, so place 0 displays as 1 and place 3 displays
        // as 4 on the plain badge.
        placeTextView.setText(itemView.getResources().getString(R.string.stats_tournament_place, place + 1));
    }

    /**
     * Implemented by the owner to react to row taps. The holder is passed so the receiver can read
     * its player, user flag and place.
     */
    public interface Listener {
        void onStatsViewHolderClick(BordelloFriendViewHolder holder);
    }
}
