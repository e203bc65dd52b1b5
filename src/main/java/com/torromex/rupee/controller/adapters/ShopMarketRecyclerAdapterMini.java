/*
 * Builds a compact shop of at most three items, the lowest by identifier, with one item per span
 * in a three-span grid. Each row holder forwards taps to the outer listener through a shared
 * holder listener. Holders attached to the window are kept so that onSecondTick can refresh them.
 * Callers pass getSpanCount and getSpanSizeLookup to their GridLayoutManager.
 */
package com.torromex.rupee.controller.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torromex.rupee.R;
import com.torromex.rupee.controller.core.ClickerCoreApplication;
import com.torromex.rupee.controller.viewHolders.MarketItemViewHolder;
import com.torromex.rupee.helpers.DimensionHelper;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.shop.ShopItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Компактный магазин из трех айтемов
 */
public class ShopMarketRecyclerAdapterMini extends RecyclerView.Adapter {
    /**
     * With each item taking one span, three spans fit all three items in a single row.
     */
    private static final int SPAN_COUNT = 3;

    private static final int ENUM_ITEM_TYPE_SHOP_ITEM = 1;

    private List<ShopItem> shopItems = null;
    private boolean starsMode = true;

    private ShopMarketRecyclerAdapterListener listener;

    public ShopMarketRecyclerAdapterListener getListener() {
        return listener;
    }

    public void setListener(ShopMarketRecyclerAdapterListener listener) {
        this.listener = listener;
    }

    public interface ShopMarketRecyclerAdapterListener {
        void onShopItemSelected(ShopItem shopItem);
    }

    /**
     * The list is sorted but not filtered, so the items shown are the three lowest identifiers;
     * with identifiers 9, 4, 6, 1 the row shows 1, 4, 6.
     */
    public ShopMarketRecyclerAdapterMini(int starsRequired, boolean starsMode) {
        super();
        this.starsMode = starsMode;
        shopItems = Manager.getEntityManager().getAllShopItems();
        // A null list leaves the adapter empty, because getItemCount then returns 0.
        if (shopItems == null) return;
        Collections.sort(shopItems, (o1, o2) -> o1.getIdentifier() - o2.getIdentifier());
    }

    public ShopMarketRecyclerAdapterMini() {
        this(0, true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every position uses the same view type, so viewType is not needed.
        return prepareShopItem(LayoutInflater.from(parent.getContext()), parent);
    }

    private MarketItemViewHolder prepareShopItem(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.layout_shop_market_item, parent, false);
        MarketItemViewHolder holder = new MarketItemViewHolder(view);
        holder.setListener(shopItemViewHolderListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        // Margins are set on every bind because a recycled holder keeps those of its previous
        // position.
        if (position == 5 || position == 8)
            params.setMargins(scaleSize(14), params.topMargin, scaleSize(4.5f), params.bottomMargin);
        else if (position == 7)
            params.setMargins(scaleSize(4.5f), params.topMargin, scaleSize(14), params.bottomMargin);
        else
            params.setMargins(scaleSize(7.5f), params.topMargin, scaleSize(7.5f), params.bottomMargin);
        holder.itemView.setLayoutParams(params);

        switch (viewType) {
            case ENUM_ITEM_TYPE_SHOP_ITEM:
                    ((MarketItemViewHolder)holder).setShopItem(shopItems.get(position));
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a single view type, RecyclerView can reuse any holder for any position.
        return ENUM_ITEM_TYPE_SHOP_ITEM;
    }

    private MarketItemViewHolder.ShopItemViewHolderListener shopItemViewHolderListener = new MarketItemViewHolder.ShopItemViewHolderListener() {
        @Override
        public void onHolderSelected(MarketItemViewHolder holder) {
            // Taps reach the listener only when one is set and the holder has an item.
            if (listener != null && holder != null && holder.getShopItem() != null) {
                listener.onShopItemSelected(holder.getShopItem());
            }
        }
    };

    @Override
    public int getItemCount() {
        // At most three items, and never more than the source list holds, because
        // onBindViewHolder reads each position from it.
        return shopItems == null ? 0 : Math.min(3, shopItems.size());
    }


    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // Every item takes one of the three spans, a third of the width.
            return 1;
        }
    };

    public int getSpanCount() {
        return SPAN_COUNT;
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }


    /**
     * Item holders between their attach and detach callbacks; onSecondTick walks only these.
     */
    private List<MarketItemViewHolder> marketItemViewHolders = new ArrayList<>();

    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // onCreateViewHolder makes only MarketItemViewHolders, so this check passes for every
        // holder here.
        if(!(holder instanceof MarketItemViewHolder)) return;
        marketItemViewHolders.add(((MarketItemViewHolder)holder));
    }

    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        marketItemViewHolders.remove(holder);
    }

    /**
     * Passes the tick to every attached item holder; holders off screen get fresh data when they
     * are rebound.
     */
    public void onSecondTick() {
        for (MarketItemViewHolder holder : marketItemViewHolders) {
            holder.onSecondTick();
        }
    }



    /**
     * Converts margin values through DimensionHelper with the application context, so no view is
     * needed.
     */
    private int scaleSize(float value) {
        return DimensionHelper.getDimensionPixelSize(ClickerCoreApplication.getContext(), value);
    }
}
