/*
 * Shows friends who can be invited in a scrolling list backed by InviteAdapter, and asks the
 * adapter for more friend ids as the user nears the end. While started, it listens on
 * VkSocialManager's fragment-event publish channel. It refreshes the list when the invite page is
 * reported open. reload() from FragmentWithDialogInternet asks the adapter to reload only its last
 * items, not the whole list.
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
import com.torromex.vksociallibrary.controller.adapter.InviteAdapter;
import com.torromex.vksociallibrary.model.VkSocialManager;

import rx.Subscriber;
import rx.functions.Action1;
import rx.observers.Subscribers;

public class FragmentInvite extends FragmentWithDialogInternet {
    private static final String LOG_TAG = FragmentInvite.class.getSimpleName();

    private RecyclerView recycler;

    private InviteAdapter inviteAdapter;

    private Subscriber<FragmentEvents> fragmentEventsPublishSubscriber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite, container, false);
        recycler = view.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(recycler.getContext()));
        // The fragment is passed to the adapter twice, once to the constructor and once through
        // setFragmentInvite.
        inviteAdapter = new InviteAdapter(FragmentInvite.this);
        inviteAdapter.setFragmentInvite(FragmentInvite.this);
        recycler.setAdapter(inviteAdapter);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // This runs on every scroll callback, so new ids may be requested several times
                // while the condition holds. Example: 30 items, the first visible at 20 and 6
                // children shown give 30 - 20 = 10, which is less than 12, so loading is
                // requested.
                int childCount = recycler.getLayoutManager().getChildCount();
                int itemCount = recycler.getLayoutManager().getItemCount();
                int firstVisibleItemPosition = ((LinearLayoutManager) recycler.getLayoutManager())
                        .findFirstVisibleItemPosition();

                // Load more once the list end is near
                if (itemCount - firstVisibleItemPosition < childCount * 2
                        && inviteAdapter != null) {
                    inviteAdapter.loadNewIdsInviteFriends();
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A fresh subscriber is needed on each start, because one that was unsubscribed in onStop
        // cannot be subscribed again.
        fragmentEventsPublishSubscriber = getFragmentEventsPublishSubscriber();
        VkSocialManager.getInstance().getFragmentsEventPublishObservable()
                .subscribe(fragmentEventsPublishSubscriber);
    }

    @Override
    public void onStop() {
        fragmentEventsPublishSubscriber.unsubscribe();
        super.onStop();
    }

    private Subscriber<FragmentEvents> getFragmentEventsPublishSubscriber() {
        return Subscribers.create(new Action1<FragmentEvents>() {
            @Override
            public void call(FragmentEvents fragmentEvent) {
                // Only the invite event triggers updateAll. The null checks skip events that
                // arrive before the view is built.
                switch (fragmentEvent) {
                    case OPENED_FRAGMENT_INVITE_FRIENDS:
                        if(recycler != null && inviteAdapter != null)
                            inviteAdapter.updateAll();
                        break;
                }
            }
        });
    }

    @Override
    public void reload() {
        inviteAdapter.reloadLastItems();
    }
}
