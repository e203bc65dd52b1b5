/*
 * Holds one flag, whether the in-app purchase was bought, and reads and writes it as JSON under
 * the key "iap_purchased".
 */
package com.torromex.rupee.model.shop;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopState implements IShopState {

    private static final String CDR_IAP_PURCHASED = "iap_purchased";

    private boolean purchased;

    @Override
    public boolean isIapPurchased() {
        return purchased;
    }

    public void setIapPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    //
    // JSON support
    //

    public static ShopState initWithCoder(JSONObject coder) {
        ShopState shopState = new ShopState();
        // A missing or non-boolean value reads as false.
        shopState.setIapPurchased(coder.optBoolean(CDR_IAP_PURCHASED));
        return shopState;
    }

    public void encodeWithCoder(JSONObject coder) {
        try {
            // A JSON error is only printed and is not passed to the caller.
            coder.put(CDR_IAP_PURCHASED, purchased);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
