/*
 * Fills the title and description from the slide 9 strings and makes this fragment the click
 * listener of the invite button. A click calls invite, which shares only when the host activity is
 * a SocialActivity and otherwise does nothing. The result comes back through a Callback. Success
 * shows a plain notification, and failure shows the failure notification with the extra true flag.
 */
package com.torromex.rupee.controller.fragments.tutorials;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.rupee.R;
import com.torromex.rupee.controller.NotificatorViewController;
import com.torromex.rupee.controller.core.SocialActivity;
import com.torromex.rupee.controller.fragments.BaseFragment;
import com.torromex.rupee.model.socialCore.Callback;

/**
 * Last slide: asks the player to invite friends. The invite button posts the default VK post, the
 * same way as the share button of StatisticFragment.
 */
public class TutorialFragment9Invite extends BaseFragment implements View.OnClickListener
{
    private TextView textTitle;
    private TextView textDescription;
    private View inviteButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View inflatedView = inflater.inflate(R.layout.tutorial_fragment_9_invite, container, false);

        textTitle = inflatedView.findViewById(R.id.text_title);
        textTitle.setText(getString(R.string.help_9_title));

        textDescription = inflatedView.findViewById(R.id.text_description);
        textDescription.setText(getString(R.string.help_9_text));

        inviteButton = inflatedView.findViewById(R.id.button_invite);
        inviteButton.setOnClickListener(this);

        return inflatedView;
    }

    @Override
    public void onClick(View view)
    {
        // The stored button is compared by reference, so only clicks from that view start an
        // invite.
        if (view == inviteButton)
        {
            invite();
        }
    }

    /**
     * Sharing needs a SocialActivity host; the callbacks use that captured activity for their
     * strings.
     */
    private void invite()
    {
        // getActivity can be null once the fragment is detached, and instanceof is false for null,
        // so this check covers that case too.
        if (!(getActivity() instanceof SocialActivity)) return;
        final SocialActivity activity = (SocialActivity) getActivity();

        // The callbacks use the captured activity rather than calling getActivity, which could
        // return null by the time the reply arrives.
        activity.postToVk(null, null, true, new Callback()
        {
            @Override
            public void onSuccess()
            {
                NotificatorViewController.getInstance().showNotification(
                        activity.getString(R.string.microalert_share_success));
            }

            @Override
            public void onFail(Exception e)
            {
                NotificatorViewController.getInstance().showNotification(
                        activity.getString(R.string.microalert_share_failed), true);
            }
        });
    }
}
