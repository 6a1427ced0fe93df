/*
 * Collects a profile introduction and saves it on the server as the "description" field. Confirm
 * checks that the text is not empty, then setIntroduction sends it. On success the returned Member
 * is stored as the profile and the text is returned to the caller under "introduction". Cancel
 * finishes without a result.
 */
package com.telvelin.cecommon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.BaseActivity;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.data.Member;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ServerUtil_UserV2;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.cecommon.utils.StringUtil;

public class CEIntroductionActivity extends BaseActivity {

    private final static String TAG = CEIntroductionActivity.class.getSimpleName();

    /**
     * Extra key under which the typed introduction is returned to the calling activity.
     */
    public static final String c_IntroductionKey = "introduction";

    /**
     * Non-standard result code, so callers must compare resultCode with 23 instead of RESULT_OK.
     */
    public static final int c_ResultCodeForIntroduction = 23;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ce_activity_introduction);

        cancelButton = $(R.id.ce_include_intercept_introduction_cancel);
        confirmButton = $(R.id.ce_include_intercept_introduction_confirm_button);
        introductionEditText = $(R.id.ce_include_intercept_introduction_edit_text);

        // Listeners are bound only after all three views are found, because the click handlers
        // read them.
        bindViewClickListener();
    }

    private void bindViewClickListener() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String introductionString = introductionEditText.getText().toString();
                // Null or empty text is stopped here with a prompt and is never sent to the
                // server.
                if (StringUtil.isNullOrEmpty(introductionString)) {
                    showToast(R.string.please_input_introduction);
                } else {
                    setIntroduction(introductionString);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setIntroduction(final String introductionString) {
        ServerUtil_UserV2.setProfile("description", introductionString,
                                     new IServerRequestHandler<Member>() {
                                         @Override
                                         public void success(Member data) {
                                             // The profile in CEStorage is updated from the server
                                             // response before the screen closes.
                                             CEStorage.inst().setProfile(data);
                                             Log.d(TAG, "description: " + data.Description);
                                             Intent intent = new Intent();
                                             // The returned value is the local input string rather
                                             // than the server's data.Description.
                                             intent.putExtra(c_IntroductionKey,introductionString);
                                             setResult(c_ResultCodeForIntroduction, intent);
                                             finish();
                                         }

                                         @Override
                                         public void fail(Request request, @Nullable Response response, Exception error) {
                                             // Only a toast is shown and the screen stays open, so
                                             // the user can retry.
                                             showToast(R.string.send_fail);
                                         }
                                     }, this);
    }

    private TextView cancelButton;
    private TextView confirmButton;
    private EditText introductionEditText;
}
