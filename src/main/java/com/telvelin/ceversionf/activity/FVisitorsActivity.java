/*
 * Plugs a version-specific message list adapter and title bar styling into the shared visitors
 * screen, whose base activity decides when each hook runs.
 */
package com.telvelin.ceversionf.activity;

import com.telvelin.cecommon.activity.CEVisitorsActivity;
import com.telvelin.cecommon.adapter.CEMessageListAdapter;
import com.telvelin.cecommon.customview.TitleBarView;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.ceversionf.R;
import com.telvelin.ceversionf.adapter.MessageListAdapter;

public class FVisitorsActivity extends CEVisitorsActivity {
    /**
     * Builds the adapter for whatever message behavior type the base screen asks for, passing the
     * type through unchanged.
     */
    @Override
    protected CEMessageListAdapter getMessageListAdapter(CoreEnums.MessageBehaviorType type) {
        return new MessageListAdapter(this, type);
    }

    @Override
    protected void setTitleBar(TitleBarView titleBarView) {
        titleBarView.setBarBackgroundColorRes(R.color.f_title_bar_background);
        titleBarView.setLeftIcon(R.drawable.f_back);
    }
}
