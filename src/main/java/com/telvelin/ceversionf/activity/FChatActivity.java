/*
 * Adapts the shared chat screen to this variant: it reports the F version code, colors the title
 * bar, supplies the variant's chat list adapter for the given contract id, and opens
 * BuyVipActivity when the base screen asks to buy VIP.
 */
package com.telvelin.ceversionf.activity;

import android.app.Activity;

import com.telvelin.cecommon.activity.CEChatActivity;
import com.telvelin.cecommon.adapter.CEChatListAdapter;
import com.telvelin.cecommon.customview.TitleBarView;
import com.telvelin.ceversionf.R;
import com.telvelin.ceversionf.adapter.FChatListAdapter;

public class FChatActivity extends CEChatActivity {

	@Override
	protected int getVersionCode() {
		return c_AppVersionCode_F;
	}
	
	@Override
	protected void setTitleBar(TitleBarView titleBar) {
		titleBar.setBarBackgroundColorRes(R.color.f_title_bar_background);
	}
	
	@Override
	protected CEChatListAdapter getChatListAdapter(Activity activity, long contractId) {
	    return new FChatListAdapter(activity, contractId);
	}
	
	@Override
	protected void goBuyVipActivity() {
		startActivity(BuyVipActivity.class);
	}

}
