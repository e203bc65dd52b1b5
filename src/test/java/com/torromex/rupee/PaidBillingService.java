package com.torromex.rupee;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

/**
 * Test-only billing binder that answers paid: every buy request is accepted and its purchase is
 * signed with this binder's own RSA key (the store's key is not at hand). Consumed tokens are kept.
 */
public class PaidBillingService extends IInAppBillingService.Stub {
    /**
     * Tokens are appended in call order, duplicates included; for purchases made here they read
     * "token-" plus the SKU.
     */
    public final List<String> consumed = new ArrayList<>();
    /** The store's answer to the last buy request, to be delivered as the activity result. */
    public Intent result;
    /**
     * Each instance generates its own key pair, and only the private half is used in this class.
     */
    private final KeyPair key;

    public PaidBillingService() throws Exception {
        key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        Bundle answer = ok();
        answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
        try {
            // The developer payload is echoed as given, and the token is derived from the SKU, so
            // repeated buys of one SKU share a token.
            String data = new JSONObject().put("packageName", packageName).put("productId", sku)
                    .put("purchaseToken", "token-" + sku).put("developerPayload", payload).toString();
            // The signature covers exactly this JSON string, so anything verifying it must use the
            // same bytes from INAPP_PURCHASE_DATA.
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(key.getPrivate());
            signer.update(data.getBytes("UTF-8"));
            // Response code 0 means OK in this billing API. NO_WRAP keeps the Base64 signature on
            // one line.
            result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                    .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
        } catch (Exception e) {
            // Checked signing and encoding errors are rethrown unchecked, since the binder method
            // declares none.
            throw new IllegalStateException(e);
        }
        Bundle answer = ok();
        // The pending intent only targets the purchase action; the purchase details live in
        // result.
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
        // Empty, parallel item, data and signature lists: no owned purchases are reported.
        Bundle answer = ok();
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String token) {
        // Always reports success (0), whatever the token.
        consumed.add(token);
        return 0;
    }

    /**
     * Every answer starts from this OK bundle.
     */
    private static Bundle ok() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        return bundle;
    }
}
