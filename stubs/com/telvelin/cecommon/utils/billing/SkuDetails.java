// Stand-in for the Google Play in-app billing helper's sku details: a product's store price (plain fields, stored with Gson).
package com.telvelin.cecommon.utils.billing;

public class SkuDetails {

    private String mPrice;
    private long mPriceAmountMicros;

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }
}
