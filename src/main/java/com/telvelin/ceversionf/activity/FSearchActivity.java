/*
 * Gives the shared search screen this version's right-text colour and VIP icon, and names
 * BuyVipActivity as the screen opened to buy VIP.
 */
package com.telvelin.ceversionf.activity;

import android.widget.ImageView;

import com.telvelin.cecommon.activity.CESearchActivity;
import com.telvelin.cecommon.customview.TitleBarView;
import com.telvelin.ceversionf.R;

public class FSearchActivity extends CESearchActivity {

    @Override
    protected void setTitleBar(TitleBarView titleBar) {
        titleBar.setRightTextColorRes(R.color.f_bottom_tab_select);
        ((ImageView)$(R.id.ce_inflater_search_vip_icon_view)).setImageResource(R.drawable.f_vip_icon_square_2);
    }

    @Override
    protected Class<?> getBuyVipActivityClass() {
        return BuyVipActivity.class;
    }
}
