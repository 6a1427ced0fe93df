/*
 * Base activity for buy screens. It creates a GooglePayPresenterImpl in onCreate, passes purchases
 * to it, forwards activity results to it and disposes it in onDestroy. When the presenter reports
 * a confirmed purchase, the presenter's own handling runs first and then this class's buySuccess
 * hook, which subclasses override.
 */
package com.telvelin.cecommon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.telvelin.cecommon.BaseActivity;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.data.Member;
import com.telvelin.cecommon.presenter.impl.GooglePayPresenterImpl;
import com.telvelin.cecommon.utils.billing.Purchase;

/**
 * A screen that buys products through Google Play. The flow (setup, purchase, server
 * confirmation, failure report) is GooglePayPresenterImpl's.
 */
public abstract class BaseBuyProductActivity extends BaseActivity {
    private static final String TAG = BaseBuyProductActivity.class.getSimpleName();

    private GooglePayPresenterImpl googlePayPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The anonymous subclass routes the presenter's success callback to the activity's
        // overridable hook.
        googlePayPresenter = new GooglePayPresenterImpl(this) {
            @Override
            protected void buySuccess(Member.MemberWithNotice memberAlreadyStored, Purchase purchase) {
                super.buySuccess(memberAlreadyStored, purchase);
                BaseBuyProductActivity.this.buySuccess(memberAlreadyStored, purchase);
            }
        };
    }

    /**
     * Needs onCreate to have run, as the presenter is created there.
     */
    public void purchase(String productId) {
        googlePayPresenter.purchase(productId);
    }

    /**
     * Called after the server has confirmed the purchase and the profile is stored; may run on a
     * server thread.
     */
    protected void buySuccess(Member.MemberWithNotice memberAlreadyStored, Purchase purchase) {
        Log.d(TAG, "buySuccess: " + purchase.getSku());
        // Subclasses that override this should also post any UI work to the UI thread, as done
        // here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(R.string.purchase_success);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded first, so the presenter can finish the purchase when the store screen returns.
        googlePayPresenter.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        googlePayPresenter.dispose();
    }
}
