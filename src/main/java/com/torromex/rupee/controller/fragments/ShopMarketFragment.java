/*
 * Shows the market shop as a grid and starts a purchase when the user picks an item that has an
 * in-app purchase name. Views are found in onCreateView, while the adapter, grid layout and
 * broadcast subscriptions are rebuilt in each onStart and the subscriptions are dropped again in
 * onStop. Two broadcasts drive the list: a per-second tick passed on to the adapter, and a
 * prices-updated signal that redraws every row. onStart also asks the shop manager to refresh
 * prices, and the city header follows the local city only between start and stop.
 */
package com.torromex.rupee.controller.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.controller.adapters.ShopMarketRecyclerAdapter;
import com.torromex.rupee.controller.viewControllers.CityGeneralInfo;
import com.torromex.rupee.model.CancelableBlock;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.shop.ShopItem;

public class ShopMarketFragment extends BaseShopFragment {
    private ShopMarketRecyclerAdapter shopAdapter;
    private RecyclerView recyclerView;
    private CityGeneralInfo cityGeneralInfo;

    private int REWARDED_VIDEO_REQUEST_CODE = 20001;
    private boolean isIapBought = false;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_shop_market, container, false);
        cityGeneralInfo = rootView.findViewById(R.id.city_general_info);
        return rootView;
    }

    private ShopMarketRecyclerAdapter.ShopMarketRecyclerAdapterListener adapterListener = new ShopMarketRecyclerAdapter.ShopMarketRecyclerAdapterListener() {
        @Override
        public void onShopItemSelected(ShopItem shopItem) {
            // Null items and items without an IAP name are ignored, so tapping them does nothing.
            if (shopItem != null && shopItem.getIapName() != null) {
                buyRequest(shopItem);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        recyclerView = getView().findViewById(R.id.fragment_shop_recycler_view);
        // A new adapter is made on every start, so nothing held by the previous adapter carries
        // over.
        shopAdapter = new ShopMarketRecyclerAdapter();
        shopAdapter.setListener(adapterListener);

        // The adapter supplies both the column count and the span of each position, so one row can
        // fill several columns.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), shopAdapter.getSpanCount());
        layoutManager.setSpanSizeLookup(shopAdapter.getSpanSizeLookup());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(shopAdapter);

        // Subscribed only after shopAdapter exists, because the receiver calls into it; each
        // start's subscription is removed in onStop.
        Common.subscribeToIntent("ui_second_tick", broadcastReceiver);
        Common.subscribeToIntent("prices_updated", broadcastReceiver);

        cityGeneralInfo.setCity(Manager.getGameState().getLocalCity());
        cityGeneralInfo.resumeUpdates();

        // Requested last so that a price change it causes reaches a receiver that is already
        // subscribed.
        Manager.getShopManager().updatePrices();
    }

    @Override
    public void onStop() {
        Common.unsubcribeFromIntent(broadcastReceiver);

        if (cityGeneralInfo != null) {
            cityGeneralInfo.stopUpdates();
        }

        super.onStop();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is dropped, and actions other than the two below fall through the
            // switch with no effect.
            if(intent == null){
                return;
            }
            switch (intent.getAction()) {
                case "ui_second_tick":
                    shopAdapter.onSecondTick();
                    break;
                case "prices_updated":
                    shopAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private void buyRequest(ShopItem shopItem) {
        // The purchase runs through the shop manager with the hosting activity; success only sets
        // isIapBought, and cancel or failure leave the screen unchanged.
        Manager.getShopManager().buyShopItem(getActivity(), shopItem, new CancelableBlock<Void>() {
            @Override
            public void onSuccess(Void model) {
                isIapBought = true;
            }

            @Override
            public void onCancel() {
                return;
            }

            @Override
            public void onFail(Exception ex) {
                return;
            }
        });
    }

    @Override
    public int getShopKind() {
        return 4;
    }
}
