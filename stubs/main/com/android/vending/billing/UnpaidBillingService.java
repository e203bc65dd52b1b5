// Stand-in for the Play Store billing service binder. It never takes payment: prices come from the
// catalogue given to it, every buy request answers BILLING_UNAVAILABLE, nothing is owned and
// nothing can be consumed. Register it for bindIntent() (Robolectric:
// ShadowApplication.setComponentNameAndServiceForBindServiceForIntent(bindIntent(), COMPONENT, binder)).
package com.android.vending.billing;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UnpaidBillingService extends IInAppBillingService.Stub {

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";
    public static final ComponentName COMPONENT =
            new ComponentName(STORE_PACKAGE, UnpaidBillingService.class.getName());

    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_DEVELOPER_ERROR = 5;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    // SKU -> displayed price.
    private final Map<String, String> prices;

    public UnpaidBillingService(Map<String, String> prices) {
        this.prices = new HashMap<>(prices);
    }

    /** The intent ShopManager binds with. */
    public static Intent bindIntent() {
        return new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            throws RemoteException {
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null) {
            return response(RESULT_DEVELOPER_ERROR);
        }

        // Only SKUs in the catalogue are listed.
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String sku : skus) {
                String price = prices.get(sku);
                if (price != null) {
                    // Each entry holds only productId, type and price, while Play Store details
                    // also carry fields such as title, description and price_amount_micros.
                    details.add(new JSONObject().put("productId", sku).put("type", type)
                            .put("price", price).toString());
                }
            }
        } catch (JSONException e) {
            throw new RemoteException(e.getMessage());
        }

        Bundle result = response(RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return response(RESULT_BILLING_UNAVAILABLE);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = response(RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return RESULT_ITEM_NOT_OWNED;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, code);
        return bundle;
    }
}
