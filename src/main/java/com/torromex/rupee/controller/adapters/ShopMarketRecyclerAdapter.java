/*
 * Builds the shop grid from every shop item sorted by identifier, optionally keeping only those
 * above a star threshold, followed by one full-width daily bonus row. The grid uses six spans, so
 * the first three items share a row and later items go two per row. onBindViewHolder sets side
 * margins to match each item's place in that grid. A caller must hand getSpanCount and
 * getSpanSizeLookup to its GridLayoutManager for this layout to appear. onSecondTick refreshes the
 * daily bonus holder and every attached item holder.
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
import com.torromex.rupee.controller.viewHolders.DailyBonusViewHolder;
import com.torromex.rupee.controller.viewHolders.EmptyViewHolder;
import com.torromex.rupee.controller.viewHolders.MarketItemViewHolder;
import com.torromex.rupee.helpers.DimensionHelper;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.shop.ShopItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Адаптер для магазина.
 */
public class ShopMarketRecyclerAdapter extends RecyclerView.Adapter {
    /**
     * Six is divisible by both 3 and 2, so a row can hold three items of 2 spans or two items of 3
     * spans.
     */
    private static final int SPAN_COUNT = 6;
    private static final int ENUM_ITEM_TYPE_SHOP_ITEM = 1;
    private static final int ENUM_ITEM_TYPE_OFFSET = 2;
    private static final int ENUM_ITEM_TYPE_DAILY_BONUS = 3;


    private List<ShopItem> shopItems = null;

    /**
     * The last daily bonus holder created, kept so that onSecondTick can refresh it without a
     * rebind.
     */
    private DailyBonusViewHolder dailyBonusViewHolder;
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

    private int starsRequired;

    /**
     * Конструктор адаптера
     * @param starsRequired если больше нуля, остаются только товары, у которых звезд больше этого значения
     */
    public ShopMarketRecyclerAdapter(int starsRequired) {
        shopItems = Manager.getEntityManager().getAllShopItems();
        this.starsRequired = starsRequired;
        // With no list the adapter stays empty: getItemCount returns 0, so the bonus row is not
        // shown either.
        if (shopItems == null) return;
        Collections.sort(shopItems, new Comparator<ShopItem>() {
            @Override
            public int compare(ShopItem o1, ShopItem o2) {
                // Sorts by ascending identifier; for example, identifiers 7, 2, 5 become 2, 5, 7.
                return o1.getIdentifier() - o2.getIdentifier();
            }
        });

        // With no threshold, items are kept as they are, null entries included.
        if (starsRequired <= 0) return;

        for (int i = 0; i < shopItems.size(); i++){
            ShopItem item = shopItems.get(i);
            // Null items and items with stars at or below the threshold are removed; with
            // threshold 2 and stars 1, 3, 2, 5, only the items with 3 and 5 remain.
            if (item == null || item.getStars() <= this.starsRequired) {
                shopItems.remove(i);
                // Stepping back makes the loop read index i again, which now holds the item that
                // followed the removed one.
                i--;
            }
        }
    }

    public ShopMarketRecyclerAdapter() {
        this(0);
    }


    /**
     * Создаем айтем магазина или оффсет в зависимости от типа
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // viewType comes from getItemViewType; a value outside these cases falls through to the
        // exception below.
        switch (viewType) {
            case ENUM_ITEM_TYPE_SHOP_ITEM:
                View view = inflater.inflate(R.layout.layout_shop_market_item, parent, false);
                MarketItemViewHolder holder = new MarketItemViewHolder(view);
                holder.setListener(shopItemViewHolderListener);
                return holder;
            case ENUM_ITEM_TYPE_OFFSET:
                View offset = inflater.inflate(R.layout.layout_shop_market_offset, parent, false);
                return new EmptyViewHolder(offset);
            case ENUM_ITEM_TYPE_DAILY_BONUS:
                // Overwritten each time a bonus holder is created, so only the newest one is
                // refreshed each second.
                dailyBonusViewHolder = new DailyBonusViewHolder(inflater.inflate(R.layout.layout_shop_daily_bonus_item, parent, false));
                return dailyBonusViewHolder;
        }

        throw new RuntimeException("In switch we should process all type of view");
    }

    /**
     * Отмеряем боковые отступы для первых айтемов в зависимости от позиции
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        // Only shop items get margins set here; the bonus row keeps the margins from its layout.
        if (viewType == ENUM_ITEM_TYPE_SHOP_ITEM) {
            //отрезаем края
            switch (position) {
                case 0:
                    params.setMargins(scaleSize(14), params.topMargin, scaleSize(5), params.bottomMargin);
                    break;
                case 3:
                case 5:
                    params.setMargins(scaleSize(14), params.topMargin, scaleSize(6), params.bottomMargin);
                    break;
                case 1:
                    params.setMargins(scaleSize(5), params.topMargin, scaleSize(5), params.bottomMargin);
                    break;
                case 2:
                    params.setMargins(scaleSize(5), params.topMargin, scaleSize(14), params.bottomMargin);
                    break;
                case 4:
                case 6:
                    params.setMargins(scaleSize(6), params.topMargin, scaleSize(14), params.bottomMargin);
                    break;
                default:
                    // Later rows follow the same rule: position 7 is odd, so it sits in the left
                    // column with 14 left and 6 right, while position 8 gets 6 left and 14 right.
                    if (position % 2 == 1)
                        params.setMargins(scaleSize(14), params.topMargin, scaleSize(6), params.bottomMargin);
                    else
                        params.setMargins(scaleSize(6), params.topMargin, scaleSize(14), params.bottomMargin);
                    break;
            }
            // The params are set back so the new margins take effect; a recycled holder would
            // otherwise keep the margins of its last position.
            holder.itemView.setLayoutParams(params);
        }

        switch (viewType) {
            case ENUM_ITEM_TYPE_SHOP_ITEM:
                ((MarketItemViewHolder)holder).setShopItem(shopItems.get(position));
                break;
            case ENUM_ITEM_TYPE_DAILY_BONUS:
                ((DailyBonusViewHolder)holder).updateView();
                break;
        }
    }

    /**
     * Called only with positions below getItemCount, so shopItems is non-null here.
     */
    @Override
    public int getItemViewType(int position) {
        // The daily bonus row follows the shop items.
        return position < shopItems.size() ? ENUM_ITEM_TYPE_SHOP_ITEM : ENUM_ITEM_TYPE_DAILY_BONUS;
    }

    private MarketItemViewHolder.ShopItemViewHolderListener shopItemViewHolderListener = new MarketItemViewHolder.ShopItemViewHolderListener() {
        @Override
        public void onHolderSelected(MarketItemViewHolder holder) {
            // Forwarded only when a listener is set and the tapped holder has an item.
            if (listener != null && holder != null && holder.getShopItem() != null) {
                listener.onShopItemSelected(holder.getShopItem());
            }
        }
    };

    @Override
    public int getItemCount() {
        // One extra row holds the daily bonus; for example, 5 items give 6 rows, with the bonus at
        // position 5.
        return shopItems == null ? 0 : shopItems.size() + 1;
    }

    /**
     * Positions 0-2 take 2 of the 6 spans, a third of the width. Later positions take 3 spans,
     * half the width. The daily bonus row takes the whole width.
     */
    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // The bonus position is tested first, so it gets the full width even with fewer than
            // three items before it; with 2 items the bonus is at position 2 and takes 6 spans.
            final int gridCapacity = SPAN_COUNT/2; // 3

            //первые элементы занимают треть ширины, остальные половину
            if (position == shopItems.size())
                return SPAN_COUNT;
            else if (position < gridCapacity)
                return 2;
            else
                return 3;
        }
    };

    public int getSpanCount() {
        return SPAN_COUNT;
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }


    /**
     * Item holders currently attached to the window; onSecondTick walks this list.
     */
    private List<MarketItemViewHolder> marketItemViewHolders = new ArrayList<>();

    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        if(!(holder instanceof MarketItemViewHolder)) return;
        marketItemViewHolders.add(((MarketItemViewHolder)holder));
    }

    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Holders of other types were never added, so removing them changes nothing.
        marketItemViewHolders.remove(holder);
    }

    /**
     *  Обновляем все видимые айтэмы магазина и ежедневный бонус
     */
    public void onSecondTick() {
        // The kept bonus holder is refreshed whether or not it is on screen, because it is held
        // until a newer one replaces it.
        if (dailyBonusViewHolder != null) {
            dailyBonusViewHolder.updateView();
        }
        for (MarketItemViewHolder holder : marketItemViewHolders) {
            holder.onSecondTick();
        }
    }

    /**
     * Converts a margin value through DimensionHelper using the application context, so it works
     * without a view at hand.
     */
    private int scaleSize(float value) {
        return DimensionHelper.getDimensionPixelSize(ClickerCoreApplication.getContext(), value);
    }
}
