/*
 * Shows how many of the user's friends are in the app and forwards fragment events to the friends
 * fragment. onStart requests the friends-in-app ids and shows their count, then subscribes to the
 * manager's replaying event stream. Constants that isOpened reports as opened are ignored. Each
 * handled case calls open() on the constant before calling its fragment method. Enum constants are
 * singletons, so any state open() changes is shared with every other holder of that constant.
 * onStop must follow onStart, because the subscriber field is only assigned there.
 */
package com.torromex.vksociallibrary.controller.presenter;

import android.util.Log;

import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.controller.interfaces.ViewPresenterAdapter;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.model.callback.CallbackVkResponse;
import com.torromex.vksociallibrary.model.helper.VkRequestHelper;
import com.torromex.vksociallibrary.view.fragment.FragmentFriends;
import com.vk.sdk.api.VKError;

import rx.Subscriber;
import rx.functions.Action1;
import rx.observers.Subscribers;

public class PresenterFriends extends ViewPresenterAdapter {
    private static final String LOG_TAG = PresenterFriends.class.getSimpleName();
    private Subscriber<FragmentEvents> fragmentEventsSubscriber;
    private FragmentFriends fragmentFriends;

    public PresenterFriends(FragmentFriends fragmentFriends) {
        this.fragmentFriends = fragmentFriends;
    }

    @Override
    public void onStart() {
        VkRequestHelper.getInstance().getFriendsInApp(new CallbackVkResponse<Long[]>() {
            @Override
            public void onComplete(Long[] longs) {
                // The count is the number of ids returned; for example, three ids give 3L.
                Long count = Long.valueOf(longs.length);
                fragmentFriends.setCountFriendsInGame(count);
            }

            @Override
            public void onError(VKError vkError) {
                Log.e(LOG_TAG, "fail load usersIdInApp");
            }
        });
        // A new subscriber is built on every start because an RxJava 1 Subscriber stays
        // unsubscribed once onStop has unsubscribed it, so it cannot be reused.
        fragmentEventsSubscriber = getFragmentEventsSubscriber();
        // This stream is backed by a BehaviorSubject, so the most recent event sent before
        // subscribing is delivered straight away. The isOpened check keeps an already handled
        // replayed event from acting twice.
        VkSocialManager.getInstance().getFragmentsEventObservable()
                .subscribe(fragmentEventsSubscriber);
    }

    @Override
    public void onStop() {
        // Throws NullPointerException if onStart has not run first.
        fragmentEventsSubscriber.unsubscribe();
    }

    private Subscriber<FragmentEvents> getFragmentEventsSubscriber() {
        return Subscribers.create(new Action1<FragmentEvents>() {
            @Override
            public void call(FragmentEvents fragmentEvent) {
                if (fragmentEvent.isOpened()) {
                    return;
                }
                switch (fragmentEvent) {
                    case OPEN_FRAGMENT_INVITE:
                        fragmentEvent.open();
                        fragmentFriends.openFragmentInvite();
                        break;
                    case OPEN_FRAGMENT_FRIENDS_IN_APP:
                        fragmentEvent.open();
                        fragmentFriends.openFragmentFriendsInApp();
                        break;
                    case OPENED_FRAGMENT_FRIENDS:
                        fragmentEvent.open();
                        fragmentFriends.sendInfoOpenedFragmentNumber();
                        break;
                    case COUNT_FRIEND_IN_APP:
                        fragmentEvent.open();
                        // This cast requires the COUNT_FRIEND_IN_APP payload to be a Long; any
                        // other type throws ClassCastException here.
                        Long count = (Long) fragmentEvent.getObject();
                        fragmentFriends.setCountFriendsInGame(count);
                        break;
                }
            }
        });
    }

}
