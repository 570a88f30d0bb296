/*
 * Stand-in for the in-app billing inventory, part of the billing stand-in (see IabHelper): the
 * purchases owned, by sku.
 */
package com.asian.entertainment.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
