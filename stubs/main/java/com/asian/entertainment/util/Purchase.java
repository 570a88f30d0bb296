/*
 * Stand-in for an in-app billing purchase, part of the billing stand-in (see IabHelper): the
 * store's JSON of the purchase, with its productId and developerPayload, and its signature.
 */
package com.asian.entertainment.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String mSku;
    private final String mDeveloperPayload;
    private final String mOriginalJson;
    private final String mSignature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.getString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
