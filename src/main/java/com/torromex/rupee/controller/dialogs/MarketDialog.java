/*
 * Shows the market as a dialog built from the current alert. prepareDialog opens a plain shop when
 * the alert has no info map, or a star-purchase shop when the map carries a star count and a
 * success block. prepareView must run before show or dismiss, because it creates the adapter and
 * city panel those methods use. It also subscribes the receiver to second ticks and price updates,
 * then asks the shop manager for fresh prices. A successful purchase runs the stored block and
 * closes the dialog, and dismiss removes the subscriptions.
 */
package com.torromex.rupee.controller.dialogs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.controller.adapters.ShopMarketRecyclerAdapter;
import com.torromex.rupee.controller.viewControllers.CityGeneralInfo;
import com.torromex.rupee.model.Block;
import com.torromex.rupee.model.CancelableBlock;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.alerts.Alert;
import com.torromex.rupee.model.shop.ShopItem;

import java.util.Map;

public class MarketDialog extends GameAlertDialog {

    private Activity activity;

    /**
     * Set only on the star-purchase path. In the plain shop it stays null, so a successful
     * purchase just closes the dialog.
     */
    private Block<Void> callback = null;

    private RecyclerView recyclerView;

    private ShopMarketRecyclerAdapter shopAdapter;

    private CityGeneralInfo generalInfo;

    private boolean isIapBought = false;

    protected MarketDialog(Activity activity) {
        super(activity);

        this.activity = activity;
    }

    @Override
    public boolean prepareDialog() {
        Alert alert = getAlert();
        // Without an alert there is nothing to build, so the dialog reports that it was not
        // prepared.
        if (alert == null) {
            return false;
        }

        Map<String, Object> info = alert.getInfo();
        // A null map means the plain shop. Any non-null map must pass the key checks in
        // prepareBuyShop.
        if (info == null) {
            return prepareBaseShop();
        } else {
            return prepareBuyShop(info);
        }
    }

    /**
     * base shop market
     */
    private boolean prepareBaseShop() {
        // Zero stars is what the plain shop passes to the adapter.
        prepareView(0);
        return true;
    }

    /**
     * buy stars
     * info should include:
     * "stars": Integer.class,
     * "onSuccess": Block.class;
     */
    private boolean prepareBuyShop(Map<String, Object> info) {
        // Both keys must be present. A map lacking either one fails preparation rather than
        // opening a partial shop.
        if (!info.containsKey("stars") || !info.containsKey("onSuccess")) {
            return false;
        }

        Integer starsSize = 0;
        // A value of the wrong type throws ClassCastException here, which is turned into a failed
        // preparation.
        try {
            starsSize = (Integer) info.get("stars");
            Block block = (Block) info.get("onSuccess");
            // A key that is present but maps to null is rejected as well, so callback is never
            // null on this path.
            if (block == null) {
                return false;
            } else {
                callback = block;
            }
        } catch (ClassCastException e) {
            return false;
        }

        prepareView(starsSize);
        return true;
    }

    private void prepareView(int starsSize) {
        // Inflated without a parent, then set as the whole dialog content.
        View view = getLayoutInflater().inflate(R.layout.marker_dialog_shop, null);
        setContentView(view);

        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_shop_recycler_view);

        shopAdapter = new ShopMarketRecyclerAdapter(starsSize);
        shopAdapter.setListener(adapterListener);

        // The span count and per-item span sizes come from the adapter, so one grid can lay out
        // items of different widths.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, shopAdapter.getSpanCount());
        layoutManager.setSpanSizeLookup(shopAdapter.getSpanSizeLookup());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(shopAdapter);

        View closeButton = view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden dismiss, so closing by button also stops updates and
                // unsubscribes.
                dismiss();
            }
        });

        generalInfo = (CityGeneralInfo) view.findViewById(R.id.city_general_info);
        generalInfo.setCity(Manager.getGameState().getLocalCity());

        // These subscriptions are removed only in dismiss. Every path that closes the dialog must
        // go through it.
        Common.subscribeToIntent("ui_second_tick", broadcastReceiver);
        Common.subscribeToIntent("prices_updated", broadcastReceiver);

        // The refresh is answered with "prices_updated", which makes the receiver redraw the
        // adapter.
        Manager.getShopManager().updatePrices();
    }

    @Override
    public void show() {
        super.show();
        // generalInfo is assigned in prepareView, so showing before preparation would dereference
        // null.
        generalInfo.resumeUpdates();
    }

    @Override
    public void dismiss() {
        generalInfo.stopUpdates();

        /* need to unsubscribe from intents */
        Common.unsubcribeFromIntent(broadcastReceiver);
        super.dismiss();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions other than the two subscribed ones fall through the switch and are ignored.
            if (intent == null) {
                return;
            }

            switch (intent.getAction()) {
                case "ui_second_tick":
                    // Forwards each UI second tick to the adapter.
                    shopAdapter.onSecondTick();
                    break;
                case "prices_updated":
                    shopAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    ShopMarketRecyclerAdapter.ShopMarketRecyclerAdapterListener adapterListener = new ShopMarketRecyclerAdapter.ShopMarketRecyclerAdapterListener() {
        @Override
        public void onShopItemSelected(ShopItem shopItem) {
            // A null selection is ignored and nothing is bought.
            if (shopItem == null) {
                return;
            }

            // Cancel and failure have empty handlers, so the dialog stays open for another try.
            Manager.getShopManager().buyShopItem(activity, shopItem, new CancelableBlock<Void>() {
                @Override
                public void onSuccess(Void ignored) {
                    // Order on success: mark the purchase, run the caller's block with null, then
                    // close, which also unsubscribes.
                    isIapBought = true;

                    if (callback != null) {
                        callback.onSuccess(null);
                    }

                    dismiss();
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onFail(Exception e) {

                }
            });
        }
    };
}
