/*
 * Styles the title bar of the shared private-photos screen with this version's background color
 * and back icon.
 */
package com.telvelin.ceversionf.activity;

import com.telvelin.cecommon.activity.CEMyPrivatePhotosActivity;
import com.telvelin.cecommon.customview.TitleBarView;
import com.telvelin.ceversionf.R;

public class MyPrivatePhotosActivity extends CEMyPrivatePhotosActivity {
    @Override
    protected void setTitleBar(TitleBarView titleBarView) {
        // Resolves the color resource to a value here rather than passing the resource id.
        titleBarView.setBarBackgroundColor(getResources().getColor(R.color.f_title_bar_background));
        titleBarView.setLeftIcon(R.drawable.f_back);
    }
}
