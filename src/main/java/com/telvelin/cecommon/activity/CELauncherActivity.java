/*
 * Startup screen that decides where the user goes next. With no stored id or password, or when the
 * user logged out, it calls goRegister. Otherwise it reloads the per-user config and logs in again
 * with the stored credentials. It then calls goHome on success or goLogin on failure or an empty
 * response. Subclasses supply the navigation hooks and initAppVersion.
 */
package com.telvelin.cecommon.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.BaseActivity;
import com.telvelin.cecommon.CEConfig;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.data.UserV2_Login2;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ServerUtil_UserV2;
import com.telvelin.cecommon.storage.CEStorage;

public abstract class CELauncherActivity extends BaseActivity {

    public static final String TAG = CELauncherActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ce_activity_launcher);
        // Any one of these conditions is enough to skip the automatic login: a missing user id, a
        // missing password, or the logged-out flag.
        if (CEStorage.inst().getUserId() == null || CEStorage.inst().getPassword() == null
            || CEStorage.inst().getExitLogin()) {
            goRegister();
        } else {
            // The config for the stored user is loaded before the login request is sent.
            CEConfig.reloadForUser(CEStorage.inst().getUserId());
            ServerUtil_UserV2.Login2(CEStorage.inst().getUserId(), CEStorage.inst().getPassword(),
                                     new IServerRequestHandler<UserV2_Login2>() {
                                         @Override
                                         public void success(UserV2_Login2 data) {
                                             // A response without a Member counts as a failed
                                             // login and sends the user to the login screen, not
                                             // home.
                                             if (data == null || data.Member == null) {
                                                 goLogin();
                                             } else {
                                                 // Profile and area are stored before goHome, so the
                                                 // home screen can read them from CEStorage.
                                                 CEStorage.inst().setProfile(data.Member);
                                                 CEStorage.inst().setArea(data.Area);

                                                 // The server's ShowBatchHiAlert flag is passed
                                                 // through to goHome unchanged.
                                                 goHome(data.Member.ShowBatchHiAlert);
                                             }
                                         }

                                         @Override
                                         public void fail(Request request,
                                                          @Nullable Response response,
                                                          Exception error) {
                                             goLogin();
                                         }
                                     }, null);
        }

        // Called right after the login request starts, without waiting for it, and it also runs on
        // the register path.
        initAppVersion();
    }

    public abstract void initAppVersion();

    /**
     * Default hooks do nothing, so a subclass that does not override them leaves the user on the
     * launcher screen.
     */
    protected void goRegister() {
        //do nothing default
    }

    protected void goLogin() {
        //do nothing default
    }

    protected void goHome(boolean showBatchAlertSayHi) {
        // nothing default
    }
}
