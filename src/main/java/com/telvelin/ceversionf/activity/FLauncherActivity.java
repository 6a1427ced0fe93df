/*
 * Sends the user from launch to the home, register or login screen, each time starting the target
 * with CLEAR_TOP and NEW_TASK and then finishing the launcher so it does not stay behind in the
 * back stack. The home intent carries the batch say-hi flag, and the login intent marks the login
 * as coming from exit. initAppVersion records version F, with Google Pay as the pay way, on the
 * application object.
 */
package com.telvelin.ceversionf.activity;

import android.content.Intent;

import com.telvelin.cecommon.DatingAppApplication;
import com.telvelin.cecommon.activity.CELauncherActivity;
import com.telvelin.cecommon.activity.CELoginActivity;
import com.telvelin.cecommon.data.CoreEnums;

public class FLauncherActivity extends CELauncherActivity {
    @Override
    protected void goHome(boolean showBatchAlertSayHi) {
        Intent main = new Intent(FLauncherActivity.this, FHomeActivity.class);
        main.putExtra("ShowBatchAlertSayHi", showBatchAlertSayHi);
        main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(main);
        finish();
    }

    @Override
    protected void goRegister() {
        Intent registerIntent = new Intent(FLauncherActivity.this, RegisterActivity.class);
        registerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(registerIntent);
        finish();
    }

    @Override
    protected void goLogin() {
        Intent loginIntent = new Intent(FLauncherActivity.this, FLoginActivity.class);
        loginIntent.putExtra(CELoginActivity.f_ExtraIsFromExit, true);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(loginIntent);
        finish();
    }

    @Override
    public void initAppVersion() {
        DatingAppApplication.getInstance().setAppVersion(CoreEnums.AppVersion.Version_F.val());
        DatingAppApplication.getInstance().setAppPayWay(CoreEnums.PayWay.GooglePay);
    }
}
