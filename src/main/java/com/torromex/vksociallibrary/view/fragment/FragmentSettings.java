/*
 * Shows a settings list backed by SettingsAdapter. It refreshes the list whenever the settings
 * page is reported open on VkSocialManager's publish channel, which FragmentGeneral does when
 * pager page 1 is selected. The subscription lasts from onStart to onStop. reload() from
 * FragmentWithDialogInternet performs the same full update that the event triggers.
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
import com.torromex.vksociallibrary.controller.adapter.SettingsAdapter;
import com.torromex.vksociallibrary.model.VkSocialManager;

import rx.Subscriber;
import rx.functions.Action1;
import rx.observers.Subscribers;

public class FragmentSettings extends FragmentWithDialogInternet {
    private static final String LOG_TAG = FragmentSettings.class.getSimpleName();

    private RecyclerView recycler;

    private SettingsAdapter settingsAdapter;

    private Subscriber<FragmentEvents> fragmentEventsPublishSubscriber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        settingsAdapter = new SettingsAdapter(this);
        recycler = view.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(recycler.getContext()));
        recycler.setAdapter(settingsAdapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new subscriber is made on each start, because an unsubscribed RxJava subscriber cannot
        // be reused.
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
                // Other events are ignored. The null checks cover events that arrive before the
                // view exists.
                switch (fragmentEvent) {
                    case OPENED_FRAGMENT_SETTINGS:
                        if(recycler != null && settingsAdapter != null)
                            settingsAdapter.updateAll();
                        break;
                }
            }
        });
    }

    @Override
    public void reload() {
        settingsAdapter.updateAll();
    }
}
