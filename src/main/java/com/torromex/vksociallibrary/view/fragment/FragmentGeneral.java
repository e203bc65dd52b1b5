/*
 * Top-level screen of the social section. It holds a two-page pager, three tab buttons, a close
 * button and a notification bar that slides out from under the top bar. Tab clicks, close clicks
 * and page changes become events sent through VkSocialManager. sendFragmentEvent carries
 * navigation requests, and sendFragmentEventPublish carries the broadcast that the settings
 * fragment listens for. Each view creation also requests the current user and stores it in the
 * manager. A presenter is created on the first start, follows the start and stop cycle, and can
 * call selectButtonFragments and showInviteNotification.
 */
package com.torromex.vksociallibrary.view.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.controller.adapter.GeneralFragmentAdapter;
import com.torromex.vksociallibrary.controller.presenter.PresenterGeneral;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.model.callback.CallbackVkResponse;
import com.torromex.vksociallibrary.model.entity.User;
import com.torromex.vksociallibrary.model.helper.VkRequestHelper;
import com.torromex.vksociallibrary.view.ButtonFragmentView;
import com.torromex.vksociallibrary.view.NotificationBar;
import com.vk.sdk.api.VKError;

public class FragmentGeneral extends Fragment {
    private static final String LOG_TAG = FragmentGeneral.class.getSimpleName();
    private GeneralFragmentAdapter generalFragmentAdapter;

    private ButtonFragmentView buttonFragmentView0;
    private ButtonFragmentView buttonFragmentView1;
    private ButtonFragmentView buttonFragmentView2;

    private ViewPager pagerFragment;

    private PresenterGeneral presenterGeneral;

    private RelativeLayout topBarLayout;
    private NotificationBar notificationBar;

    private ObjectAnimator yShiftTo;
    private ObjectAnimator yShiftFrom;
    private AnimatorSet animatorSetNotificationBar;

    public FragmentGeneral() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_general, container, false);
        pagerFragment = view.findViewById(R.id.pager_fragment);
        buttonFragmentView0 = view.findViewById(R.id.button_fragment_0);
        buttonFragmentView1 = view.findViewById(R.id.button_fragment_1);
        buttonFragmentView2 = view.findViewById(R.id.button_fragment_2);

        buttonFragmentView0.setText(getString(R.string.invite));
        buttonFragmentView0.setImageId(R.drawable.invite);
        buttonFragmentView1.setText(getString(R.string.friends));
        buttonFragmentView1.setImageId(R.drawable.friends);
        buttonFragmentView2.setText(getString(R.string.settings));
        buttonFragmentView2.setImageId(R.drawable.setting);

        // The invite and friends tabs both show pager page 0 and differ only in the event they
        // send. The pager position alone does not tell them apart.
        buttonFragmentView0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pagerFragment.setCurrentItem(0);
                VkSocialManager.getInstance().
                        sendFragmentEvent(FragmentEvents.OPEN_FRAGMENT_INVITE.setObjects(null, false));
            }
        });
        buttonFragmentView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pagerFragment.setCurrentItem(0);
                VkSocialManager.getInstance().
                        sendFragmentEvent(FragmentEvents.OPEN_FRAGMENT_FRIENDS_IN_APP.setObjects(null, false));
            }
        });
        // Page 1 holds settings. This tab sends no event itself; the page listener below publishes
        // one when the page is selected.
        buttonFragmentView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pagerFragment.setCurrentItem(1);
            }
        });

        generalFragmentAdapter = new GeneralFragmentAdapter(getChildFragmentManager());
        pagerFragment.setAdapter(generalFragmentAdapter);
        pagerFragment.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 1 is announced on the publish channel so that FragmentSettings refreshes.
                // Any other position sends OPENED_FRAGMENT_FRIENDS as a navigation event instead.
                if (position == 1) {
                    VkSocialManager.getInstance().
                            sendFragmentEventPublish(FragmentEvents.OPENED_FRAGMENT_SETTINGS);
                }
                else
                {
                    VkSocialManager.getInstance().
                            sendFragmentEvent(FragmentEvents.OPENED_FRAGMENT_FRIENDS.setObjects(null, false));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Highlights the first tab at start. Page changes in this fragment do not update the
        // highlight themselves.
        selectButtonFragments(0);
        RelativeLayout buttonClose = (RelativeLayout) view.findViewById(R.id.button_close);
        buttonClose.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        VkSocialManager.getInstance().
                                sendFragmentEvent(FragmentEvents.CLOSE_VK_BASE.setObjects(null, false));
                    }
                }
        );

        notificationBar = (NotificationBar) view.findViewById(R.id.notification_bar);
        topBarLayout = (RelativeLayout) view.findViewById(R.id.top_bar_layout);

        // This request is made on every onCreateView. On failure only a log line is written, and
        // the manager's current user is left as it was.
        VkRequestHelper.getInstance().getCurrentUser(new CallbackVkResponse<User>() {
            @Override
            public void onComplete(User user) {
                VkSocialManager.getInstance().setCurrentUser(user);
            }

            @Override
            public void onError(VKError error) {
                Log.e(LOG_TAG, "Fail load currentUser");
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter is built once and reused across stop and start cycles.
        if (presenterGeneral == null)
            presenterGeneral = new PresenterGeneral(this);
        presenterGeneral.onStart();
    }

    @Override
    public void onStop() {
        presenterGeneral.onStop();
        super.onStop();
    }

    /**
     * Exactly one button is selected for numbers 0 to 2. Any other number deselects all three.
     */
    public void selectButtonFragments(int number) {
        buttonFragmentView0.select(number == 0);
        buttonFragmentView1.select(number == 1);
        buttonFragmentView2.select(number == 2);
    }

    public void showInviteNotification(boolean status, String nameWin) {
        // A running notification is stopped first, so two animator sets never move the bar at the
        // same time.
        if (animatorSetNotificationBar != null) {
            animatorSetNotificationBar.cancel();
            animatorSetNotificationBar.end();
        }
        notificationBar.setState(status, nameWin);
        // Positions are read from the top bar at call time, so the top bar must already be laid
        // out. Example: a top bar at y 0 with height 120 moves the bar from -120 to 0 and back.
        // With height 0 both ends are equal and nothing visibly moves.
        final float initialPosY = topBarLayout.getY() - topBarLayout.getHeight();
        final float finishPosY = topBarLayout.getY();
        yShiftTo = ObjectAnimator.ofFloat(notificationBar, "y", initialPosY, finishPosY).setDuration(400);
        yShiftFrom = ObjectAnimator.ofFloat(notificationBar, "y", finishPosY, initialPosY).setDuration(400);
        // The bar slides in for 400 ms, holds for 800 ms and slides out for 400 ms, 1600 ms in
        // all.
        yShiftFrom.setStartDelay(800);
        animatorSetNotificationBar = new AnimatorSet();
        animatorSetNotificationBar.play(yShiftTo);
        animatorSetNotificationBar.play(yShiftFrom).after(yShiftTo);
        animatorSetNotificationBar.start();
    }
}
