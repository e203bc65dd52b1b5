/*
 * Static helper that checks a store purchase signature with RSA and SHA-1 against a base64 X.509
 * public key.
 */
package com.torromex.rupee.helpers.billing;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public final class BillingHelper {

    private static final String LOG_TAG = BillingHelper.class.getSimpleName();

    private BillingHelper() {
    }

    /**
     * Checks the SHA1withRSA signature of signedData against the base64 X.509 public key. Any error
     * counts as not verified.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The UTF-8 bytes of signedData are what is verified, so the string must be passed
            // exactly as it was signed.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(LOG_TAG, "Purchase signature check failed", e);
            // A false verify result and any thrown exception both end as false, so callers cannot
            // tell a bad signature from a bad key or bad base64.
            return false;
        }
    }
}
