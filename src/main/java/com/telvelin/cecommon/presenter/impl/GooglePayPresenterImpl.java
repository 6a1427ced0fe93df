/*
 * Runs in-app purchases through IabHelper for one BaseActivity. The constructor calls initialize,
 * which builds the loading dialog and helper and starts setup; on success it registers a
 * purchases-updated receiver and queries owned purchases. purchase saves the product id and
 * launches the flow with a payload built from the sku and current user id; the finish listener
 * checks that payload and passes the purchase to purchaseSuccess. purchaseSuccess reports the
 * order to the server and consumes the purchase only after the server accepts it, so anything
 * still owned at the next inventory query is resubmitted the same way.
 */
package com.telvelin.cecommon.presenter.impl;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.BaseActivity;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.data.Member;
import com.telvelin.cecommon.presenter.PayPresenter;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ServerUtil_UserV2;
import com.telvelin.cecommon.server.ServerUtil_VipV2;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.cecommon.utils.MyProfileUtil;
import com.telvelin.cecommon.utils.StringUtil;
import com.telvelin.cecommon.utils.ViewUtil;
import com.telvelin.cecommon.utils.billing.IabBroadcastReceiver;
import com.telvelin.cecommon.utils.billing.IabHelper;
import com.telvelin.cecommon.utils.billing.IabResult;
import com.telvelin.cecommon.utils.billing.Inventory;
import com.telvelin.cecommon.utils.billing.Purchase;

import java.util.List;

public class GooglePayPresenterImpl implements PayPresenter, IabBroadcastReceiver.IabBroadcastListener
{
    /**
     * Set to null by dispose; every listener checks for null first so callbacks arriving after
     * dispose do nothing.
     */
    private IabHelper mHelper;
    /**
     * Created only after a successful setup, which is why dispose unregisters it only when
     * non-null.
     */
    private IabBroadcastReceiver mBroadcastReceiver;
    private BaseActivity activity;

    /**
     * Extra key under which sendBuyFailBroadcast puts the failed product id.
     */
    public static final String c_ExtraProductIdKey = "com.telvelin.getproductidkey";
    public static final String c_ExtraLevelsIntArray = "Levels";
    /**
     * Action of the failure broadcast; sendBuyFailBroadcast limits it to this app's package.
     */
    public static final String c_BuyVipFailBroadcast = "com.telvelin.buyvipfailbroadcast";

    private static final boolean c_IsDebugging = true;

    /**
     * (arbitrary) request code for the purchase flow
     */
    static final int RC_REQUEST = 10001;

    /**
     * False both while setup is still running and after it fails; purchase refuses to start until
     * it is true.
     */
    private boolean isSetupSuccess = false;

    /**
     * Created in initialize before setup starts, so setWaitScreen always has a dialog to show or
     * dismiss.
     */
    private AlertDialog waitDialog;

    static final String TAG = GooglePayPresenterImpl.class.getSimpleName();

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
        // Owned purchases found here were never consumed, which happens only after the server
        // accepted them in purchaseSuccess.
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null)
                return;

            // Is it a failure?
            if (result.isFailure())
            {
                // No resubmission is attempted on failure; owned purchases wait for the next
                // initialize.
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful. ");
            List<Purchase> purchases = inventory.getAllOwnedPurchase();

            // 仍持有的购买项说明上次提交到服务器失败，重新提交
            for (Purchase p : purchases)
            {
                Log.d(TAG, "Last buy was fail, restore it:" + p.getSku());
                purchaseSuccess(p);
            }
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
    {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
            // Reached only after the server accepted the purchase; the result is just logged or
            // shown.
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null)
                return;

            if (result.isSuccess())
                Log.d(TAG, "Consumption successful. Provisioning.");
            else
                complain("Error while consuming: " + result);

            // Dismissed whatever the result; a failed consume leaves the purchase owned, so the
            // next inventory query sends it to the server again.
            setWaitScreen(false);
            Log.d(TAG, "End consumption flow.");
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null)
                return;

            if (result.isFailure())
            {
                Log.d(TAG, "mPurchaseFinishedListener buy fail");

                // The product id saved by purchase before launching the flow, so the failure
                // broadcast can name it without the purchase object.
                String productId = CEStorage.inst().getProductId();
                complain(activity.getString(R.string.purchase_fail) + ":" + result);
                setWaitScreen(false);

                //发送充值失败广播
                sendBuyFailBroadcast(productId);

                // The failure time and restart-tip flag persist in CEStorage; purchaseSuccess
                // clears the flag again on a later success.
                CEStorage.inst().setLastBuyVipFailTime(System.currentTimeMillis());

                CEStorage.inst().setToShowBuyVipFailTopTipWhenRestart(true);
                Log.d(TAG, "mPurchaseFinishedListener buy fail productId : " + productId);
                return;
            }

            // A payload that does not match getPayLoad for this sku and user stops here, so the
            // purchase is neither sent to the server nor consumed.
            if (!verifyDeveloperPayload(purchase))
            {
                complain("Error purchasing. Authenticity verification failed.");
                setWaitScreen(false);
                return;
            }

            purchaseSuccess(purchase);

            Log.d(TAG, "Purchase successful.");
        }
    };

    /**
     * Setup starts at once but finishes asynchronously; a purchase call before it completes only
     * shows the need-Google-Play message.
     */
    public GooglePayPresenterImpl(BaseActivity activity)
    {
        this.activity = activity;
        initialize();
    }

    @Override
    public void purchase(String productId)
    {
        Log.d(TAG, "Start purchase " + productId);

        if (!isSetupSuccess)
        {
            complain(activity.getString(R.string.need_google_play));
        }
        else
        {
            setWaitScreen(true);

            // Stored before launching so the failure listener can report which product failed.
            CEStorage.inst().setProductId(productId);
            // RC_REQUEST lets handleActivityResult recognise this flow's result, which then
            // reaches mPurchaseFinishedListener.
            mHelper.launchPurchaseFlow(activity, productId, RC_REQUEST,
                    mPurchaseFinishedListener, getPayLoad(productId));
        }
    }

    @Override
    public void receivedBroadcast()
    {

    }

    @Override
    public void initialize()
    {
        // Created first so the dialog exists before any purchase can call setWaitScreen.
        waitDialog = ViewUtil.newLoadingDialog(activity);

        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(activity, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(c_IsDebugging);
        Log.d(TAG, "Starting setup.");
        // startSetup reports back asynchronously; everything after it runs inside this callback.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            public void onIabSetupFinished(IabResult result)
            {
                Log.d(TAG, "Setup finished.");

                // On failure no receiver is registered and isSetupSuccess stays false, so
                // purchases keep being refused.
                if (!result.isSuccess())
                {
                    // Oh no, there was a problem.
                    complain(activity.getString(R.string.need_google_play));
                    isSetupSuccess = false;
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Dynamically register for broadcast messages about updated purchases.
                // The receiver must be registered after IabHelper is setup, but before first call to getPurchases().
                mBroadcastReceiver = new IabBroadcastReceiver(GooglePayPresenterImpl.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                activity.registerReceiver(mBroadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
                // Set only on this path, after the receiver is registered and the inventory query
                // started.
                isSetupSuccess = true;
            }
        });
    }

    /**
     * Passes the purchase screen's result to the helper; true when it was the purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Returns false instead of throwing once dispose has cleared the helper.
        return mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clearing mHelper makes any pending listener return early instead of touching a disposed
     * helper.
     */
    public void dispose()
    {
        if (mBroadcastReceiver != null)
            activity.unregisterReceiver(mBroadcastReceiver);
        if (mHelper != null)
            mHelper.dispose();
        mHelper = null;
    }

    /**
     * Clears the restart tip first, then sends sku, order id and payload to the server; nothing is
     * consumed unless the server call succeeds.
     */
    protected void purchaseSuccess(final Purchase purchase)
    {
        CEStorage.inst().setToShowBuyVipFailTopTipWhenRestart(false);
        String productId = purchase.getSku();

        ServerUtil_VipV2.IabBuyProduct(productId, purchase.getOrderId(), purchase.getDeveloperPayload(), new IServerRequestHandler<Member.MemberWithNotice>()
        {
            @Override
            public void success(final Member.MemberWithNotice data)
            {
                Log.d(TAG, "IabBuyProduct success:" + purchase.getSku());

                // The returned profile is saved before consumption, so storage reflects the
                // purchase even if consuming later fails.
                CEStorage.inst().setProfile(data);

                // 服务器确认后消耗购买项
                if (Looper.myLooper() == null)
                    Looper.prepare();

                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                // Dismissed right away without waiting for consumption; the consume listener
                // dismisses it again.
                setWaitScreen(false);

                // Receives the member that was just saved to storage.
                buySuccess(data, purchase);
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception e)
            {
                Log.d(TAG, "IabBuyProduct(server) fail, error=" +
                        "\n" + StringUtil.getStackTraceString(e));
                // Stays empty when response is null or its body cannot be read, since both cases
                // are caught below.
                String resp = "";
                try
                {
                    resp = response.body().string();
                    Log.d(TAG, resp);
                }
                catch (Exception responseRead)
                {
                    Log.d(TAG, "fail to retrive response body");
                }
                Log.d(TAG, "IabBuyProduct(server) fail, resp=\n" +
                        resp);

                //上传失败记录
                ServerUtil_UserV2.ReportBuyFail(MyProfileUtil.myId(),
                        StringUtil.getStackTraceString(e) + "\nresp:\n" + resp, null, null);

                setWaitScreen(false);
            }
        }, null);
    }

    /*
     * The developer payload sent when initiating the purchase.
     * If two different users purchase an item, the payload is different
     * between them, so that one user's purchase can't be replayed to another
     * user.
     */
    protected String getPayLoad(String productId)
    {
        // For product "vip_1" and user id 42 this gives "test.vip_1.42"; verifyDeveloperPayload
        // recomputes it from the purchase's sku.
        return "test." + productId + "." + MyProfileUtil.myId(); //always the same
    }

    /**
     * Verifies the developer payload of a purchase. 检查开发者有效内容是否给出购买。
     *
     * @param p
     * @return
     */
    protected boolean verifyDeveloperPayload(Purchase p)
    {
        // A null purchase is rejected instead of failing on getSku.
        if (p == null)
            return false;
        // Uses the current user id at check time, so if the user changed between launch and finish
        // the payload no longer matches.
        return getPayLoad(p.getSku()).equals(p.getDeveloperPayload());
    }

    public void sendBuyFailBroadcast(String productId)
    {
        Intent intent = new Intent(c_BuyVipFailBroadcast);
        intent.putExtra(c_ExtraProductIdKey, productId);
        // Setting the package keeps the failure broadcast inside this app.
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
    }

    protected void buySuccess(Member.MemberWithNotice memberAlreadyStored, Purchase purchase)
    {
        // Only logs by default; subclasses can override it to react to a confirmed purchase.
        Log.d(TAG, "buy success" + purchase.getSku() + "\n" + new Gson().toJson(memberAlreadyStored));
    }

    protected void setWaitScreen(boolean wait)
    {
        if (wait)
            waitDialog.show();
        else
            waitDialog.dismiss();
    }

    /**
     * Logs a warning and shows the same text as a toast.
     */
    private void complain(String message)
    {
        Log.w(TAG, message);
        ViewUtil.showToast(activity, message);
    }
}
