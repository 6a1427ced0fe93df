// Stand-in for the Google Play in-app billing helper's inventory: the sku details and owned purchases a query found (plain fields, stored with Gson).
package com.telvelin.cecommon.utils.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

    Map<String, SkuDetails> mSkuMap = new HashMap<>();
    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public List<Purchase> getAllOwnedPurchase() {
        return new ArrayList<>(mPurchaseMap.values());
    }
}
