/*
 * Login screen that checks a numeric user id and password with the server. onCreate fills both
 * fields from CEStorage and, when opened after logout, turns the title bar's left area into a link
 * to the register screen. On a successful login for a different user, the previous user's local
 * data is wiped first. The new credentials, profile and area are then stored, and the main screen
 * is opened through startActivityByTag.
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
import com.telvelin.cecommon.CEConfig;
import com.telvelin.cecommon.DatingAppApplication;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.customview.TitleBarView;
import com.telvelin.cecommon.data.UserV2_Login2;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ServerUtil_UserV2;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.cecommon.storage.MessageStorage;
import com.telvelin.cecommon.utils.DataCleanUtil;
import com.telvelin.cecommon.utils.StringUtil;

public abstract class CELoginActivity extends BaseActivity {

    /**
     * Tags passed to startActivityByTag; the subclass maps each one to the screen it opens.
     */
    public static final int c_TagActivity = 1;
    public static final int c_TagRegsiterActivity = 2;
    public static final int c_TagMainActivity = 3;

	/**
	 * Boolean extra; when true, the title bar's left area finishes this screen and opens the
	 * register screen.
	 */
	public static final String f_ExtraIsFromExit = "FromExit";

	private final static String TAG = CELoginActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ce_activity_login);

        TitleBarView titleBarView = $(R.id.f_login_activity_title_bar_view);
        loginPassword = (EditText)findViewById(R.id.f_activity_login_password);
        loginId = (EditText)findViewById(R.id.f_activity_login_id);
        boolean isExitToHere = getIntent().getBooleanExtra(f_ExtraIsFromExit, false);
        // The saved password is shown only when it is neither null nor empty.
        if (!StringUtil.isNullOrEmpty(CEStorage.inst().getPassword())) {
            loginPassword.setText(CEStorage.inst().getPassword());
        }
        // Id 0 means no stored profile id, so the id field is left blank.
        if (CEStorage.inst().getProfile() != null && CEStorage.inst().getProfile().Id != 0) {
            loginId.setText(String.valueOf(CEStorage.inst().getProfile().Id));
        }
        if (isExitToHere) {
            ((TitleBarView)$(R.id.f_login_activity_title_bar_view)).getLeftAreaView()
                                                                    .setOnClickListener(new View.OnClickListener() {
                                                                     @Override
                                                                     public void onClick(View v) {
                                                                         finish();
                                                                         startActivityByTag(c_TagRegsiterActivity);
                                                                     }
                                                                     });
        }
		// setTitleBar runs after the exit listener is set, so a subclass that sets its own
		// listener on the left area will replace it.
		setTitleBar(titleBarView);
    }

	protected abstract void setTitleBar(final TitleBarView titleBarView);

    private EditText loginId;

	public void onLoginButtonClick(View view) {
		try {
			// Any non-numeric or out-of-range id fails to parse, shows a toast, and sends no
			// request.
			userId = Long.parseLong(loginId.getText().toString());
		} catch (NumberFormatException e) {
			showToast("Id error");
			return;
		}
        // load the configuration for this user before logging in
        CEConfig.reloadForUser(userId);
		ServerUtil_UserV2.Login2(userId, loginPassword.getText().toString(), new IServerRequestHandler<UserV2_Login2>() {
			@Override
			public void success(UserV2_Login2 data) {
                // Both sides are compared as long values. For example, if the stored id is 1001
                // and the server returns Member.Id 1002, the old user's loved data, messages,
                // shared preferences and databases are cleared.
                if (CEStorage.inst().getUserId() != null
                    && CEStorage.inst().getUserId() != data.Member.Id) {
                    Log.d(TAG,"login no new user, need clear data ");
                    CEStorage.inst().clearLovedDataFile();
                    MessageStorage.inst().resetData();
                    DataCleanUtil.cleanSharedPreference(CELoginActivity.this);
                    DataCleanUtil.cleanDatabases(CELoginActivity.this);
                    // The wipe happens before the new values are saved below, so the new user id,
                    // profile and password are not erased by it.
                    CEStorage.inst().resetData();
                }
				// The id saved is the one the user typed, while the profile comes from the server
				// response.
				CEStorage.inst().setUserId(userId);
				CEStorage.inst().setProfile(data.Member);
				// The password is read from the field again when the callback runs, so it is
				// whatever the field holds at that moment.
				CEStorage.inst().setPassword(loginPassword.getText().toString());
				CEStorage.inst().setArea(data.Area);
				// Clearing the logged-out flag lets the launcher log in automatically next time.
				CEStorage.inst().setExitLogin(false);
				// Closes any earlier instances of this login screen still in the back stack before
				// the main screen starts.
				DatingAppApplication.getInstance().getDatingAppLifeCycleCallbacks().finishBackgroundActivity(CELoginActivity.class);
                startActivityByTag(c_TagMainActivity);
				finish();
			}

			@Override
			public void fail(Request request, @Nullable Response response, Exception error) {
				// Failure is only logged; no message is shown and the screen stays open for
				// another try.
				Log.d(TAG, "login fail " + error.toString());
			}
		}, this);
	}

    protected abstract void startActivityByTag(int tag);

	private EditText loginPassword;
	/**
	 * Set by onLoginButtonClick so the success callback stores the same id that was sent to the
	 * server.
	 */
	private long userId = 0;
}
