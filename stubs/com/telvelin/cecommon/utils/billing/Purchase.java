// Stand-in for the Google Play in-app billing helper's purchase: the bought sku, its order id and the payload given at purchase.
package com.telvelin.cecommon.utils.billing;

public class Purchase {

    private String mSku;
    private String mOrderId;
    private String mDeveloperPayload;

    Purchase(String sku, String orderId, String developerPayload) {
        mSku = sku;
        mOrderId = orderId;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        return "Purchase(sku:" + mSku + ", order:" + mOrderId + ")";
    }
}
