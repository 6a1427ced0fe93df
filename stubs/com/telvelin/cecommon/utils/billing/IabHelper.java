// Stand-in for the Google Play in-app billing helper (no billing service behind it): setup succeeds, nothing is owned, every purchase answers unpaid; only tests set nextOrderIdForTest.
package com.telvelin.cecommon.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers come on the main looper, after the call has returned, as the store's would.
 */
public class IabHelper {

    private static final String TAG = IabHelper.class.getSimpleName();
    static final int c_ResultOk = 0;
    static final int c_ResultBillingUnavailable = 3;
    static final int c_ResultItemAlreadyOwned = 7;
    static final int c_ResultItemNotOwned = 8;

    /**
     * Set by test code only: the next purchase flow is paid, with this order id. Main code never
     * sets it, so there every purchase answers unpaid.
     */
    public static String nextOrderIdForTest;

    /**
     * Purchases paid through the test hook and not consumed yet, by sku; the store keeps them
     * owned for every helper.
     */
    private static final Map<String, Purchase> c_OwnedPurchases = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    private boolean disposed;

    public IabHelper(Context context, String base64PublicKey) {
        // There is no billing service to bind and no signature to check with the key.
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    private void answer(final String what, final Runnable callback) {
        if (debugLogging) {
            Log.d(TAG, what);
        }
        mainHandler.post(() -> {
            if (!disposed) {
                callback.run();
            }
        });
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        answer("setup", () -> listener.onIabSetupFinished(new IabResult(c_ResultOk, "Setup successful.")));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    /**
     * There is no store catalogue, so no sku details are ever found.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        synchronized (c_OwnedPurchases) {
            inventory.mPurchaseMap.putAll(c_OwnedPurchases);
        }
        answer("query inventory", () -> listener.onQueryInventoryFinished(new IabResult(c_ResultOk, "Inventory refresh successful."), inventory));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        String orderId = nextOrderIdForTest;
        nextOrderIdForTest = null;
        IabResult result;
        Purchase purchase = null;
        synchronized (c_OwnedPurchases) {
            if (orderId == null) {
                result = new IabResult(c_ResultBillingUnavailable, "Billing unavailable: no Google Play billing service");
            } else if (c_OwnedPurchases.containsKey(sku)) {
                result = new IabResult(c_ResultItemAlreadyOwned, "Item already owned: " + sku);
            } else {
                purchase = new Purchase(sku, orderId, extraData);
                c_OwnedPurchases.put(sku, purchase);
                result = new IabResult(c_ResultOk, "Success");
            }
        }
        final Purchase answered = purchase;
        answer("purchase " + sku, () -> listener.onIabPurchaseFinished(result, answered));
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        boolean owned;
        synchronized (c_OwnedPurchases) {
            owned = c_OwnedPurchases.remove(purchase.getSku()) != null;
        }
        IabResult result = owned ? new IabResult(c_ResultOk, "Successful consume of sku " + purchase.getSku())
                : new IabResult(c_ResultItemNotOwned, "Item not owned: " + purchase.getSku());
        answer("consume " + purchase.getSku(), () -> listener.onConsumeFinished(purchase, result));
    }

    /**
     * No purchase screen is ever started, so no activity result belongs to this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }
}
