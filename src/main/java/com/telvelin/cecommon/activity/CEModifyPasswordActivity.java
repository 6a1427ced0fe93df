/*
 * Lets the signed-in user change their password. onCreate binds three text fields and a confirm
 * button, and a tap runs modifyPassword, which checks the fields locally before making one server
 * call. On a result of c_ResultSuccess, the new password is written to CEStorage and the screen
 * closes. Otherwise a toast shows the server's message, or a generic failure text when the message
 * is empty. Subclasses only style the screen through setView, which runs after the fields are
 * bound and before the click listener is set.
 */
package com.telvelin.cecommon.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.BaseActivity;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.data.CommonResult;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ServerUtil_UserV2;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.cecommon.utils.StringUtil;

public abstract class CEModifyPasswordActivity extends BaseActivity {
    private static final String TAG = CEModifyPasswordActivity.class.getSimpleName();
    /** CommonResult.result of a changed password; anything else carries the reason in msg. */
    private static final int c_ResultSuccess = 1;

    private EditText oldPasswordEditText;
    private EditText newPasswordEditText;
    private EditText confirmPasswordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ce_activity_modify_password);

        oldPasswordEditText = $(R.id.ce_activity_modify_password_old_password);
        newPasswordEditText = $(R.id.ce_activity_modify_password_new_password);
        confirmPasswordEditText = $(R.id.ce_activity_modify_password_confirm_password);
        setView();

        $(R.id.ce_activity_modify_password_confirm_modify_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyPassword();
            }
        });
    }

    /**
     * Styles the title bar and the confirm button.
     */
    protected abstract void setView();

    private void modifyPassword() {
        String oldPassword = oldPasswordEditText.getText().toString();
        final String newPassword = newPasswordEditText.getText().toString();
        // Only the old and new fields are checked for emptiness. An empty confirm field with a
        // non-empty new password falls through to the equality test and shows password_not_same
        // instead.
        if (StringUtil.isNullOrEmpty(oldPassword) || StringUtil.isNullOrEmpty(newPassword)) {
            showToast(R.string.please_input_password);
        } else if (!newPassword.equals(confirmPasswordEditText.getText().toString())) {
            showToast(R.string.password_not_same);
        } else {
            ServerUtil_UserV2.ModifyPassword(oldPassword, newPassword, new IServerRequestHandler<CommonResult>() {
                @Override
                public void success(final CommonResult data) {
                    // The callback is not assumed to run on the UI thread. The stored password is
                    // written right here, and only the toasts and finish, which touch the
                    // activity, go through runOnUiThread.
                    Log.d(TAG, "ModifyPassword: " + data.result + " " + data.msg);
                    if (data.result == c_ResultSuccess) {
                        CEStorage.inst().setPassword(newPassword);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The result code is checked again inside the runnable, so a success
                            // both stores the password and closes the screen, while any other code
                            // leaves the fields as typed so the user can retry.
                            if (data.result == c_ResultSuccess) {
                                showToast(R.string.modify_password_success);
                                finish();
                            } else if (StringUtil.isNullOrEmpty(data.msg)) {
                                showToast(R.string.modify_password_fail);
                            } else {
                                showToast(data.msg);
                            }
                        }
                    });
                }

                @Override
                public void fail(Request request, @Nullable Response response, Exception e) {
                    // A transport failure logs the stack trace and shows the same generic failure
                    // text. Nothing is stored and the screen stays open.
                    Log.d(TAG, "ModifyPassword fail " + StringUtil.getStackTraceString(e));
                    showToast(R.string.modify_password_fail);
                }
            }, this);
        }
    }
}
