/*
 * Shows tournament standings in a RecyclerView backed by TournamentStatsRecyclerAdapter, which is
 * given the list and empty-state views and loads its own data. Swipe-to-refresh asks the meta
 * manager for the player's league and reloads the adapter when that succeeds. Tapping a row opens
 * a rename dialog when the row is the local player; for anyone else it fetches that friend's data
 * and opens their city. Help requests coming from the adapter are passed on to the alerts manager.
 */
package com.torromex.rupee.controller.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torromex.rupee.R;
import com.torromex.rupee.controller.NotificatorViewController;
import com.torromex.rupee.controller.adapters.TournamentStatsRecyclerAdapter;
import com.torromex.rupee.controller.core.FriendCityActivity;
import com.torromex.rupee.model.Block;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.social.Friend;
import com.torromex.rupee.view.LoaderView;

public class TournamentStatsFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private View emptyView;
    private TournamentStatsRecyclerAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private LoaderView loaderView;

    /**
     * The spinner is stopped in both outcomes so it never stays spinning after a failure. The
     * isDetached check stops a late success from reloading the adapter after the fragment has been
     * detached.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            reloadLeague(new Block<Void>() {
                @Override
                public void onSuccess(Void arg) {
                    refreshLayout.setRefreshing(false);
                    if (isDetached()) return;
                    adapter.loadData();
                }

                @Override
                public void onFail(Exception e) {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    };

    /**
     * A null friend, or a friend without a game id, is ignored, because the game id decides which
     * branch runs.
     */
    private TournamentStatsRecyclerAdapter.Listener adapterListener = new TournamentStatsRecyclerAdapter.Listener() {
        @Override
        public void onFriendSelected(Friend friend) {
            if (getActivity() == null) return;

            if (friend == null) return;
            if (friend.getGameId() == null) return;

            // A row is the local player when its game id equals the player's own id, and that case
            // opens the rename dialog instead of a city.
            if (friend.getGameId().equals(Manager.getGeneralState().getPlayerId())) {
                showChangeNickDialog();
            } else {
                // The loader stays up while the friend data loads. Each callback hides it once it
                // has a live activity to work with.
                loaderView.setLoaderState(LoaderView.LOADER_STATE_SHOWED);

                Friend.friendUpdate(friend, new Block<Friend>() {
                    @Override
                    public void onSuccess(Friend arg) {
                        Activity activity = getActivity();
                        if (activity == null) return;
                        // The refreshed friend is stored as the selected friend in game state
                        // before FriendCityActivity is started.
                        Manager.getGameState().setSelectedFriend(arg);
                        activity.startActivity(new Intent(activity, FriendCityActivity.class));
                        loaderView.setLoaderState(LoaderView.LOADER_STATE_HIDED);
                    }

                    @Override
                    public void onFail(Exception e) {
                        Activity activity = getActivity();
                        if (activity == null) return;
                        NotificatorViewController.getInstance().showNotification(
                                activity.getString(R.string.note_no_friend_cyti), true);
                        loaderView.setLoaderState(LoaderView.LOADER_STATE_HIDED);
                    }
                });
            }
        }

        @Override
        public void onLeagueHelpTakeRequest() {
            showLeagueHelp();
        }

        @Override
        public void onPlaceHelpTakeRequest() {
            showPlaceHelp();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tournament_stats, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_tournament_stats_recycler_view);
        // The adapter below receives the RecyclerView already configured, so the layout manager is
        // set first.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_tournament_stats_refresh_layout);
        refreshLayout.setOnRefreshListener(refreshListener);

        loaderView = (LoaderView) view.findViewById(R.id.fragment_tournament_stats_loader_view);

        emptyView = view.findViewById(R.id.fragment_tournament_stats_empty_state);
        adapter = new TournamentStatsRecyclerAdapter(recyclerView, emptyView);
        adapter.setListener(adapterListener);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is null if the view was never created, so it is deactivated only when it
        // exists.
        if (adapter != null) adapter.deactivate();
    }

    private void showChangeNickDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.layout_edit_text_dialog, null);
        final EditText editText = (EditText)layout.findViewById(R.id.layout_alert_edit_text);

        builder.setTitle(R.string.actionsheet_textfield_title)
                .setMessage(R.string.actionsheet_textfield_desc)
                .setView(layout)
                .setPositiveButton(R.string.actionsheet_textfield_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newNick = editText.getText().toString();
                        // Accepts names of 2 to 9 characters inclusive: "ab" passes, while "a" and
                        // a 10-character name show the wrong-name note. The button still closes
                        // the dialog after a rejected name.
                        if (newNick.length() > 9 || newNick.length() < 2) {
                            NotificatorViewController.getInstance().showNotification(
                                    getString(R.string.actionsheet_note_wrong_name), true);
                            return;
                        }

                        // The new nick is saved locally first, then sent to the server. The local
                        // friend entries are updated and the adapter reloads so the list shows the
                        // new name.
                        Manager.getGeneralManager().changeNick(newNick);
                        Manager.saveState();
                        Manager.getGeneralManager().saveToServer();
                        Manager.getMetaManager().updateLocalPlayerIngameBordelloFriends();
                        adapter.loadData();
                    }
                })
                .setNegativeButton(R.string.actionsheet_textfield_cancel, new DialogInterface.OnClickListener() {
                    // Empty handler: the dialog closes on its own and nothing changes.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showLeagueHelp() {
        // Shows the same reward help alert as showPlaceHelp, with the flag false here and true
        // there.
        Manager.getAlertsManager().showHelpLeagueReward(false);
    }

    private void showPlaceHelp() {
        Manager.getAlertsManager().showHelpLeagueReward(true);
    }

    /**
     * Wraps the league request and forwards its outcome to the callback. A null callback is
     * allowed, and the result is then simply dropped.
     */
    private void reloadLeague(final Block<Void> callback) {
        Manager.getMetaManager().requestPlayerLeague(new Block<Void>() {
            @Override
            public void onSuccess(Void arg) {
                if (callback != null) callback.onSuccess(arg);
            }

            @Override
            public void onFail(Exception e) {
                if (callback != null) callback.onFail(e);
            }
        });
    }
}
