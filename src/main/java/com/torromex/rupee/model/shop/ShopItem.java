/*
 * Holds one shop entry built from a JSON dictionary, and resolves its display caption and price
 * against an Android Context at read time. entityFromDictionary fills the catalogue fields and
 * marks the item as a prototype; same-package code can later attach a sale or an overriding price.
 * getPrice prefers the overridden price, then the default, then a localized free label; getCaption
 * looks up a string resource keyed by the lower-cased caption.
 */
package com.torromex.rupee.model.shop;

import android.content.Context;

import com.torromex.rupee.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class ShopItem {

    private int identifier;

    private String captionInternal;

    private String priceDefault;

    private boolean prototype;

    private String iapName;

    private int stars;

    private int dollarEquivalent;

    private boolean doubleActive;

    private ShopSale sale;

    private long timeToSaleEnd;

    private String overriddenPrice;

    public static ShopItem entityFromDictionary(JSONObject dictionary) throws JSONException {

        ShopItem result = new ShopItem();

        // Each getInt or getString throws JSONException if its key is missing, so a partial
        // dictionary yields no item at all.
        result.identifier = dictionary.getInt("item_id");
        result.captionInternal = dictionary.getString("name");
        result.priceDefault = dictionary.getString("price_default");
        result.iapName = dictionary.getString("iap");
        result.dollarEquivalent = dictionary.getInt("equivalent");
        result.stars = dictionary.getInt("stars");
        // Only items parsed here are prototypes; copy() leaves the flag false.
        result.prototype = true;

        return result;

    }

    public int getIdentifier() {
        return identifier;
    }

    public boolean isPrototype() {
        return prototype;
    }

    public int getStars() {
        return stars;
    }

    public String getPrice(Context context) {
        // An override set through setOverriddenPrice wins even over a null default, so an
        // overridden item never shows the free label.
        if(overriddenPrice != null) {
            return overriddenPrice;
        }

        if(priceDefault == null) {
            return context.getResources().getString(R.string.shop_item_price_free);
        }

        return priceDefault;
    }

    public String getCaption(Context context) {
        if(captionInternal == null) {
            return captionInternal;
        }

        // The lower-cased caption is used as a string resource name for localization
        String localizationKey = captionInternal.toLowerCase(Locale.ENGLISH);

        // getIdentifier returns 0 when no string resource has that name, e.g. caption "Gold" looks
        // up a resource named "gold".
        int identifier = context.getResources().getIdentifier(localizationKey, "string",
                context.getPackageName());

        if(identifier == 0) {
            return captionInternal;
        }

        return context.getString(identifier);
    }

    public String getIapName() {
        return iapName;
    }

    public int getDollarEquivalent() {
        return dollarEquivalent;
    }

    public boolean isDoubleActive() {
        return doubleActive;
    }

    public void setDoubleActive(boolean doubleActive) {
        this.doubleActive = doubleActive;
    }

    public ShopSale getSale() {
        return sale;
    }

    void setSale(ShopSale sale) {
        this.sale = sale;
    }

    public boolean isSaleActive() {
        // With no sale attached the item is never reported as on sale.
        if(sale == null) {
            return false;
        }

        return sale.isActive();
    }

    public long getTimeToSaleEnd() {
        return timeToSaleEnd;
    }

    public String getOverriddenPrice() {
        return overriddenPrice;
    }

    void setOverriddenPrice(String overriddenPrice) {
        this.overriddenPrice = overriddenPrice;
    }

    /**
     * Copies only the catalogue fields; prototype, dollar equivalent, double flag, sale and
     * overridden price stay at their defaults.
     */
    public ShopItem copy() {
        ShopItem copy = new ShopItem();

        copy.identifier = this.identifier;
        copy.captionInternal = this.captionInternal;
        copy.priceDefault = this.priceDefault;
        copy.iapName = this.iapName;
        copy.stars = this.stars;

        return copy;
    }

}
