/*
 * Fetches VIP price lists from the server and asks Google Play billing for store details of every
 * product id in them. It then hands the resulting inventory to CEStorage. trimWithLocalPrice reads
 * that cached inventory to swap server prices for store prices. Local prices therefore appear only
 * after a query has stored an inventory; until then, and for ids the store did not return, the
 * server values are kept.
 */
package com.telvelin.cecommon.utils;

import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.DatingAppApplication;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.data.PriceList;
import com.telvelin.cecommon.data.VipPrice;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ServerUtil_VipV2;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.cecommon.utils.billing.IabHelper;
import com.telvelin.cecommon.utils.billing.IabResult;
import com.telvelin.cecommon.utils.billing.Inventory;
import com.telvelin.cecommon.utils.billing.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BillingUtil {
    // Debug tag, for logging
    private static final String TAG = BillingUtil.class.getSimpleName();

    private static final boolean c_IsDebugging = true;

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

    /**
     * The server price call runs first, and only its success path goes on to the billing query; a
     * failure just logs a warning.
     */
    public static void querySkuPricesAsync() {
        ServerUtil_VipV2.Price(new IServerRequestHandler<Map<String, VipPrice>>() {
            @Override
            public void success(Map<String, VipPrice> data) {
                BillingUtil.querySkuPrices(data);
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception e) {
                Log.w(TAG, "fail to query price");
            }
        }, null);
    }

    /**
     * Builds a fresh IabHelper on each call; setup and the inventory query then run as nested
     * callbacks.
     */
    private static void querySkuPrices(Map<String, VipPrice> productIdsInfos) {
        final IabHelper mHelper = new IabHelper(DatingAppApplication.getAppContext(), "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        final List<String> itemSkuIds = new ArrayList<>();
        // Flattens every PriceList of every VipPrice into one id list; an id listed under two
        // entries is added twice.
        for (Map.Entry<String, VipPrice> m : productIdsInfos.entrySet()) {
            for (PriceList p : m.getValue().PriceList) {
                itemSkuIds.add(p.ProductId);
            }
        }

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                try {
                    // The true flag with itemSkuIds requests store details for those ids, which
                    // trimWithLocalPrice later reads through CEStorage.
                    mHelper.queryInventoryAsync(true, itemSkuIds, new IabHelper.QueryInventoryFinishedListener() {
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                            // The result is not checked here; whatever inventory arrives is handed
                            // to CEStorage as is.
                            CEStorage.inst().setSkuDetailInventory(inv);
                            Log.i(TAG, "Got and save intentory:" + new Gson().toJson(inv));
                        }
                    });
                } catch (Exception e) {
                    // An exception thrown while starting the query is only logged with its stack
                    // trace.
                    complain(StringUtil.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * Logs at debug level only; nothing is shown to the user.
     */
    private static void complain(String s) {
        Log.d(TAG, s);
    }

    /**
     * Display strings for one price option: the price text and the per-day average text.
     */
    public static class LocalPriceInfo {
        public String price;
        public String dailyAverage;
    }

    /**
     * Starts from the server's price and average, then overrides both when the cached inventory
     * has details for the same ProductId.
     */
    public static LocalPriceInfo trimWithLocalPrice(PriceList serverPrice) {
        LocalPriceInfo p = new LocalPriceInfo();
        p.price = serverPrice.Price + "";
        p.dailyAverage = serverPrice.DailyAverage;

        Inventory cached = CEStorage.inst().getSkuDetailInventory();
        if (cached != null) {
            SkuDetails details = cached.getSkuDetails(serverPrice.ProductId);
            if (details != null) {
                p.price = details.getPrice();
                // Example: 29990000 micros over 30 Days gives 0.99967, formatted as 1.00 and
                // placed into the daily_average_format string; %.2f follows the default locale.
                p.dailyAverage = String.format(
                        StringUtil.getString(R.string.daily_average_format),
                        String.format("%.2f", (float) details.getPriceAmountMicros() / serverPrice.Days / 1000000.f));
            }
        }

        return p;
    }
}
