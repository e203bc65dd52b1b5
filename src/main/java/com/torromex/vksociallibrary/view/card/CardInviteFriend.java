/*
 * Drives one row of an invite list that takes one of four forms: inviting a friend, sharing on the
 * wall, joining the game group, or showing an info text. An adapter binds the row by calling
 * setType first and then, for friend rows, setUser, because setType clears the bound user and
 * group. The single button goes through buttonClick to a VkRequestHelper request chosen by the
 * type. Its callbacks post success or failure notifications through VkSocialManager, record
 * rewards in the statistic manager and update the row. Coin amounts come from the shared base
 * input and are formatted with the two-scale decimal format cached at construction.
 */
package com.torromex.vksociallibrary.view.card;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.torromex.vksociallibrary.Common;
import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.controller.adapter.InviteAdapter;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.model.callback.CallbackVkResponse;
import com.torromex.vksociallibrary.model.entity.Group;
import com.torromex.vksociallibrary.model.entity.User;
import com.torromex.vksociallibrary.model.helper.DownloadHelper;
import com.torromex.vksociallibrary.model.helper.VkRequestHelper;
import com.vk.sdk.api.VKError;

import java.text.DecimalFormat;

/**
 * Relies on the inherited photo view and its size helper for every avatar and icon it shows.
 */
public class CardInviteFriend extends CardWithPhoto{
    private static final String LOG_TAG = CardInviteFriend.class.getSimpleName();

    private RelativeLayout cardLayout;
    private TextView button;
    private TextView name;
    private LinearLayout coinsLayout;
    private TextView countCoins;
    private TextView infoText;

    private ImageView imageMoney;

    /**
     * Taken once from VkSocialManager and reused for every coin amount this card shows.
     */
    private DecimalFormat format;

    private InviteAdapter inviteAdapter;

    /**
     * Adapter index of the row; buttonClick copies it when an invite starts, so the row that was
     * tapped is the one removed on success.
     */
    private int position;

    /**
     * Selects both the layout setType applied and the action buttonClick performs; it is null
     * until setType is first called.
     */
    private Type type;

    /**
     * Set only by setUser and cleared by setType; a USER click without it does nothing.
     */
    private User user;
    /**
     * Filled when the group request completes; a GROUP_GAME click before then returns early.
     */
    private Group group;


    /**
     * Looks up the child views once, sends every button tap to buttonClick, and sets the invite
     * text and background as defaults before any type is bound.
     */
    public CardInviteFriend(View itemView){
        super(itemView);
        button  = ((TextView) itemView.findViewById(R.id.button));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClick();
            }
        });
        name = ((TextView) itemView.findViewById(R.id.name));
        countCoins = ((TextView) itemView.findViewById(R.id.count_coins));
        coinsLayout = ((LinearLayout) itemView.findViewById(R.id.coins_layout));
        button.setText(R.string.invite);
        button.setBackgroundResource(R.drawable.vk_button_background);
        cardLayout = ((RelativeLayout) itemView.findViewById(R.id.card_layout));

        infoText = (TextView) itemView.findViewById(R.id.info);

        imageMoney = (ImageView) itemView.findViewById(R.id.image_money);

        format = VkSocialManager.getInstance().getDecimalFormatTwoScale();

        Common.setImageMoneyInImageView(imageMoney);
    }

    public void setInviteAdapter(InviteAdapter inviteAdapter){
        this.inviteAdapter = inviteAdapter;
    }
    public void setPosition(int position){
        this.position = position;
    }
    /**
     * Resets everything a reused row may carry from its previous binding: the user and group, a
     * button disabled by a pending invite, the coin and info views, and the photo. The
     * type-specific branch then fills in its own values.
     */
    public void setType(Type type){
        group = null;
        user = null;
        this.type = type;
        button.setEnabled(true);
        coinsLayout.setVisibility(View.GONE);

        infoText.setVisibility(View.GONE);

        // The placeholder is drawn as a circle first so a reused row does not show the previous
        // avatar; SHARE replaces it with its own icon, and GROUP_GAME replaces it with the group
        // photo once that loads.
        Bitmap iconFriend = BitmapFactory.decodeResource(photo.getContext().getResources(), R.drawable.placeholder);
        photo.setImageBitmap(Common.createCircleBitmap(iconFriend));

        switch (type){
            case USER:
                // The name is not set here; setUser, called after setType, fills it in along with
                // the avatar and reward.
                cardLayout.setBackgroundColor(photo.getContext().getResources().getColor(R.color.white));
                button.setText(photo.getContext().getString(R.string.invite));
                break;
            case SHARE:
                cardLayout.setBackgroundColor(photo.getContext().getResources().getColor(R.color.very_light_blue));
                name.setText(photo.getContext().getString(R.string.share_on_well));
                button.setText(photo.getContext().getString(R.string.share));


                // The wall-share reward is offered only while the statistic manager does not
                // report the share as done.
                this.coinsLayout.setVisibility(VkSocialManager.getInstance().getVkStatisticManager().isSharedOnWall() ? View.GONE : View.VISIBLE);

                photo.setImageResource(R.drawable.share);
                countCoins.setText(format.format(VkSocialManager.getInstance().getVkBaseInput().getMoneyForShareOnWall()));
                break;
            case GROUP_GAME:
                cardLayout.setBackgroundColor(photo.getContext().getResources().getColor(R.color.very_light_blue));
                button.setText(photo.getContext().getString(R.string.join));
                name.setText(photo.getContext().getString(R.string.new_friends_in_group_game));
                // Asynchronous: the button reads join until the callback learns whether the user
                // is already a member.
                loadGroupInfo();

                break;
            // INFO clears a name left from a reused row and reveals the info text; buttonClick has
            // no branch for it, so its button does nothing.
            case INFO:
                name.setText("");
                infoText.setVisibility(View.VISIBLE);
                break;
        }


    }

    /**
     * A null user is ignored, leaving the row as setType left it.
     */
    public void setUser(User user){
        if(user == null){
            return;
        }

        group = null;
        this.user = user;

        name.setText(String.format("%s %s", user.getFirstName(), user.getLastName()));

        // The coin badge is shown only when the invite reward is positive and the friend is not
        // yet recorded as invited. Otherwise it is made INVISIBLE rather than GONE, so the row
        // keeps its layout; for example, a reward of 0 hides it even for a new friend.
        double moneyForInvite = VkSocialManager.getInstance().getVkBaseInput().getMoneyForInviteFriend();
        boolean isInvited = !VkSocialManager.getInstance().getVkStatisticManager().isFriendInvited(user.getId());
        coinsLayout.setVisibility(moneyForInvite > 0 && isInvited ? View.VISIBLE : View.INVISIBLE);
        countCoins.setText(format.format(VkSocialManager.getInstance().getVkBaseInput().getMoneyForInviteFriend()));
        // The photo URL is requested at the size of the inherited photo view.
        DownloadHelper.downloadCircleImageIntoView(user.getUrlPhoto(getPhotoImageViewHeightWidth()), photo);
    }

    public Type getType(){
        return type;
    }

    private void loadGroupInfo(){
        // Requests only the configured game group id, so the callback reads the single entry at
        // index 0.
        VkRequestHelper.getInstance().getGroups(new Long[]{VkSocialManager.getInstance().getVkBaseInput().getIdGameGroup()} , new CallbackVkResponse<Group[]>() {
            @Override
            public void onComplete(Group[] result) {
                // The card may have been bound to another row while the request was pending.
                if(type != Type.GROUP_GAME){
                    return;
                }
                group = result[0];

                // A membership found on the server is recorded as the join bonus and the reward is
                // hidden. For a non-member, the coins stay visible unless the statistic manager
                // already has that group marked as joined.
                if(group.isMember()){
                    VkSocialManager.getInstance().getVkStatisticManager().setBonusJoinInGroup(group.getId());
                    button.setText(photo.getContext().getString(R.string.go_to));
                    coinsLayout.setVisibility(View.GONE);
                }else{
                    button.setText(photo.getContext().getString(R.string.join));
                    coinsLayout.setVisibility(VkSocialManager.getInstance().getVkStatisticManager().isJoinedGroup(group.getId()) ? View.GONE : View.VISIBLE);
                }

                countCoins.setText(format.format(VkSocialManager.getInstance().getVkBaseInput().getMoneyForJoinInGameGroup()));
                DownloadHelper.downloadCircleImageIntoView(group.getUrlPhoto(getPhotoImageViewHeightWidth()), photo);
            }

            @Override
            public void onError(VKError error) {
                Log.e(LOG_TAG, "Fail load group game");
                // Handling of the connection problem is left to the adapter that owns the list.
                inviteAdapter.processProblemInternet();
            }
        });
    }



    private void buttonClick(){

        switch (type){
            case USER:
                if(user == null){
                    return;
                }

                // Disabled while the request runs so repeated taps cannot send duplicate invites.
                // It is enabled again on error, and by setType when the row is bound again.
                button.setEnabled(false);

                final User invitedUser = user;
                final int invitedPosition = position;

                // The invite targets the id of the user bound at click time.
                VkRequestHelper.getInstance().inviteFriend(user.getId(), new CallbackVkResponse<Long>() {
                    @Override
                    public void onComplete(Long result) {
                        String messageSuccess = name.getContext().getString(R.string.invite_success);

                        VkSocialManager manager = VkSocialManager.getInstance();
                        manager.
                                sendFragmentEventPublish(
                                        FragmentEvents.
                                                SHOW_NOTIFICATION.
                                                setObjects(Pair.create(true, messageSuccess), false));

                        // The friend and row captured at click time are used, since the card may
                        // have been bound to another row while the request was pending.
                        if(invitedUser != null){
                            manager.getVkStatisticManager().setFriendInvited(invitedUser.getId());
                        }


                        // Removal is skipped when no adapter has been set or the captured index is
                        // negative.
                        if(invitedPosition >= 0 && inviteAdapter != null){
                            inviteAdapter.removeCardByIndex(invitedPosition);
                        }
                    }

                    @Override
                    public void onError(VKError error) {
                        // This reads the user field rather than the captured friend, so the logged
                        // id belongs to whichever user the row holds when the error arrives.
                        String message = user != null ? "fail invite friend " +  " id " + user.getId() : "fail invite friend ";
                        message += " " + error.toString();

                        Log.e(LOG_TAG, message);

                        String failMessage = name.getContext().getString(R.string.invite_fail);

                        VkSocialManager.getInstance().
                                sendFragmentEventPublish(
                                        FragmentEvents.
                                                SHOW_NOTIFICATION.
                                                setObjects(Pair.create(false, failMessage), false));

                        button.setEnabled(true);
                    }
                });
                break;
            case SHARE: {

                // The message, photo URL and link all come from the shared base input.
                String message = VkSocialManager.getInstance().getVkBaseInput().getMessageShareOnWall();
                String urlPhoto = VkSocialManager.getInstance().getVkBaseInput().getShareLinkPhoto();
                String link =  VkSocialManager.getInstance().getVkBaseInput().getShareLink();

                VkRequestHelper.getInstance().shareOnWall(message, urlPhoto, link, new CallbackVkResponse<Long>() {
                    @Override
                    public void onComplete(Long result) {
                        Log.d(LOG_TAG, "Share on well is success");

                        String messageSuccess = name.getContext().getString(R.string.share_success);

                        VkSocialManager.getInstance().
                                sendFragmentEventPublish(
                                        FragmentEvents.
                                                SHOW_NOTIFICATION.
                                                setObjects(Pair.create(true, messageSuccess), false));

                        // Records the share reward, then rebinds the row as SHARE so the coin
                        // badge visibility is recomputed after the reward is recorded.
                        VkSocialManager.getInstance().getVkStatisticManager().setBonusForShareOnWall();
                        setType(Type.SHARE);

                    }

                    @Override
                    public void onError(VKError error) {
                        Log.e(LOG_TAG, "Share on well is fail");


                        // A failure only notifies; the row keeps its current state, so the user
                        // can tap again.
                        String failMessage = name.getContext().getString(R.string.share_fail);

                        VkSocialManager.getInstance().
                                sendFragmentEventPublish(
                                        FragmentEvents.
                                                SHOW_NOTIFICATION.
                                                setObjects(Pair.create(false, failMessage), false));
                    }
                });
                break;
            }
            case GROUP_GAME: {


                if(group == null){
                    return;
                }

                // Members get a link instead of a request: the club base string from resources
                // with the group id appended. For id 42, the link is that base followed by "42".
                if(group.isMember()){
                    String link = photo.getContext().getString(R.string.vk_link_club_base) + Long.toString(group.getId());
                    VkSocialManager.getInstance().sendFragmentEvent(FragmentEvents.OPEN_LINK.setObjects(link, false));
                }else{
                    VkRequestHelper.getInstance().joinInGroup(group.getId(), new CallbackVkResponse<Integer>() {
                        @Override
                        public void onComplete(Integer result) {
                            Log.d(LOG_TAG, "Вступили в группу в группу");

                            // Updates the row at once instead of waiting for the reload further
                            // down.
                            coinsLayout.setVisibility(View.GONE);

                            button.setText(photo.getContext().getString(R.string.go_to));

                            String message = photo.getContext().getString(R.string.join_in_group_success);

                            VkSocialManager.getInstance().
                                    sendFragmentEventPublish(
                                            FragmentEvents.
                                                    SHOW_NOTIFICATION.
                                                    setObjects(Pair.create(true, message), false));

                            // The bonus is keyed by the configured game group id rather than by
                            // the loaded group's id.
                            VkSocialManager.getInstance().getVkStatisticManager().setBonusJoinInGroup(VkSocialManager.getInstance().getVkBaseInput().getIdGameGroup());
                            // Published so other lists holding groups can refresh as well.
                            VkSocialManager.getInstance().sendFragmentEventPublish(FragmentEvents.RELOAD_GROUPS.
                                    setObjects(null, false));

                            // Reloads the group so the card picks up the new membership.
                            loadGroupInfo();
                        }

                        @Override
                        public void onError(VKError error) {
                            Log.e(LOG_TAG, "Не удалось вступить в группу");

                            String message = photo.getContext().getString(R.string.join_in_group_fail);

                            VkSocialManager.getInstance().
                                    sendFragmentEventPublish(
                                            FragmentEvents.
                                                    SHOW_NOTIFICATION.
                                                    setObjects(Pair.create(false, message), false));

                        }
                    });
                }
                break;
            }
        }

    }





    /**
     * The four row kinds setType can apply; INFO has no click action.
     */
    public enum Type{
        USER,
        SHARE,
        GROUP_GAME,
        INFO
    }


}
