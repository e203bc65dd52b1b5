/*
 * Shows the titans ranking in a list with swipe-to-refresh. Tapping another player fetches fresh
 * data for that player while a loader is shown, stores it as the selected friend and opens
 * FriendCityActivity. Tapping one's own entry, matched by game id against the local player id,
 * opens a nickname dialog instead. A valid nickname is saved locally and to the server, meta
 * friends are refreshed, and the ranking is reloaded.
 */
package com.torromex.rupee.controller.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torromex.rupee.R;
import com.torromex.rupee.controller.NotificatorViewController;
import com.torromex.rupee.controller.adapters.SacrificeTopRecyclerAdapter;
import com.torromex.rupee.controller.core.FriendCityActivity;
import com.torromex.rupee.model.Block;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.social.Friend;
import com.torromex.rupee.view.LoaderView;

public class SacrificeTopFragment extends BaseFragment {

    //layout element
    private TextView headerTextView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    private LoaderView loaderView;

    //recycler adapter
    private SacrificeTopRecyclerAdapter adapter;

    /**
     * Both success and failure stop the refresh spinner, so a failed reload ends quietly with no
     * message.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            adapter.reloadTitansTop(new Block<Void>() {
                @Override
                public void onSuccess(Void o) {
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onFail(Exception e) {
                    refreshLayout.setRefreshing(false);

                }
            });
        }
    };

    private SacrificeTopRecyclerAdapter.Listener adapterListener = new SacrificeTopRecyclerAdapter.Listener() {
        @Override
        public void onPlayerSelected(Friend player) {
            // A null player or a player without a game id is ignored. Otherwise the id comparison
            // decides between editing one's own nick and viewing someone else's city.
            if(player == null || player.getGameId() == null) return;

            if(player.getGameId().equals(Manager.getGeneralState().getPlayerId())){
                showChangeNickDialog();
                return;
            }

            // The loader is shown before the network update and hidden in both callbacks, so a
            // failure does not leave it on screen.
            loaderView.setLoaderState(LoaderView.LOADER_STATE_SHOWED);

            Friend.friendUpdate(player, new Block<Friend>() {
                @Override
                public void onSuccess(Friend updatedFriend) {
                    // FriendCityActivity is started without extras, so the updated friend reaches
                    // it only through the selected-friend state set here first.
                    Manager.getGameState().setSelectedFriend(updatedFriend);
                    getActivity().startActivity(new Intent(getActivity(), FriendCityActivity.class));
                    loaderView.setLoaderState(LoaderView.LOADER_STATE_HIDED);

                }

                @Override
                public void onFail(Exception e) {
                    loaderView.setLoaderState(LoaderView.LOADER_STATE_HIDED);
                }
            });
        }
    };

    private void showChangeNickDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View viewInflated = LayoutInflater.from(getActivity()).inflate(R.layout.layout_edit_text_dialog,null);

        final EditText input = (EditText) viewInflated.findViewById(R.id.layout_alert_edit_text);

        builder.setTitle(R.string.actionsheet_textfield_title)
                .setMessage(R.string.actionsheet_textfield_desc)
                .setView(viewInflated)
                .setPositiveButton(R.string.actionsheet_textfield_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String text = input.getText().toString();
                        // nick must be 2 to 9 characters long
                        if(text.length() > 9 || text.length() < 2){
                            NotificatorViewController.getInstance().showNotification(getString(R.string.actionsheet_note_wrong_name), true);
                            return;
                        }

                        // The nick is changed in memory first and then saved locally. After that
                        // it is pushed to the server, reflected in the meta friends data, and
                        // finally shown by reloading the ranking.
                        Manager.getGeneralManager().changeNick(text);

                        Manager.saveState();
                        Manager.getGeneralManager().saveToServer();
                        Manager.getMetaManager().updateLocalPlayerIngameBordelloFriends();

                        // No completion block is passed because no refresh spinner is running for
                        // this reload.
                        adapter.reloadTitansTop(null);
                    }
                })
                .setNegativeButton(R.string.actionsheet_textfield_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_titan_top, container, false);

        headerTextView = (TextView) root.findViewById(R.id.layout_shop_header_text);
        recyclerView = (RecyclerView) root.findViewById(R.id.titan_top_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        loaderView = (LoaderView) root.findViewById(R.id.titan_top_loader_view);

       // The adapter is created before the refresh listener is attached, because onRefresh calls
       // straight into the adapter.
       adapter = new SacrificeTopRecyclerAdapter(recyclerView);
        adapter.setListener(adapterListener);

        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.titan_top_refresh_layout);
        refreshLayout.setOnRefreshListener(refreshListener);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This header is reapplied each time the fragment starts.
        headerTextView.setText(R.string.altar_list_title_titans);
    }
}
