/*
 * Styles the shared password change screen with this version's title bar colour, back icon and
 * confirm button background.
 */
package com.telvelin.ceversionf.activity;

import com.telvelin.cecommon.activity.CEModifyPasswordActivity;
import com.telvelin.cecommon.customview.TitleBarView;
import com.telvelin.ceversionf.R;

public class FModifyPasswordActivity extends CEModifyPasswordActivity {
    @Override
    protected void setView() {
        TitleBarView titleBarView = (TitleBarView)$(R.id.ce_activity_modify_password_title_bar);
        titleBarView.setBarBackgroundColorRes(R.color.f_title_bar_background);
        titleBarView.setLeftIcon(R.drawable.f_back);
        $(R.id.ce_activity_modify_password_confirm_modify_password).setBackground(
                getResources().getDrawable(R.drawable.f_shape_login_button_background)
        );
    }
}
