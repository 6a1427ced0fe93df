/*
 * Subclasses the shared edit screen only to give its title bar this app variant's background
 * color.
 */
package com.telvelin.ceversionf.activity;

import com.telvelin.cecommon.activity.CEEditBodyShowActivity;
import com.telvelin.cecommon.customview.TitleBarView;
import com.telvelin.ceversionf.R;

public class EditBodyShowActivity extends CEEditBodyShowActivity {
	
	@Override
	protected void setTitleBar(TitleBarView titleBar) {
		titleBar.setBarBackgroundColorRes(R.color.f_title_bar_background);
	}
}
