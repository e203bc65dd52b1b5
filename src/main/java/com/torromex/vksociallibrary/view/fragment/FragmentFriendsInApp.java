/*
 * Shows friends who use the app in a scrolling list backed by FriendsInAppAdapter, and asks the
 * adapter to load more as the user nears the end. While started, it listens on VkSocialManager's
 * fragment-event publish channel. It refreshes the whole list when the friends-in-app page is
 * reported open. reload() from FragmentWithDialogInternet delegates to the adapter's reload.
 */
package com.torromex.vksociallibrary.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.controller.adapter.FriendsInAppAdapter;
import com.torromex.vksociallibrary.model.VkSocialManager;

import rx.Subscriber;
import rx.functions.Action1;
import rx.observers.Subscribers;

public class FragmentFriendsInApp extends FragmentWithDialogInternet {
    private static final String LOG_TAG = FragmentFriendsInApp.class.getSimpleName();

    private RecyclerView recycler;

    private FriendsInAppAdapter friendsInAppAdapter;

    private Subscriber<FragmentEvents> fragmentEventsPublishSubscriber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite, container, false);
        recycler = view.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(recycler.getContext()));
        friendsInAppAdapter = new FriendsInAppAdapter(this);
        recycler.setAdapter(friendsInAppAdapter);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // This runs on every scroll callback, so beginLoad may be called several times
                // while the condition holds. Example: 40 items, the first visible at 25 and 8
                // children shown give 40 - 25 = 15, which is less than 16, so loading starts.
                int childCount = recycler.getLayoutManager().getChildCount();
                int itemCount = recycler.getLayoutManager().getItemCount();
                int firstVisibleItemPosition = ((LinearLayoutManager) recycler.getLayoutManager())
                        .findFirstVisibleItemPosition();

                // Load more once the list end is near
                if (itemCount - firstVisibleItemPosition < childCount * 2
                        && friendsInAppAdapter != null) {
                    friendsInAppAdapter.beginLoad();
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new subscriber is made on every start, because an RxJava subscriber cannot be
        // subscribed again once it has been unsubscribed.
        fragmentEventsPublishSubscriber = getFragmentEventsPublishSubscriber();
        VkSocialManager.getInstance().getFragmentsEventPublishObservable()
                .subscribe(fragmentEventsPublishSubscriber);
    }

    @Override
    public void onStop() {
        // Unsubscribing here stops publish events from reaching the adapter while the fragment is
        // stopped.
        fragmentEventsPublishSubscriber.unsubscribe();
        super.onStop();
    }

    private Subscriber<FragmentEvents> getFragmentEventsPublishSubscriber() {
        return Subscribers.create(new Action1<FragmentEvents>() {
            @Override
            public void call(FragmentEvents fragmentEvent) {
                // Other events are ignored. The null checks skip a refresh that arrives before the
                // view has been built.
                switch (fragmentEvent) {
                    case OPENED_FRAGMENT_FRIENDS_IN_APP:
                        if(recycler != null && friendsInAppAdapter != null)
                            friendsInAppAdapter.updateAll();
                        break;
                }
            }
        });
    }

    @Override
    public void reload() {
        friendsInAppAdapter.reload();
    }
}
