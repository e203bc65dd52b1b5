/*
 * Shows one shop offer: the star count, the price on the buy button and, when a sale is active,
 * the sale badge, the base amount and a countdown. setShopItem stores the item and calls
 * updateView, and a null item hides the count, the button and the sale views. The owner calls
 * onSecondTick to refresh the sale countdown. Row taps play a tap sound and pass the holder to an
 * optional listener.
 */
package com.torromex.rupee.controller.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torromex.rupee.R;
import com.torromex.rupee.model.shop.ShopItem;
import com.torromex.sound.SoundPlayer;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class MarketItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * updateView sets itemType to UNDEFINED when no item is bound and to DEFAULT when one is.
     */
    private static final int ENUM_ITEM_TYPE_UNDEFINED = 0;
    private static final int ENUM_ITEM_TYPE_DEFAULT = 1;
    private static final int ENUM_ITEM_TYPE_MOPUB = 2;

    private TextView countTextView;
    private TextView buyButton;
    private View saleContainer;
    private View salePercent;
    private TextView saleCountTextView;
    private TextView saleTimer;

    private ShopItem shopItem;
    private int itemType = ENUM_ITEM_TYPE_UNDEFINED;

    /* Shop item number format with digit groups separated by spaces */
    private static final DecimalFormat DECIMAL_FORMAT = (DecimalFormat)NumberFormat.getInstance(Locale.getDefault());
    static {
        // The symbols are a copy, so they are changed and then set back on the shared format.
        DecimalFormatSymbols decimalFormatSymbols = DECIMAL_FORMAT.getDecimalFormatSymbols();
        decimalFormatSymbols.setGroupingSeparator(' ');
        DECIMAL_FORMAT.setDecimalFormatSymbols(decimalFormatSymbols);
    }
    private ShopItemViewHolderListener listener;

    public ShopItemViewHolderListener getListener() {
        return listener;
    }

    public void setListener(ShopItemViewHolderListener listener) {
        this.listener = listener;
    }

    public MarketItemViewHolder(View itemView) {
        super(itemView);

        countTextView = itemView.findViewById(R.id.shop_market_item_count);
        buyButton = itemView.findViewById(R.id.shop_market_item_buy_button);
        saleContainer = itemView.findViewById(R.id.shop_sale_container);
        salePercent = itemView.findViewById(R.id.shop_sale_percent);
        saleCountTextView = itemView.findViewById(R.id.shop_sale_count);
        saleTimer = itemView.findViewById(R.id.sale_timer);

        SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap);

        // onClickListener is a field set before this constructor body runs, so it is non-null here
        // even though it is declared later.
        itemView.setOnClickListener(onClickListener);
    }

    public ShopItem getShopItem() {
        return shopItem;
    }

    public void setShopItem(ShopItem shopItem) {
        this.shopItem = shopItem;
        updateView();
    }

    public void updateView() {
        // Hiding these views clears whatever an earlier item showed in this recycled holder.
        if (shopItem == null) {
            this.itemType = ENUM_ITEM_TYPE_UNDEFINED;
            countTextView.setVisibility(View.GONE);
            buyButton.setVisibility(View.GONE);
            saleContainer.setVisibility(View.GONE);
            salePercent.setVisibility(View.GONE);
            return;
        } else {
            countTextView.setVisibility(View.VISIBLE);
            buyButton.setVisibility(View.VISIBLE);
        }

        buyButton.setText(shopItem.getPrice(itemView.getContext()));
        this.itemType = ENUM_ITEM_TYPE_DEFAULT;

        if (!shopItem.isSaleActive()) {
            countTextView.setText(DECIMAL_FORMAT.format(shopItem.getStars()));
            saleContainer.setVisibility(View.GONE);
            salePercent.setVisibility(View.GONE);
        } else {
            // When the sale flag is set but there is no sale object, the count and sale views keep
            // their earlier state.
            if (shopItem.getSale() != null) {
                int itemStars = shopItem.getStars();
                int saleItemStars = 1 * itemStars;
                // The displayed count adds a sale bonus to the base, with power taken as a
                // fraction of the base and truncated to an int. For example, 1000 stars with power
                // 0.25 shows 1250, and the sale line shows 1000.
                int stars = saleItemStars + (int)(shopItem.getSale().getPower() * saleItemStars);

                countTextView.setText(DECIMAL_FORMAT.format(stars));
                saleCountTextView.setText(DECIMAL_FORMAT.format(saleItemStars));
                saleContainer.setVisibility(View.VISIBLE);
                salePercent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The argument is a color resource id, not a color value. It is resolved through ContextCompat
     * and applied both to the row background and to the sale count text.
     */
    public void setBackgroundColor(int backgroundColor) {
        itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), backgroundColor));
        saleCountTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), backgroundColor));
    }

    /**
     * Writes the timer only while a sale is active. The remaining time is clamped at zero, so an
     * ended sale shows 00:00:00, and 3661 seconds shows 01:01:01 with hours not wrapped.
     */
    public void onSecondTick() {
        if (shopItem == null) {
            return;
        }

        // Update timers for active sales
        if (shopItem.isSaleActive()) {
            long millis = Math.max(0, shopItem.getSale().getEndDate().getTime() - System.currentTimeMillis());
            long seconds = millis / 1000;
            String formattedTime = String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
            saleTimer.setText(formattedTime);
        }
    }

    /**
     * Implemented by the owner to learn which offer row was tapped.
     */
    public interface ShopItemViewHolderListener {
        void onHolderSelected(MarketItemViewHolder selectedHolder);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);

            if (listener != null) {
                listener.onHolderSelected(MarketItemViewHolder.this);
            }
        }
    };

}
