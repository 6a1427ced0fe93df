/*
 * Supplies version-specific screen classes and styling for the shared login screen: a tag from the
 * base class picks the register or home activity, and setTitleBar applies the back icon, bar
 * colour and login button background.
 */
package com.telvelin.ceversionf.activity;

import com.telvelin.cecommon.activity.CELoginActivity;
import com.telvelin.cecommon.customview.TitleBarView;
import com.telvelin.ceversionf.R;

public class FLoginActivity extends CELoginActivity {
    @Override
    protected void startActivityByTag(int tag) {
        // Tags other than the register and main-screen constants fall through and start nothing.
        switch (tag) {
            case c_TagRegsiterActivity:
                startActivity(RegisterActivity.class);
                break;
            case c_TagMainActivity:
                startActivity(FHomeActivity.class);
                break;
        }
    }

    @Override
    protected void setTitleBar(TitleBarView titleBar) {
        titleBar.setLeftIcon(R.drawable.f_back);
        titleBar.setBarBackgroundColorRes(R.color.f_title_bar_background);
        $(R.id.ce_activity_login_login_button).setBackground(
                getResources().getDrawable(R.drawable.f_shape_login_button_background));
    }
}
