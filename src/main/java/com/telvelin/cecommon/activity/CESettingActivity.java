/*
 * Base for a settings screen whose password and about rows call subclass hooks and whose logout
 * row asks for confirmation. Confirming dismisses the dialog, marks the logout as real in
 * CEStorage, asks the lifecycle callbacks to finish background activities with the login class
 * passed in, and then starts the login activity with the from-exit extra set to true. Subclasses
 * supply the title bar styling, the login class and the two navigation targets.
 */
package com.telvelin.cecommon.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvelin.cecommon.BaseActivity;
import com.telvelin.cecommon.DatingAppApplication;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.customview.TitleBarView;
import com.telvelin.cecommon.storage.CEStorage;

public abstract class CESettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ce_activity_setting);

        TitleBarView titleBarView = $(R.id.f_activity_setting_title_bar);

        $(R.id.f_activity_setting_modify_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goModifyPasswordActivity();
            }
        });

        $(R.id.f_activity_setting_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTermActivity();
            }
        });

        $(R.id.f_activity_setting_exit_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitConfirm();
            }
        });

        setTitleBar(titleBarView);
    }

    private void exitButtonClick() {
        Intent i = new Intent(this, getLoginActivityClass());
        // The login screen reads this extra to tell an explicit logout from a normal start.
        i.putExtra(CELoginActivity.f_ExtraIsFromExit, true);
        // CLEAR_TOP finishes any activities above an existing login instance in its task, so that
        // instance comes to the front.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    private void exitConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.ce_dialog_exit_app, null);
        TextView exitHintContent = (TextView) view.findViewById(R.id.f_dialog_exit_hint_content);
        exitHintContent.setText(R.string.confirm_exit_login);
        builder.setView(view);
        builder.create();
        // show() returns the dialog it shows; it is kept so the custom layout's buttons can
        // dismiss it.
        final AlertDialog alertDialog = builder.show();

        // The buttons belong to the inflated custom layout, so they are looked up on that view
        // rather than on the dialog.
        view.findViewById(R.id.f_dialog_exit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        view.findViewById(R.id.f_dialog_exit_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                // 标记是否是真的退出登录
                CEStorage.inst().setExitLogin(true);

                // 结束后台页面
                DatingAppApplication.getInstance().getDatingAppLifeCycleCallbacks().finishBackgroundActivity(getLoginActivityClass());
                // Runs last, after the exit flag is stored and background activities have been
                // asked to finish.
                exitButtonClick();
            }
        });
    }

    /**
     * Subclass hook that styles the title bar after the row listeners are set.
     */
    protected abstract void setTitleBar(TitleBarView titleBarView);
    protected abstract Class<?> getLoginActivityClass();
    protected abstract void goModifyPasswordActivity();
    protected abstract void goTermActivity();
}
