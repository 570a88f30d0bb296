package com.asian.entertainment.util;

import android.app.Activity;

import org.json.JSONException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The only way to pay in the billing stand-in, and only for tests: the store can be made to own
 * a purchase, and, as a shadow of IabHelper, to answer every purchase flow as paid.
 */
@Implements(IabHelper.class)
public class PaidStore {

    /** The store's JSON of a purchase of sku, which carries purchasId as its payload. */
    public static String json(String sku, int purchasId) {
        return "{\"productId\":\"" + sku + "\",\"developerPayload\":\"" + purchasId + "\"}";
    }

    private static Purchase purchase(String sku, int purchasId) throws JSONException {
        return new Purchase(json(sku, purchasId), "signature-of-" + sku);
    }

    public static void own(String sku, int purchasId) throws JSONException {
        IabHelper.sStore.mPurchaseMap.put(sku, purchase(sku, purchasId));
    }

    public static boolean owns(String sku) {
        return IabHelper.sStore.getPurchase(sku) != null;
    }

    public static void clear() {
        IabHelper.sStore.mPurchaseMap.clear();
    }

    @Implementation
    protected void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                      IabHelper.OnIabPurchaseFinishedListener listener, String extraData)
            throws JSONException {
        listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Paid."),
                purchase(sku, Integer.parseInt(extraData)));
    }
}
