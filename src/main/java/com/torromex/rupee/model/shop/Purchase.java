package com.torromex.rupee.model.shop;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store purchase, read from the purchase JSON returned by Google Play.
 */
public class Purchase {

    private final String sku;
    private final String token;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        sku = json.optString("productId");
        token = json.optString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
