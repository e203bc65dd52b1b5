/*
 * Shows one user on a card with a photo, a name, an info line and an optional profile button,
 * using the photo view from CardWithPhoto. setType resets the card to a neutral look, and setUser
 * then fills in the name and starts the photo download. The profile button opens the user's
 * profile through the configured action and then closes the VK screen with an event. Call setType
 * before setUser on a reused card, because setUser only ever highlights and never restores.
 */
package com.torromex.vksociallibrary.view.card;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torromex.vksociallibrary.Common;
import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.common.Action;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.model.entity.User;
import com.torromex.vksociallibrary.model.helper.DownloadHelper;

public class CardFriendInApp extends CardWithPhoto implements View.OnClickListener {

    private static final String LOG_TAG = CardGroup.class.getSimpleName();

    private TextView name;
    private TextView button;
    private TextView textInfo;
    private LinearLayout cardLayout;

    private User user;

    public CardFriendInApp(View view) {
        super(view);
        button = (TextView) view.findViewById(R.id.button_profile);
        button.setOnClickListener(this);
        // Stays hidden until setType(Type.USER) shows it.
        button.setVisibility(View.GONE);

        name = (TextView) view.findViewById(R.id.name);

        textInfo = (TextView) view.findViewById(R.id.info);

        cardLayout = (LinearLayout) view.findViewById(R.id.card_layout);
    }

    /**
     * Undoes what setUser changes for the current user: the background, the button and the photo.
     * INFO shows the info text and hides the button, while USER does the reverse.
     */
    public void setType(Type type) {
        cardLayout.setBackgroundColor(photo.getContext().getResources().getColor(R.color.white));
        textInfo.setVisibility(type == Type.INFO ? View.VISIBLE : View.GONE);
        button.setVisibility(type != Type.USER ? View.GONE : View.VISIBLE);
        Bitmap bitmap = BitmapFactory.decodeResource(photo.getContext().getResources(), R.drawable.placeholder);
        photo.setImageBitmap(Common.createCircleBitmap(bitmap));
    }

    public void setUser(User user) {
        this.user = user;
        String addindName = "";
        // A match with the current user's id gets a light blue background, the i_am prefix and no
        // button. Nothing here resets these for other users.
        if (user.getId() == VkSocialManager.getInstance().getCurrentUser().getId()) {
            cardLayout.setBackgroundColor(photo.getContext().getResources().getColor(R.color.very_light_blue));
            addindName = photo.getContext().getString(R.string.i_am) + " ";
            button.setVisibility(View.GONE);
        }
        // The prefix carries its own trailing space, so an empty prefix gives "Ann Lee", and "Me "
        // gives "Me Ann Lee".
        name.setText(String.format("%s%s %s", addindName, user.getFirstName(), user.getLastName()));
        // getHeight() stays 0 until the view has been laid out.
        DownloadHelper.downloadCircleImageIntoView(user.getUrlPhoto(photo.getHeight()), photo);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_profile) {
            Action<String> openProfile = VkSocialManager.getInstance().getVkBaseInput().getPlayerProfileAction();
            // With no profile action set, only the close event below is sent.
            if (openProfile != null) {
                openProfile.invoke(String.valueOf(user.getId()));
            }

            VkSocialManager.getInstance().sendFragmentEvent(
                    FragmentEvents.CLOSE_VK_BASE.setObjects(null, false));
        }
    }

    public enum Type {
        /**
         * User card.
         */
        USER,

        /**
         * Info card.
         */
        INFO
    }
}
