/*
 * Stand-in for the in-app billing helper, a store service that is not rebuilt: only the members
 * that GoogleIAPHandler calls. It answers as a store where nothing is paid: setup succeeds, the
 * store owns nothing, and a purchase flow fails. Listeners run on the main thread.
 */
package com.asian.entertainment.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IabHelper {

    private static final String TAG = "IabHelper";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    /** What the store owns, by sku. Only consuming changes it. */
    static final Inventory sStore = new Inventory();

    public boolean mSetupDone = false;
    private boolean mDebugLog = false;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * The key would check the store's signatures; with no store here, nothing is signed.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Operations here never wait on one another, so there is no running one to end.
     */
    public void flagEndAsync() {
    }

    /**
     * Setup finishes, and mSetupDone is set, when the main thread runs its listener.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        final IabResult result = answer(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
        mMainHandler.post(new Runnable() {
            public void run() {
                mSetupDone = true;
                listener.onIabSetupFinished(result);
            }
        });
    }

    /**
     * Gives a copy of what the store owns now.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inv = new Inventory();
        inv.mPurchaseMap.putAll(sStore.mPurchaseMap);
        final IabResult result = answer(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        mMainHandler.post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(result, inv);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        sStore.mPurchaseMap.remove(purchase.getSku());
        final IabResult result = answer(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
        mMainHandler.post(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /**
     * Nothing is paid here, so every purchase flow ends in a failure.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        final IabResult result = answer(BILLING_RESPONSE_RESULT_ERROR, "No store takes payment for " + sku);
        mMainHandler.post(new Runnable() {
            public void run() {
                listener.onIabPurchaseFinished(result, null);
            }
        });
    }

    private IabResult answer(int response, String message) {
        IabResult result = new IabResult(response, message);
        if (mDebugLog) {
            Log.d(TAG, result.toString());
        }
        return result;
    }
}
