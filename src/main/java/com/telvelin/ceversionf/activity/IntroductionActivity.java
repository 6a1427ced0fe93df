/*
 * Lets the user type a profile introduction and saves it to the server as the "description" field.
 * Confirm rejects empty text, otherwise calls setProfile; on success the returned member replaces
 * the local profile and the typed text is handed back to the caller with result code 23 before the
 * screen finishes. Cancel finishes without setting a result, and a failed request only shows a
 * toast, leaving the screen open for another try.
 */
package com.telvelin.ceversionf.activity;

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
import com.telvelin.cecommon.data.Member;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ServerUtil_UserV2;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.cecommon.utils.StringUtil;
import com.telvelin.ceversionf.R;

public class IntroductionActivity extends BaseActivity {
    /**
     * Extra key under which the saved introduction text is returned to the calling activity.
     */
    public static final String c_IntroductionKey = "introduction";
    /**
     * Passed to setResult in place of RESULT_OK, so a caller must compare the result code against
     * this value to detect a saved introduction.
     */
    public static final int c_ResultCodeForIntroduction = 23;
    private static final String TAG = IntroductionActivity.class.getSimpleName();
    private TextView cancelButton;
    private TextView confirmButton;
    private EditText introductionEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_introduction);
        cancelButton = (TextView) this.$(R.id.f_include_intercept_introduction_cancel);
        confirmButton = (TextView) this.$(R.id.f_include_intercept_introduction_confirm_button);
        introductionEditText = (EditText) this.$(R.id.f_include_intercept_introduction_edit_text);
        // Runs after the three views are looked up, because the listeners dereference those
        // fields.
        bindViewClickListener();
    }

    private void bindViewClickListener() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String introductionString = introductionEditText.getText().toString();
                // A blank introduction is stopped here with a toast, so no request is sent for it.
                if (StringUtil.isNullOrEmpty(introductionString)) {
                    showToast(R.string.f_edit_complete_introduction);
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
        ServerUtil_UserV2.setProfile("description", introductionString, new IServerRequestHandler<Member>() {
            @Override
            public void success(Member member) {
                // The local profile is replaced with the member the server returns, keeping the
                // cached description in step with the server.
                CEStorage.inst().setProfile(member);
                Log.d(TAG, "description: " + member.Description);
                Intent intent = new Intent();
                // The caller receives the text the user typed, not member.Description.
                intent.putExtra(c_IntroductionKey, introductionString);
                setResult(c_ResultCodeForIntroduction, intent);
                finish();
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception e) {
                showToast(R.string.send_fail);
            }
        }, IntroductionActivity.this);
    }
}
