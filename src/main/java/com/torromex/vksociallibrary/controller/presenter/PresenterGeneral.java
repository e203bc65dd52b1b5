/*
 * Keeps the general fragment's tab buttons and invite notification in step with events other
 * fragments publish. Between onStart and onStop it listens to the manager's publish stream. Each
 * opened-fragment event maps to a button index. A notification event unpacks a Boolean and String
 * pair from its payload. The stream does not replay, so events sent before onStart are not seen.
 */
package com.torromex.vksociallibrary.controller.presenter;

import androidx.core.util.Pair;

import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.controller.interfaces.ViewPresenterAdapter;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.view.fragment.FragmentGeneral;

import rx.Subscriber;
import rx.functions.Action1;
import rx.observers.Subscribers;

public class PresenterGeneral extends ViewPresenterAdapter {

    private static final String LOG_TAG = PresenterGeneral.class.getSimpleName();
    private FragmentGeneral fragmentGeneral;
    private Subscriber<FragmentEvents> fragmentEventsPublishSubscriber;

    public PresenterGeneral(FragmentGeneral fragmentGeneral) {
        this.fragmentGeneral = fragmentGeneral;
    }

    @Override
    public void onStart() {
        // A fresh subscriber is needed each start, since the previous one was unsubscribed in
        // onStop.
        fragmentEventsPublishSubscriber = getFragmentEventsPublishSubscriber();
        VkSocialManager.getInstance().getFragmentsEventPublishObservable()
                .subscribe(fragmentEventsPublishSubscriber);
    }

    @Override
    public void onStop() {
        // Requires onStart to have run; otherwise the field is null and this throws.
        fragmentEventsPublishSubscriber.unsubscribe();
    }

    private Subscriber<FragmentEvents> getFragmentEventsPublishSubscriber() {
        return Subscribers.create(new Action1<FragmentEvents>() {
            @Override
            public void call(FragmentEvents fragmentEvent) {
                // Constants without a case here are ignored.
                switch (fragmentEvent) {
                    case OPENED_FRAGMENT_INVITE_FRIENDS:
                        // Indexes are fixed: invite friends is 0, friends in app is 1, settings is
                        // 2.
                        fragmentGeneral.selectButtonFragments(0);
                        break;
                    case OPENED_FRAGMENT_FRIENDS_IN_APP:
                        fragmentGeneral.selectButtonFragments(1);
                        break;
                    case OPENED_FRAGMENT_SETTINGS:
                        fragmentGeneral.selectButtonFragments(2);
                        break;
                    case SHOW_NOTIFICATION:
                        // An unchecked cast: the SHOW_NOTIFICATION payload must be a Pair of
                        // Boolean and String. A null pair throws when its fields are read.
                        Pair<Boolean, String> showInviteAnswer =
                                (Pair<Boolean, String>) fragmentEvent.getObject();
                        fragmentGeneral.showInviteNotification(showInviteAnswer.first,
                                showInviteAnswer.second);
                        break;
                }
            }
        });
    }
}
