/*
 * Dialog that shows a fortune-wheel result taken from its alert's info map and applies that
 * result's effect when it closes. prepareDialog must run after setAlert and before show. It fills
 * icon and text, starts a 4-second auto-close for boost outcomes, and for star outcomes shows a
 * mini shop whose adapter is kept current by tick and price broadcasts. Close paths end in
 * dismiss, which applies the effect once, drops the broadcast subscription and closes the window.
 */
package com.torromex.rupee.controller.dialogs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.controller.adapters.ShopMarketRecyclerAdapterMini;
import com.torromex.rupee.model.CancelableBlock;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.alerts.Alert;
import com.torromex.rupee.model.game.entities.FortuneOutcome;
import com.torromex.rupee.view.MiniShop;

import java.util.Map;

public class AfterSpinDialog extends GameAlertDialog implements View.OnClickListener {

    public static final String TAG = AfterSpinDialog.class.getSimpleName();

    /**
     * Set from the alert in prepareView and cleared in dismiss after its effect is applied; null
     * means the effect was already applied or never loaded.
     */
    private FortuneOutcome outcome;
    /**
     * Stays null when the info has no outcome, which turns off every kind-specific branch in
     * prepareView.
     */
    private FortuneOutcome.OutcomeKind kind;
    private TextView description;
    private ImageView icon;
    private String message;
    private View takeButton;

    private RecyclerView recyclerView;
    private ShopMarketRecyclerAdapterMini shopAdapter;
    private MiniShop miniShop;

    /**
     * Used by the star mini shop. Any purchase result (success, cancel or failure) closes the
     * dialog, which also applies the spin outcome.
     */
    ShopMarketRecyclerAdapterMini.ShopMarketRecyclerAdapterListener adapterListener = item -> {
        if (item == null) return;
        Manager.getShopManager().buyShopItem(getOwnerActivity(), item, new CancelableBlock<Void>() {
            @Override
            public void onSuccess(Void object) {
                AfterSpinDialog.this.dismiss();
            }

            @Override
            public void onCancel() {
                AfterSpinDialog.this.dismiss();
            }

            @Override
            public void onFail(Exception e) {
                AfterSpinDialog.this.dismiss();
            }
        });
    };

    /**
     * Registered only for star outcomes, the only case in which shopAdapter exists, and
     * unregistered on dismiss. A tick refreshes the adapter, and a price change rebinds every item.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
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

    /**
     * The cast requires context to be an Activity; any other context throws ClassCastException
     * here.
     */
    public AfterSpinDialog(Context context) {
        super(context);
        // The mini shop buys through getOwnerActivity(), which Dialog leaves unset.
        setOwnerActivity((Activity) context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout and fills it from the info keys "outcome" (a FortuneOutcome) and
     * "message" (a String).
     */
    private void prepareView(Map<String, Object> info) {
        View view = View.inflate(getContext(), R.layout.after_spin_dialog, null);
        setContentView(view);
        view.setClickable(true);
        takeButton = view.findViewById(R.id.take_button);
        takeButton.setOnClickListener(this);
        icon = (ImageView) view.findViewById(R.id.win_item_icon);
        description = (TextView) view.findViewById(R.id.win_item_description);
        miniShop = (MiniShop) view.findViewById(R.id.buy_items);

        // A null info map or a missing outcome raises a NullPointerException that is swallowed.
        // The layout then shows whatever was set before the failure, and kind keeps its previous
        // value, which is null on first preparation.
        try {
            outcome = (FortuneOutcome) info.get("outcome");
            message = (String) info.get("message");
            kind = outcome.getKind();
            icon.setImageResource(outcome.getIcon());
            description.setText(message);
        } catch (NullPointerException npe) {
        }

        // Boosts close themselves after 4000 ms. The timer is not cancelled by an earlier dismiss,
        // but that second dismiss finds outcome null and does not apply the effect again.
        if (kind == FortuneOutcome.OutcomeKind.SmallBoost || kind == FortuneOutcome.OutcomeKind.BigBoost) {
            Handler closeDurationBoostHandler = new Handler();
            closeDurationBoostHandler.postDelayed(AfterSpinDialog.this::dismiss, 4000);
        }

        ImageView currencyIcon = (ImageView) view.findViewById(R.id.currency_icon);
        // Star and money outcomes show their currency badge; other kinds keep the layout's default
        // visibility for it.
        if (kind == FortuneOutcome.OutcomeKind.Stars) {
            currencyIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.star_with_shadow));
            currencyIcon.setVisibility(View.VISIBLE);
        }
        if (kind == FortuneOutcome.OutcomeKind.SmallMoney ||
                kind == FortuneOutcome.OutcomeKind.BigMoney) {
            currencyIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ruble_icon_shadowed));
            currencyIcon.setVisibility(View.VISIBLE);
        }
        if (kind == FortuneOutcome.OutcomeKind.Stars) {
            miniShop.setVisibility(View.VISIBLE);
            miniShop.setTitle(getContext().getString(R.string.roulette_mini_shop_title));

            recyclerView = view.findViewById(R.id.fragment_shop_recycler_view);

            // The second argument is always true here, since this branch runs only for Stars.
            shopAdapter = new ShopMarketRecyclerAdapterMini(0, kind == FortuneOutcome.OutcomeKind.Stars);
            shopAdapter.setListener(adapterListener);

            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), shopAdapter.getSpanCount());
            layoutManager.setSpanSizeLookup(shopAdapter.getSpanSizeLookup());

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(shopAdapter);

            Common.subscribeToIntent("ui_second_tick", broadcastReceiver);
            Common.subscribeToIntent("prices_updated", broadcastReceiver);
        } else {
            miniShop.setVisibility(View.GONE);
        }

        // From API 28 the window draws under a translucent status bar and into display cutouts on
        // the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    @Override
    public void onClick(View v) {
        // The take button only closes; the reward itself is applied inside dismiss.
        dismiss();
    }

    /**
     * Returns false without building any view when no alert was set.
     */
    @Override
    public boolean prepareDialog() {
        Alert alert = getAlert();
        if (alert != null) {
            prepareView(alert.getInfo());
        } else
            return false;
        return true;
    }

    /**
     * Applies the outcome at most once, whichever path closes the dialog: take button, boost
     * timer, purchase result or back press, which Dialog turns into cancel and then dismiss.
     */
    @Override
    public void dismiss() {
        if (outcome != null) {
            outcome.applyEffect();
            outcome = null;
        }
        Common.unsubcribeFromIntent(broadcastReceiver);
        // Dialog.dismiss throws IllegalArgumentException when the window is no longer attached,
        // for example when the boost timer fires late; it is logged instead of crashing the
        // caller.
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
