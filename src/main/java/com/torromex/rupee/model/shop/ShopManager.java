/*
 * Runs in-app purchases through the Play billing service, version 3 of its binder interface.
 * bindService connects, and the connection callback stores the binder in service, replays
 * purchases the store still reports as owned, and fetches prices once. Prices are fetched on a
 * worker thread and applied on the main thread. buyShopItem starts the store's purchase screen,
 * and the host activity must pass its result to onActivityResult. That method checks the signature
 * against pblckKey, has the purchase confirmed remotely, consumes the token and credits stars.
 */
package com.torromex.rupee.model.shop;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.torromex.rupee.Common;
import com.torromex.rupee.controller.core.ClickerCoreApplication;
import com.torromex.rupee.helpers.SecureHelper;
import com.torromex.rupee.helpers.SqbaHelper;
import com.torromex.rupee.helpers.billing.BillingHelper;
import com.torromex.rupee.model.Block;
import com.torromex.rupee.model.CancelableBlock;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.socialCore.ObjectCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopManager {

    private static final String LOG_TAG = ShopManager.class.getSimpleName();
    private static final int APPSTORE_MULTIPLIER = 65;

    private ShopState shopState;

    /**
     * Written by the connection callbacks and read again on the pricing worker thread, so it is
     * volatile for visibility across threads.
     */
    private volatile IInAppBillingService service;

    /**
     * Built once in init from three string pieces and passed as the key argument of every
     * BillingHelper.verifyPurchase call.
     */
    private String pblckKey = null;

    /**
     * Set by the latest successful buyShopItem; this class only ever calls its onCancel, when the
     * purchase screen returns a non-OK result.
     */
    private CancelableBlock<Void> shopCallback;
    /**
     * Results carrying any other request code are ignored by onActivityResult.
     */
    private static final int REQUEST_CODE = 10001;
    /**
     * Set while a price query is in flight so that overlapping updatePrices calls return early;
     * each failure path clears it so a later call can retry.
     */
    private volatile boolean priceInUpdate = false;
    /**
     * Set only after a complete successful pass, after which updatePrices always returns without
     * querying again.
     */
    private volatile boolean pricesUpdated = false;

    // Key for getting the buy intent bundle from the response.
    private static final String KEY_BUY_INTENT = "BUY_INTENT";

    private static final int BILLING_API_VERSION = 3;
    private static final int BILLING_RESPONSE_RESULT_OK = 0;

    private static final String ENUM_BILLING_TYPE_INAPP = "inapp";
    private static final String ENUM_BILLING_TYPE_SUBS = "subs";

    /**
     * The product for which processBuyShopItem adds no stars and only saves state.
     */
    private static final String SHOP_ITEM_MEGAPACK = "com.5craft.pplClickerDC.iap.megaPack";

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    private ShopManager(ShopState shopState) {
        // A null state is replaced by a fresh ShopState, so getShopState never returns null.
        this.shopState = shopState == null ? new ShopState() : shopState;
        init();
    }

    public static ShopManager newWithState(ShopState shopState) {
        return new ShopManager(shopState);
    }

    public IShopState getShopState() {
        return shopState;
    }

    private void init() {
        // The key is the first string with each char shifted down by one, then the middle literal,
        // then the last string reversed and shifted up by one; the pieces must stay in this order.
        this.pblckKey = decrementEachLetter("NJJCJkBOChlriljH:x1CBRFGBBPDBR9BNJJCDhLDBRFBsVYTWbi:PEVO:8")
                + getMiddleBit()
                + incrementEachLetter(reverseString("A@P@CHPkJr4RWsJXCFtveyMHVdy@VinPeW3"));
    }

    private String incrementEachLetter(String str) {
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            // Adds one to each UTF-16 code unit, so 'a' (97) becomes 'b' (98).
            charArray[i] = (char)(((int) (charArray[i])) + 1);
        }
        return new String(charArray);
    }

    private String decrementEachLetter(String str) {
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            // Subtracts one from each code unit, so 'b' (98) becomes 'a' (97).
            charArray[i] = (char)(((int) (charArray[i])) - 1);
        }
        return new String(charArray);
    }

    private String getMiddleBit() {
        return "vA0FVQH012oTpxCcig4OBPSBzf8D6/aOOZba7KQo3Pr/Wf05byAN1K26OJ4AOQdpe5+U" +
                "QMCyAHF8WzSKZWis2n0zw632JyL9xKHv6M9JpW2cTAitje76kyQ70L5qe2mm" +
                "+ydT1paxQyl0LupkiaJDzPoVUCfyD3g1CZTA/gadKfjMpuYPE+TVNdBoriWEN9+Ma2" +
                "IzNcuD6uZ9baKFEFCkKKCqNL/DKA5+HhYYZnUxO1Bk7Yatpovr4Wa973zoto" +
                "GwCHnSWzIt9yOmQwe/qisCMWcnRBqC7boCFBtleS/4xY/";
    }

    private String reverseString(String str) {
        return new StringBuilder(str).reverse().toString();
    }


    // Copies the stored shop sales onto their shop items.
    public void initializeSales() {
        // Each sale is copied before it is attached, so items do not share the stored instance,
        // and the copy carries prototype false; sales whose item id matches no shop item are
        // skipped.
        List<ShopSale> allSales = Manager.getEntityManager().getAllShopSales();
        for (ShopSale sale : allSales) {
            ShopItem shopItem = Manager.getEntityManager().shopItemWithId(sale.getShopItemId());
            if (shopItem == null) {
                continue;
            }
            shopItem.setSale(sale.copy());
        }
    }


    /**
     * The same sale instance is assigned to every item, so later setter calls on it affect all
     * items at once.
     */
    public void setSale(ShopSale sale) {
        List<ShopItem> allShopItems = Manager.getEntityManager().getAllShopItems();
        for (ShopItem shopItem : allShopItems) {
            shopItem.setSale(sale);
        }
    }

    /**
     * Every failure is only logged and the callback is not invoked, including an unbound service,
     * where service is null and the resulting NullPointerException is caught below.
     */
    public void buyShopItem(Activity activity, ShopItem shopItem, CancelableBlock<Void> callback) {
        try {
            String payload = SecureHelper.generateRandomString(10);

            Bundle buyIntentBundle = service.getBuyIntent(BILLING_API_VERSION, activity.getPackageName(),
                    shopItem.getIapName(), ENUM_BILLING_TYPE_INAPP, payload);
            // A non-OK code from the store aborts before shopCallback is replaced, so the previous
            // callback stays in place.
            int responseCode = buyIntentBundle.getInt(RESPONSE_CODE);
            if (responseCode != BILLING_RESPONSE_RESULT_OK) {
                throw new Exception("Generate bundle is failed. Response code is " + responseCode);
            }

            shopCallback = callback;

            PendingIntent pendingIntent = buyIntentBundle.getParcelable(KEY_BUY_INTENT);
            // The chosen purchase comes back through the activity's onActivityResult with
            // REQUEST_CODE; the empty fill-in intent and zero flags leave the sender's intent
            // unchanged.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            Log.e(LOG_TAG, "buy exception", e);
        }
    }

    /**
     * Sends the IAP name of every shop item in one query under the ITEM_ID_LIST key; the call
     * returns at once when prices are already applied or a query is running.
     */
    public void updatePrices() {
        if(pricesUpdated || priceInUpdate) {
            return;
        }

        priceInUpdate = true;
        List<ShopItem> itemList = Manager.getEntityManager().getAllShopItems();
        ArrayList<String> skuList = new ArrayList<>(itemList.size());
        for (ShopItem item : itemList) {
            skuList.add(item.getIapName());
        }


        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skuList);
        Context context = ClickerCoreApplication.getContext();
        getSkuDeatils(context, query);
    }

    /**
     * The binder call blocks on IPC, so it runs on a new thread. The service field is read again
     * inside the thread. A disconnect between the check and the call shows up as a
     * NullPointerException and is handled like a remote failure.
     */
    private void getSkuDeatils(final Context context, final Bundle querySkus) {
        if (service == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle skuDetails = service.getSkuDetails(BILLING_API_VERSION,
                            context.getPackageName(), ENUM_BILLING_TYPE_INAPP, querySkus);
                    updateSkuDetails(skuDetails);
                } catch (RemoteException e) {
                    priceInUpdate = false;
                } catch (NullPointerException e) {
                    priceInUpdate = false;
                }
            }
        }).start();
    }

    private void updateSkuDetails(final Bundle skuDetails) {
        // Posting to the main looper keeps item updates and the broadcast on the UI thread,
        // whatever thread the query ran on.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int responseCode = skuDetails.getInt(RESPONSE_CODE);
                if (responseCode != BILLING_RESPONSE_RESULT_OK) {
                    priceInUpdate = false;
                    return;
                }

                // Each entry is a JSON string; its price string becomes the overridden price of
                // every item whose IAP name equals productId, and items absent from the list keep
                // their prices.
                ArrayList<String> resultList = skuDetails.getStringArrayList("DETAILS_LIST");
                try {
                    for (String detail : resultList) {
                        JSONObject object = new JSONObject(detail);
                        String itemId = object.getString("productId");
                        String price = object.getString("price");

                        List<ShopItem> itemList = Manager.getEntityManager().getAllShopItems();
                        for (ShopItem item : itemList) {
                            if (!item.getIapName().equals(itemId)) {
                                continue;
                            }
                            item.setOverriddenPrice(price);
                        }
                    }
                    // The flags change only after the whole list is applied. A missing key throws
                    // JSONException partway through, and prices already applied stay while
                    // pricesUpdated remains false, so a later call queries again.
                    pricesUpdated = true;
                    priceInUpdate = false;
                    // Sent after the flags change, so a listener that calls updatePrices again
                    // returns early.
                    Common.sendIntent("prices_updated");
                } catch (JSONException e) {
                    priceInUpdate = false;
                }
            }
        });

    }

    /**
     * Credits stars for every product except the mega pack. Example: 100 stars, sale power 0.5,
     * sale and double both active gives 100 + 50 + 100 + 50 = 300. The int cast truncates, so 10
     * stars at power 0.25 adds 2, not 2.5.
     */
    private void processBuyShopItem(ShopItem shopItem) {
        if (!shopItem.getIapName().equals(SHOP_ITEM_MEGAPACK)) {

            //add stars
            Manager.getGameManager().addStars(shopItem.getStars());

            if (shopItem.isSaleActive()) {
                Manager.getGameManager().addStars((int)((double)shopItem.getStars() * shopItem.getSale().getPower()));
            }

            if (shopItem.isDoubleActive()) {
                Manager.getGameManager().addStars(shopItem.getStars());

                if (shopItem.isSaleActive()) {
                    Manager.getGameManager().addStars((int)((double)shopItem.getStars() * shopItem.getSale().getPower()));
                }
            }
        }
        // Persists the new total for every product, the mega pack included.
        Manager.saveState();
    }

    /**
     * A cancelled or failed purchase screen only notifies shopCallback. A non-OK store response
     * code returns silently. Missing purchase data or signature throws out to the calling
     * activity.
     */
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            if (shopCallback != null) {
                shopCallback.onCancel();
            }
            return;
        }

        final int responseCode = getResponseCodeFromIntent(data);
        final String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        final String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

        if (resultCode != Activity.RESULT_OK || responseCode != BILLING_RESPONSE_RESULT_OK) {
            return;
        }

        if (purchaseData == null || dataSignature == null) {
            throw new NullPointerException("PurchaseData or DataSignature is null.");
        }

        try {
            final Purchase finalPurchase = new Purchase(ENUM_BILLING_TYPE_INAPP, purchaseData, dataSignature);
            final String sku = finalPurchase.getSku();

            // A purchase that fails the signature check is consumed without credit, so the store
            // stops returning it as owned.
            if (BillingHelper.verifyPurchase(pblckKey, purchaseData, dataSignature) == false) {
                Log.e(LOG_TAG, "Purchase signature verification failed for SKU" + finalPurchase.getSku());
                // Just consume, no verify
                service.consumePurchase(BILLING_API_VERSION, activity.getPackageName(), finalPurchase.getToken());
                return;
            }

            // A product unknown to the entity manager is consumed the same way, without credit.
            final ShopItem shopItem = getShopItemBySku(sku);
            if(shopItem == null) {
                service.consumePurchase(BILLING_API_VERSION, activity.getPackageName(), finalPurchase.getToken());
                return;
            }

            // Check billing
            SqbaHelper.getInstanse().checkBilling((float) shopItem.getDollarEquivalent(), dataSignature, purchaseData,
                    new ObjectCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            Manager.getAnalyticsManager().sendPurchaseInYaMetric(purchaseData, dataSignature, shopItem.getDollarEquivalent());
                            try {
                                if(result) {
                                    // Consuming before crediting means a RemoteException skips the
                                    // stars, and the purchase is then still reported as owned for
                                    // a later replay.
                                    service.consumePurchase(BILLING_API_VERSION, activity.getPackageName(), finalPurchase.getToken());
                                    processBuyShopItem(shopItem);
                                }
                                else {
                                    service.consumePurchase(BILLING_API_VERSION, activity.getPackageName(), finalPurchase.getToken());
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(Exception exception) {
                            Log.e(LOG_TAG, "Can't consume InApp", exception);
                        }
                    });
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Broken answer from GooglePlay", e);
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "Can't consume InApp", e);
        }
    }

    /**
     * A missing code counts as 0, the OK value; a Long is narrowed to int, and any other type
     * throws.
     */
    private int getResponseCodeFromIntent(Intent data) {
        // The response code may arrive either as an Integer or as a Long.
        Object responseCode = data.getExtras().get(RESPONSE_CODE);
        if (responseCode == null) {
            return 0;
        }
        else if (responseCode instanceof Integer) {
            return (Integer) responseCode;
        }
        else if (responseCode instanceof Long) {
            return (int) ((Long)responseCode).longValue();
        }
        else {
            throw new RuntimeException("Unexpected type for intent response code: " + responseCode.getClass().getName());
        }
    }

    /**
     * Replays purchases the store still lists as owned, using the first result page only because
     * the continuation argument is null. Entries without a matching signature are skipped. A null
     * entry, a failed signature or an unknown product ends the scan, and later entries wait for
     * the next connection.
     */
    private void checkPurchasedItems() {
        try {
            Bundle inappPurchaseBundle = service.getPurchases(BILLING_API_VERSION, ClickerCoreApplication.getContext().getPackageName(), ENUM_BILLING_TYPE_INAPP, null);
            int responseCode = inappPurchaseBundle.getInt(RESPONSE_CODE);
            if (responseCode != BILLING_RESPONSE_RESULT_OK) {
                throw new Exception("Responce code is " + responseCode);
            }

            List<String> purchasedItems = inappPurchaseBundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> purchaseData = inappPurchaseBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> dataSignature = inappPurchaseBundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            String continuationToken = inappPurchaseBundle.getString("INAPP_CONTINUATION_TOKEN");

            for (int i = 0; i < purchaseData.size(); i++) {
                if(dataSignature == null || dataSignature.size() <= i) {
                    continue;
                }

                final String curPurchaseData = purchaseData.get(i);
                final String curDataSignature = dataSignature.get(i);

                if (curPurchaseData == null || curDataSignature == null) {
                    throw new NullPointerException("PurchaseData or DataSignature is null.");
                }

                try {
                    final Purchase finalPurchase = new Purchase(ENUM_BILLING_TYPE_INAPP, curPurchaseData, curDataSignature);
                    final String sku = finalPurchase.getSku();

                    if (BillingHelper.verifyPurchase(pblckKey, curPurchaseData, curDataSignature) == false) {
                        Log.e(LOG_TAG, "Purchase signature verification failed for SKU" + finalPurchase.getSku());
                        // Just consume, no verify
                        service.consumePurchase(BILLING_API_VERSION, ClickerCoreApplication.getContext().getPackageName(), finalPurchase.getToken());
                        return;
                    }

                    final ShopItem shopItem = getShopItemBySku(sku);
                    if(shopItem == null) {
                        service.consumePurchase(BILLING_API_VERSION, ClickerCoreApplication.getContext().getPackageName(), finalPurchase.getToken());
                        return;
                    }

                    // Check billing
                    Manager.getNetworkManager().requestCheckBilling(Manager.getGeneralState().getPlayerId(), curDataSignature, curPurchaseData, shopItem.getDollarEquivalent(),
                            new Block<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject result) {
                                    Manager.getAnalyticsManager().sendPurchaseInYaMetric(curPurchaseData, curDataSignature, shopItem.getDollarEquivalent());
                                    try {
                                        boolean verify = result.optBoolean("verify", false);
                                        if(verify) {
                                            service.consumePurchase(BILLING_API_VERSION, ClickerCoreApplication.getContext().getPackageName(), finalPurchase.getToken());
                                            processBuyShopItem(shopItem);
                                        }
                                        else {
                                            service.consumePurchase(BILLING_API_VERSION, ClickerCoreApplication.getContext().getPackageName(), finalPurchase.getToken());
                                        }


                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFail(Exception exception) {
                                    try {
                                        service.consumePurchase(BILLING_API_VERSION, ClickerCoreApplication.getContext().getPackageName(), finalPurchase.getToken());
                                    } catch (RemoteException e) {
                                        Log.e(LOG_TAG, "Can't consume InApp", exception);
                                    }
                                }
                            });
                } catch (JSONException e) {
                    // A malformed purchase entry or a failed consume ends the whole scan rather
                    // than only this entry.
                    Log.e(LOG_TAG, "Broken answer from GooglePlay");
                    return;
                } catch (RemoteException e) {
                    Log.e(LOG_TAG, "Can't consume InApp");
                    return;
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Check purchased items exception", e);
        }
    }

    /**
     * Linear scan returning the first item whose IAP name equals the SKU; a null item list or no
     * match gives null.
     */
    private ShopItem getShopItemBySku(String sku) {
        List<ShopItem> shopItems = Manager.getEntityManager().getAllShopItems();
        if(shopItems == null) {
            return null;
        }

        for (ShopItem item : shopItems) {
            if (!item.getIapName().equals(sku)) {
                continue;
            }

            return item;
        }

        return null;
    }

    /**
     * Each connection, including a reconnect, stores the binder first, because both
     * checkPurchasedItems and updatePrices read service. Owned purchases are then replayed before
     * prices are requested.
     */
    private ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder ibinder) {
            service = IInAppBillingService.Stub.asInterface(ibinder);
            checkPurchasedItems();
            updatePrices();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field lets bindService bind again, and the pricing thread and
            // getSkuDeatils then see no service.
            service = null;
        }
    };

    public void bindService(final Context context) {
        if (service != null) {
            return;
        }

        // The explicit package is required because Android 5.0 and later reject implicit intents
        // for binding services.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        context.bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService(Context context) {
        if (service == null) {
            return;
        }

        try {
            // unbindService throws IllegalArgumentException when the connection is not registered;
            // that case is ignored.
            context.unbindService(billingConnection);
        } catch (IllegalArgumentException e) {
        }
    }
}
