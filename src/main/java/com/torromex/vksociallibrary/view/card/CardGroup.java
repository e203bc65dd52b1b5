/*
 * Shows one group on a card. The constructor sets a circular placeholder and the join label.
 * setGroupId fetches the group through VkRequestHelper and fills in the name, member count, button
 * label and photo. Its button either opens the group link for members or joins the group and then
 * reloads the card. VkRequestHelper.init must have run first, and setGroupsAdapter must be set
 * before any request fails, since error paths call the adapter.
 */
package com.torromex.vksociallibrary.view.card;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.torromex.vksociallibrary.Common;
import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.controller.adapter.GroupsAdapter;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.model.callback.CallbackVkResponse;
import com.torromex.vksociallibrary.model.entity.Group;
import com.torromex.vksociallibrary.model.helper.DownloadHelper;
import com.torromex.vksociallibrary.model.helper.VkRequestHelper;
import com.vk.sdk.api.VKError;

public class CardGroup extends CardWithPhoto {

    private static final String LOG_TAG = CardGroup.class.getSimpleName();

    private TextView nameGroup;
    private TextView countUsers;
    private TextView buttonJoin;

    /**
     * groupId changes as soon as a load starts, while group is set only by the matching response.
     * buttonClick ignores clicks while group is null.
     */
    private long groupId;
    private Group group;

    private GroupsAdapter groupsAdapter;

    public CardGroup(View view) {
        super(view);
        nameGroup = (TextView) view.findViewById(R.id.name_group);

        countUsers = (TextView) view.findViewById(R.id.count_users);

        buttonJoin = (TextView) view.findViewById(R.id.button_join);
        buttonJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClick();
            }
        });

        Bitmap bitmap = BitmapFactory.decodeResource(photo.getContext().getResources(), R.drawable.placeholder_circle);
        photo.setImageBitmap(Common.createCircleBitmap(bitmap));
        countUsers.setVisibility(View.GONE);
        buttonJoin.setText(R.string.join);
    }

    public void setGroupsAdapter(GroupsAdapter groupsAdapter) {
        this.groupsAdapter = groupsAdapter;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
        final long requestedId = groupId;

        VkRequestHelper.getInstance().getGroups(new Long[]{groupId}, new CallbackVkResponse<Group[]>() {
            @Override
            public void onComplete(Group[] group) {
                // Drops stale responses. For example, setGroupId(1) followed by setGroupId(2)
                // discards the reply for group 1 when it arrives.
                if (requestedId != CardGroup.this.groupId) {
                    return;
                }
                // Takes the first element, which belongs to the single id requested.
                CardGroup.this.group = group[0];
                nameGroup.setText(CardGroup.this.group.getName());
                countUsers.setText(photo.getContext().getString(R.string.coun_users, CardGroup.this.group.getCountUsers()));
                // A member count of zero hides the line.
                countUsers.setVisibility(CardGroup.this.group.getCountUsers() > 0 ? View.VISIBLE : View.GONE);
                if (CardGroup.this.group.isMember()) {
                    buttonJoin.setText(R.string.go_to);
                    // Membership is reported to the statistics manager on every load, not only
                    // after joining from this card.
                    VkSocialManager.getInstance().getVkStatisticManager().setBonusJoinInGroup(CardGroup.this.group.getId());
                } else {
                    buttonJoin.setText(R.string.join);
                }

                DownloadHelper.downloadCircleImageIntoView(CardGroup.this.group.getUrlPhoto(getPhotoImageViewHeightWidth()), photo);
            }

            @Override
            public void onError(VKError error) {
                Log.e(LOG_TAG, "Fail getGroup");
                groupsAdapter.processProblemInternet();
            }
        });
    }

    private void buttonClick() {
        if (group == null) {
            return;
        }

        if (group.isMember()) {
            // For group 42 this gives vk_link_club_base followed by "42".
            String groupLink = photo.getContext().getString(R.string.vk_link_club_base) +
                    Long.toString(group.getId());
            VkSocialManager.getInstance().sendFragmentEvent(FragmentEvents.OPEN_LINK.setObjects(
                    groupLink, false));

        } else {
            VkRequestHelper.getInstance().joinInGroup(groupId, new CallbackVkResponse<Integer>() {
                @Override
                public void onComplete(Integer result) {
                    VkSocialManager.getInstance().getVkStatisticManager().setBonusJoinInGroup(groupId);
                    // Reloads the card so that isMember and the button label reflect the join.
                    setGroupId(groupId);
                }

                @Override
                public void onError(VKError error) {
                    // API error codes 5 and 15 send JOIN_GROUP_WITHOUT_LOG_IN with the group id.
                    // Any other failure, including one with no apiError, is handled as a
                    // connection problem.
                    if (error != null && error.apiError != null
                            && (error.apiError.errorCode == 5 || error.apiError.errorCode == 15)) {
                        VkSocialManager.getInstance().sendFragmentEvent(
                                FragmentEvents.JOIN_GROUP_WITHOUT_LOG_IN.setObjects(groupId, false));
                    } else {
                        Log.e(LOG_TAG, "Fail joinInGroup");
                        groupsAdapter.processProblemInternet();
                    }
                }
            });

        }
    }
}
