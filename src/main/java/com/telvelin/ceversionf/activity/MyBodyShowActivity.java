/*
 * Gives the shared body-show screen its adapter and a title bar with back and camera icons, and
 * starts the edit screen when the base class calls goEditBodyShow. The edit screen is started for
 * a result with the inherited request code, so its result can be matched to this request.
 */
package com.telvelin.ceversionf.activity;

import android.content.Context;
import android.content.Intent;

import com.telvelin.cecommon.activity.CEMyBodyShowActivity;
import com.telvelin.cecommon.adapter.CEMyBodyShowAdapter;
import com.telvelin.cecommon.customview.TitleBarView;
import com.telvelin.ceversionf.R;
import com.telvelin.ceversionf.adapter.FMyBodyShowAdapter;

public class MyBodyShowActivity extends CEMyBodyShowActivity {
    @Override
    protected CEMyBodyShowAdapter getBodyShowAdapter(Context context) {
        return new FMyBodyShowAdapter(context);
    }

    @Override
    protected void setTitleBar(TitleBarView titleBarView) {
        titleBarView.setBarBackgroundColorRes(R.color.f_title_bar_background);
        titleBarView.setLeftIcon(R.drawable.f_back);
        titleBarView.setRightIcon(R.drawable.f_camera_icon);
    }

    @Override
    protected void goEditBodyShow() {
        Intent editBodyShow = new Intent(this, EditBodyShowActivity.class);
        // Using the inherited c_RequestCodeEditBodyShow lets the returning result be recognised as
        // coming from the edit screen.
        startActivityForResult(editBodyShow, c_RequestCodeEditBodyShow);
    }
}
