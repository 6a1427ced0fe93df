/*
 * Fills in the shared settings screen's version-specific parts: the login class to return to,
 * plain intents to the password change and terms screens, and the title bar colour and back icon.
 */
package com.telvelin.ceversionf.activity;

import android.content.Intent;

import com.telvelin.cecommon.activity.CESettingActivity;
import com.telvelin.cecommon.activity.TermActivity;
import com.telvelin.cecommon.customview.TitleBarView;
import com.telvelin.ceversionf.R;

public class FSettingActivity extends CESettingActivity {
    @Override
    protected Class<?> getLoginActivityClass() {
        return FLoginActivity.class;
    }

    @Override
    protected void goModifyPasswordActivity() {
        Intent intent = new Intent(FSettingActivity.this, FModifyPasswordActivity.class);
        startActivity(intent);
    }

    @Override
    protected void goTermActivity() {
        Intent intent = new Intent(FSettingActivity.this, TermActivity.class);
        // The terms screen receives the integer 6 under AppVersionCode as a literal, not as a
        // value read from the application object.
        intent.putExtra("AppVersionCode", 6);
        startActivity(intent);
    }

    @Override
    protected void setTitleBar(TitleBarView titleBar) {
        titleBar.setBarBackgroundColorRes(R.color.f_title_bar_background);
        titleBar.setLeftIcon(R.drawable.f_back);
    }

}
