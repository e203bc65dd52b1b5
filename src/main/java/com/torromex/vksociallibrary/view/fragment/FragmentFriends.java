/*
 * Hosts a two-page pager for the friends area and reports which page is open. Each page change
 * publishes an event through VkSocialManager's publish channel. The invite and friends-in-app
 * fragments listen on that channel to refresh their lists. A presenter is created on the first
 * start and then reused, and it gets onStart and onStop calls that mirror this fragment's own. The
 * presenter can push the friends count in through setCountFriendsInGame.
 */
package com.torromex.vksociallibrary.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.controller.adapter.FriendsFragmentAdapter;
import com.torromex.vksociallibrary.controller.presenter.PresenterFriends;
import com.torromex.vksociallibrary.model.VkSocialManager;

public class FragmentFriends extends Fragment {
    private static final String LOG_TAG = FragmentFriends.class.getSimpleName();

    private ViewPager viewPager;
    private FriendsFragmentAdapter friendsFragmentAdapter;
    private PresenterFriends presenterFriends;

    private TextView textInfoAboutFriendsInGame;
    private TextView textCountFriendsInGame;

    public FragmentFriends() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vk_info, container, false);

        textCountFriendsInGame = view.findViewById(R.id.count_friends_in_game);
        textInfoAboutFriendsInGame = view.findViewById(R.id.info_about_friends_in_game);
        textInfoAboutFriendsInGame.setText(getString(R.string.info_about_friend_in_game));

        viewPager = view.findViewById(R.id.pager);
        friendsFragmentAdapter = new FriendsFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(friendsFragmentAdapter);
        // Only page selection is handled here. Publishing on selection lets the newly shown child
        // page refresh itself.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                sendInfoOpenedFragmentNumber();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        return view;
    }

    /**
     * Page 0 is the invite page, matching the index test in sendInfoOpenedFragmentNumber.
     */
    public void openFragmentInvite() {
        viewPager.setCurrentItem(0);
    }

    public void openFragmentFriendsInApp() {
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter is kept across stop and start cycles, so it is built once per fragment
        // instance.
        if (presenterFriends == null)
            presenterFriends = new PresenterFriends(this);
        presenterFriends.onStart();
    }

    @Override
    public void onStop() {
        // The presenter's onStop runs before super.onStop, while the fragment is still in the
        // started state.
        presenterFriends.onStop();
        super.onStop();
    }

    public void setCountFriendsInGame(long countFriendsInGame) {
        // This is skipped when the fragment is detached, because getString needs an attached
        // context. For a count of 3, the number 3 is passed into the format string together with
        // the plural form chosen for the count cast to int.
        if(isAdded())
            textCountFriendsInGame.setText(getString(R.string.count_friends_in_game,
                    countFriendsInGame,
                    viewPager.getContext().getResources().getQuantityString(R.plurals.friend, (int)countFriendsInGame)));
    }

    public void sendInfoOpenedFragmentNumber() {
        // Any page other than 0 is reported as the friends-in-app page.
        FragmentEvents fragmentEvents = viewPager.getCurrentItem() == 0
                ? FragmentEvents.OPENED_FRAGMENT_INVITE_FRIENDS : FragmentEvents.OPENED_FRAGMENT_FRIENDS_IN_APP;
        // Nothing is sent if the manager has not been created.
        if(VkSocialManager.getInstance() != null)
            VkSocialManager.getInstance().sendFragmentEventPublish(fragmentEvents);
    }
}
