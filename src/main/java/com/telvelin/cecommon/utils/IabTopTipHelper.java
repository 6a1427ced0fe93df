/*
 * Runs a Google Play in-app purchase for an activity and reports it to the server. Construction
 * calls init, which builds the wait dialog and IabHelper and starts setup. A successful setup
 * registers the purchase-update receiver, queries owned items and marks setup done. Owned items
 * are each sent through purchaseSuccess; otherwise purchase starts the buy flow for the product id
 * held in CEStorage. A finished buy is checked against its payload and reported to the server, and
 * it is consumed only when the server accepts it, with the wait dialog shown meanwhile.
 */
package com.telvelin.cecommon.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.BaseActivity;
import com.telvelin.cecommon.DatingAppApplication;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.data.Member;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ServerUtil_UserV2;
import com.telvelin.cecommon.server.ServerUtil_VipV2;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.cecommon.utils.billing.IabBroadcastReceiver;
import com.telvelin.cecommon.utils.billing.IabHelper;
import com.telvelin.cecommon.utils.billing.IabResult;
import com.telvelin.cecommon.utils.billing.Inventory;
import com.telvelin.cecommon.utils.billing.Purchase;

import java.util.List;

public class IabTopTipHelper implements IabBroadcastReceiver.IabBroadcastListener {
    // Debug tag, for logging
    static final String TAG = IabTopTipHelper.class.getSimpleName();

    // The helper object
    private IabHelper mHelper;

    // Provides purchase notification while this app is running
    private IabBroadcastReceiver mBroadcastReceiver;

    /**
     * Loading dialog built in init on whichever activity is displayed at that moment, toggled by
     * setWaitScreen.
     */
    private AlertDialog waitDialog;

    /**
     * Stored from the constructor, but the inventory and failure paths read the product id from
     * CEStorage instead.
     */
    private String productId;

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

    private BaseActivity activity;

    /**
     * Set true only after setup succeeds; purchase refuses to start while it is false.
     */
    private boolean isSetupSuccess = false;

    /**
     * Extra key carrying the product id in the buy-fail broadcast.
     */
    public static final String c_getProductIdKey = "com.telvelin.getproductidkey";

    /**
     * Action of the broadcast sent by sendBuyFailBroadcast.
     */
    public static final String c_BuyVipFailBroadcast = "com.telvelin.buyvipfailbroadcast";

    private static final boolean c_IsDebugging = true;

    public IabTopTipHelper(BaseActivity activity, String productId) {
        this.activity = activity;
        this.productId = productId;

        init();
    }

    public void init() {
        // Needs a displayed activity at this moment; complain toasts on the current one too.
        waitDialog = ViewUtil.newLoadingDialog(DatingAppApplication.getInstance().getCurrentDisplayActivity());

        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(DatingAppApplication.getAppContext(), "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        mHelper.enableDebugLogging(c_IsDebugging);

        Log.d(TAG, "Starting setup.");
        // Setup is asynchronous; everything else continues from this callback.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // Without setup success nothing else runs: no receiver, no inventory query, and
                // later purchase calls only show the need_google_play toast.
                if (!result.isSuccess()) {
                    complain(DatingAppApplication.getAppContext().getString(R.string.need_google_play));
                    isSetupSuccess = false;
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Register for broadcast messages about updated purchases.
                mBroadcastReceiver = new IabBroadcastReceiver(IabTopTipHelper.this);
                // Listens for the Play Store's purchase-update action, registered on the
                // application context.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                DatingAppApplication.getAppContext().registerReceiver(mBroadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                // Owned items are checked before buying, so a purchase left from an earlier run is
                // handled first.
                mHelper.queryInventoryAsync(mGotInventoryListener);
                isSetupSuccess = true;
            }
        });
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // Items still owned include any whose server report failed, since consumption follows
            // only a server success; each is replayed through purchaseSuccess and no new purchase
            // starts.
            List<Purchase> purchases = inventory.getAllOwnedPurchase();
            if (purchases.size() != 0) {
                for (Purchase p : inventory.getAllOwnedPurchase()) {
                    Log.d(TAG, "Last buy was fail, restore it:" + p.getSku());
                    purchaseSuccess(p);
                }
            } else {
                // Nothing owned, so the buy starts with the product id saved in CEStorage, not the
                // constructor's.
                purchase(CEStorage.inst().getProductId());
            }
        }
    };

    /**
     * Shared by the new-purchase and restore paths: the server must accept the purchase before it
     * is consumed, so a rejected one stays owned and is restored next time.
     */
    protected void purchaseSuccess(final Purchase purchase) {
        String productId = purchase.getSku();

        // Cleared before the server call, on success and failure alike.
        CEStorage.inst().setToShowBuyVipFailTopTipWhenRestart(false);

        ServerUtil_VipV2.IabBuyProduct(productId, purchase.getOrderId(), purchase.getDeveloperPayload(), new IServerRequestHandler<Member.MemberWithNotice>() {
            @Override
            public void success(Member.MemberWithNotice data) {
                Log.d(TAG, "ServerUtil_VipV2.IabBuyProduct success:" + purchase.getSku());

                CEStorage.inst().setProfile(data);

                // Gives a background callback thread a Looper before consumeAsync; the check is
                // needed because Looper.prepare throws on a thread that already has one.
                if (Looper.myLooper() == null) {
                    Looper.prepare();   // 会创建一个MessageQueue
                }

                // Consumption follows the profile save, so the VIP state is stored before the item
                // is released.
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);

                setWaitScreen(false);

                buySuccess(data, purchase);
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception e) {
                Log.d(TAG, "IabBuyProduct(server) fail, error=\n" + StringUtil.getStackTraceString(e));

                // If response is null or its body can't be read, the catch leaves resp empty and
                // reporting still goes on.
                String resp = "";
                try {
                    resp = response.body().string();
                    Log.d(TAG, resp);
                } catch (Exception e2) {
                    Log.d(TAG, "fail to retrive response body");
                }
                Log.d(TAG, "IabBuyProduct(server) fail, resp=\n" + resp);

                // Sends the stack trace and any response text to the server as a buy-fail report;
                // the purchase stays unconsumed.
                ServerUtil_UserV2.ReportBuyFail(MyProfileUtil.myId(), StringUtil.getStackTraceString(e)
                        + "\nresp:\n"
                        + resp, null, null);

                setWaitScreen(false);
            }
        }, null);
    }

    public void purchase(String productId) {
        Log.d(TAG, " purchase Start purchase " + productId);
        // Guards against use before setup finishes or after it failed.
        if (!isSetupSuccess) {
            complain(DatingAppApplication.getAppContext().getString(R.string.need_google_play));
            return;
        }

        setWaitScreen(true);

        // RC_REQUEST tags the flow, and the payload built from product and user id is checked
        // again in verifyDeveloperPayload when the result arrives.
        mHelper.launchPurchaseFlow(activity, productId, RC_REQUEST, mPurchaseFinishedListener, getPayLoad(productId));
    }

    protected boolean verifyDeveloperPayload(Purchase purchase) {
        if (purchase == null) {
            return false;
        }
        // Rebuilds the payload from the purchased sku and the current user id, so a purchase made
        // under another user id fails here.
        return getPayLoad(purchase.getSku()).equals(purchase.getDeveloperPayload());
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Each early return dismisses the wait dialog; the success path leaves that to
        // purchaseSuccess.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "mPurchaseFinishedListener Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                setWaitScreen(false);
                return;
            }

            if (result.isFailure()) {
                Log.d(TAG, "mPurchaseFinishedListener buy fail");
                // The product id for the broadcast comes from CEStorage, the same source the
                // inventory path bought from.
                String productId = CEStorage.inst().getProductId();
                complain(DatingAppApplication.getAppContext().getString(R.string.purchase_fail) + ":" + result);
                setWaitScreen(false);
                // Lets receivers of c_BuyVipFailBroadcast react to this product's failure.
                sendBuyFailBroadcast(productId);
                CEStorage.inst().setToShowBuyVipFailTopTipWhenRestart(false);
                Log.d(TAG, "mPurchaseFinishedListener buy fail productId : " + productId);
                return;
            }
            // A payload mismatch ends the flow without reporting or consuming, so the purchase
            // remains owned and the next inventory query replays it.
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                Log.d(TAG, "mPurchaseFinishedListener Error purchasing. Authenticity verification failed. ");
                setWaitScreen(false);
                return;
            }

            purchaseSuccess(purchase);

            Log.d(TAG, "Purchase successful.");
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Runs after a server-accepted purchase; success and failure are only logged or toasted,
        // and the wait dialog is dismissed again.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Purchase Ok, Consume finished");

            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            }
            else {
                complain("Error while consuming: " + result);
            }

            setWaitScreen(false);

            Log.d(TAG, "End consumption flow.");
        }
    };

    protected void setWaitScreen(boolean set) {
        if (set) {
            waitDialog.show();
        }
        else {
            waitDialog.dismiss();
        }
    }

    public IabHelper getHelper() {
        return mHelper;
    }

    /**
     * Logs a warning and toasts the message on the activity currently displayed.
     */
    private void complain(String s) {
        Log.w(TAG, s);
        Toast.makeText(
                DatingAppApplication.getInstance().getCurrentDisplayActivity(),
                s,
                Toast.LENGTH_SHORT)
            .show();
    }

    public void sendBuyFailBroadcast(String productId) {
        Intent intent = new Intent(c_BuyVipFailBroadcast);
        intent.putExtra(c_getProductIdKey, productId);
        // Limits delivery to receivers inside this app's own package.
        intent.setPackage(DatingAppApplication.getAppContext().getPackageName());
        DatingAppApplication.getAppContext().sendBroadcast(intent);
    }

    @Override
    public void receivedBroadcast() {

    }

    /**
     * Format is test.<productId>.<userId>; for product vip1 and user 42 it is test.vip1.42.
     */
    protected String getPayLoad(String productId) {
        return "test."+ productId + "."+ MyProfileUtil.myId();
    }

    /**
     * The profile is already stored by purchaseSuccess; this only shows the server's Notice text
     * in an alert when there is one.
     */
    protected void buySuccess(Member.MemberWithNotice memberAlreadyStored, Purchase purchase) {
        Log.d(TAG, "buySuccess"+purchase.getSku()+"\n"+new Gson().toJson(memberAlreadyStored));
        if (!StringUtil.isNullOrEmpty(memberAlreadyStored.Notice)) {
            activity.alert(memberAlreadyStored.Notice,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d(TAG, "alert$onClick buy success");
                        }
                    },
                    null
            );
        }
    }
}
