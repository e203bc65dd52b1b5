/*
 * Drives one settings row in one of two modes chosen by setIdGroup: a null id makes it a log-out
 * row showing the current user, and a group id makes it a join or open-group row for that group.
 * setIdGroup resets the button and coins and starts an asynchronous load, whose callback fills in
 * the name, photo and button state. buttonClick then publishes a log-out event, opens the group
 * link for members, or sends a join request. A successful join records the bonus and calls
 * setIdGroup again to reload the row.
 */
package com.torromex.vksociallibrary.view.card;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.torromex.vksociallibrary.Common;
import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.controller.adapter.SettingsAdapter;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.model.callback.CallbackVkResponse;
import com.torromex.vksociallibrary.model.entity.Group;
import com.torromex.vksociallibrary.model.entity.User;
import com.torromex.vksociallibrary.model.helper.DownloadHelper;
import com.torromex.vksociallibrary.model.helper.VkRequestHelper;
import com.vk.sdk.api.VKError;

import java.text.DecimalFormat;

public class CardSettings  extends CardWithPhoto{
    private static final String LOG_TAG = CardSettings.class.getSimpleName();

    private TextView button;
    private TextView name;

    private LinearLayout coinsLayout;
    private TextView coins;

    private ImageView imageMoney;

    private SettingsAdapter settingsAdapter;

    private int position;

    /**
     * Null until the group request completes; clicks made before then do nothing.
     */
    private Group group;
    /**
     * Null selects the log-out mode; otherwise this is the id of the group the row shows.
     */
    private Long groupId;

    public CardSettings(View itemView) {
        super(itemView);
        button = (TextView) itemView.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClick();
            }
        });
        name = (TextView) itemView.findViewById(R.id.name);
        coins  = (TextView)itemView.findViewById(R.id.count_coins);
        coinsLayout = (LinearLayout)itemView.findViewById(R.id.coins_layout);

        imageMoney = (ImageView) itemView.findViewById(R.id.image_money);

        // A circular placeholder fills the photo until the user or group image downloads.
        Bitmap bitmap = BitmapFactory.decodeResource(photo.getContext().getResources(), R.drawable.placeholder_circle);
        photo.setImageBitmap(Common.createCircleBitmap(bitmap));

        Common.setImageMoneyInImageView(imageMoney);
    }

    /**
     * The mode is read from groupId, not from group, so a log-out row works even before any load
     * has finished.
     */
    void buttonClick(){
        //Выйти
        if(groupId == null){
            VkSocialManager.getInstance().sendFragmentEvent(FragmentEvents.LOG_OUT.setObjects(null, false));
        //Игровая группа
        }else{
            if(group == null){
                return;
            }

            if(group.isMember()){
                String link = photo.getContext().getString(R.string.vk_link_club_base) + Long.toString(group.getId());
                VkSocialManager.getInstance().sendFragmentEvent(FragmentEvents.OPEN_LINK.setObjects(link, false));
            }else{
                // The id is copied before the request so the bonus is recorded for the group that
                // was actually joined.
                final long joinedId = group.getId();
                VkRequestHelper.getInstance().joinInGroup(joinedId, new CallbackVkResponse<Integer>() {
                    @Override
                    public void onComplete(Integer result) {
                        Log.d(LOG_TAG, "Вступили в группу");

                        String message = photo.getContext().getString(R.string.join_in_group_success);
                        VkSocialManager.getInstance().sendFragmentEventPublish(FragmentEvents.SHOW_NOTIFICATION.setObjects(Pair.create(true, message), false));
                        VkSocialManager.getInstance().getVkStatisticManager().setBonusJoinInGroup(joinedId);

                        VkSocialManager.getInstance().sendFragmentEventPublish(FragmentEvents.RELOAD_GROUPS.
                                setObjects(null, false));

                        // Running setIdGroup again with the current id resets the row and reloads
                        // the group, so the button and coins reflect the new membership state.
                        setIdGroup(groupId);
                    }

                    @Override
                    public void onError(VKError error) {
                        Log.e(LOG_TAG, "Не удалось вступить в группу");

                        String message = photo.getContext().getString(R.string.join_in_group_fail);
                        VkSocialManager.getInstance().sendFragmentEventPublish(FragmentEvents.SHOW_NOTIFICATION.setObjects(Pair.create(false, message), false));
                    }
                });
            }
        }
    }

    public void setSettingsAdapter(SettingsAdapter settingsAdapter){
        this.settingsAdapter = settingsAdapter;
    }

    public void setPosition(int position){
        this.position = position;
    }

    /**
     * Coins are made INVISIBLE and group is cleared before the load, so a reused row neither shows
     * an old reward nor acts on an old group; the red background and log-out text mark the null-id
     * mode.
     */
    public void setIdGroup(Long id){
        coinsLayout.setVisibility(View.INVISIBLE);

        button.setBackgroundResource(id == null ? R.drawable.vk_red_button_background : R.drawable.vk_button_background);
        button.setText(id == null ? R.string.log_out : R.string.join);
        groupId = id;
        group = null;
        if(id == null){
            loadCurrentUser();
        }else{
            loadGroupInfo();
        }
    }

    private void loadCurrentUser(){
        VkRequestHelper.getInstance().getCurrentUser(new CallbackVkResponse<User>() {
            @Override
            public void onComplete(User result) {
                // The name is the first and last name joined by one space.
                name.setText(result.getFirstName() + " " + result.getLastName());
                DownloadHelper.downloadCircleImageIntoView(result.getUrlPhoto(getPhotoImageViewHeightWidth()), photo);
            }

            @Override
            public void onError(VKError error) {
                Log.e(LOG_TAG, "Fail load info about current user");
                settingsAdapter.processProblemInternet();
            }
        });
    }

    private void loadGroupInfo(){
        VkRequestHelper.getInstance().getGroups(new Long[]{groupId}, new CallbackVkResponse<Group[]>() {
            @Override
            public void onComplete(Group[] result) {
                group = result[0];
                name.setText(group.getName());
                // A membership found on the server switches the button to go to and is recorded as
                // the join bonus.
                if(group.isMember()){
                    button.setText(R.string.go_to);
                    VkSocialManager.getInstance().getVkStatisticManager().setBonusJoinInGroup(group.getId());
                }else{
                    button.setText(R.string.join);

                    // The reward is shown only for a group the statistic manager has not marked as
                    // joined; otherwise the layout stays INVISIBLE, as setIdGroup left it.
                    if(!VkSocialManager.getInstance().getVkStatisticManager().isJoinedGroup(group.getId())){
                        double moneyForJoinInGame = VkSocialManager.getInstance().getVkBaseInput().getMoneyForJoinInGameGroup();
                        DecimalFormat format = VkSocialManager.getInstance().getDecimalFormatTwoScale();
                        coins.setText(format.format(moneyForJoinInGame));
                        coinsLayout.setVisibility(View.VISIBLE);
                    }


                }

                DownloadHelper.downloadCircleImageIntoView(group.getUrlPhoto(getPhotoImageViewHeightWidth()), photo);
            }

            @Override
            public void onError(VKError error) {
                Log.e(LOG_TAG, "fail load info about group");
                // Handling of the network failure is delegated to the adapter.
                settingsAdapter.processProblemInternet();
            }
        });
    }
}
