/*
 * Base screen the app's activities extend. It adds short view lookups by id or by resource name,
 * toasts, a confirm dialog and starting an activity by class. A purchase started through
 * buyProduct keeps its IabTopTipHelper in a field. onActivityResult hands every result to that
 * helper's billing helper before the normal handling, so the purchase flow can finish when the
 * store screen returns.
 */
package com.telvelin.cecommon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvelin.cecommon.utils.IabTopTipHelper;
import com.telvelin.cecommon.utils.ViewUtil;

public class BaseActivity extends FragmentActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();

    private IabTopTipHelper iabTopTipHelper;

    /**
     * The cast is unchecked, so a wrong T shows up as a ClassCastException where the result is
     * assigned, not here; an id with no view gives null.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    /**
     * Resolves the name to an id through ViewUtil, then looks the view up as above.
     */
    public <T extends View> T $(String idName) {
        return $($id(idName));
    }

    public int $id(String name) {
        return ViewUtil.$id(this, name);
    }

    public int $drawable(String name) {
        return ViewUtil.$drawable(this, name);
    }

    public TextView $TextView(int id) {
        return (TextView) findViewById(id);
    }

    public ImageView $ImageView(int id) {
        return (ImageView) findViewById(id);
    }

    public void showToast(int resId) {
        ViewUtil.showToast(this, resId);
    }

    public void showToast(String text) {
        ViewUtil.showToast(this, text);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * Can be called from any thread: the dialog is built on the UI thread, and is skipped if the
     * activity is already finishing by then. Without onCancel the dialog has only the confirm
     * button.
     */
    public void alert(final String message, final DialogInterface.OnClickListener onOk, final DialogInterface.OnClickListener onCancel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this)
                        .setMessage(message)
                        .setPositiveButton(R.string.confirm, onOk);
                if (onCancel != null) {
                    builder.setNegativeButton(R.string.cancel, onCancel);
                }
                builder.show();
            }
        });
    }

    public void buyProduct(String productId) {
        // Replaces any earlier helper, so only the latest one receives activity results.
        iabTopTipHelper = new IabTopTipHelper(this, productId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs before super so the billing helper sees the purchase result; nothing is forwarded
        // until buyProduct has been called.
        if (iabTopTipHelper != null && iabTopTipHelper.getHelper() != null) {
            iabTopTipHelper.getHelper().handleActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
