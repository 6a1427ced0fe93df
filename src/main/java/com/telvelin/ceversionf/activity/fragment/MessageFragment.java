/*
 * Adapts the shared message list fragment to this app: the title bar gets its background colour
 * from the app's resources, and each message type gets a list adapter from the app's own
 * MessageListAdapter.
 */
package com.telvelin.ceversionf.activity.fragment;

import android.app.Activity;

import com.telvelin.cecommon.activity.fragment.CEMessageFragment;
import com.telvelin.cecommon.adapter.CEMessageListAdapter;
import com.telvelin.cecommon.customview.TitleBarView;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.ceversionf.R;
import com.telvelin.ceversionf.adapter.MessageListAdapter;

public class MessageFragment extends CEMessageFragment {

    @Override
    protected void setTitleBar(TitleBarView titleBar) {
        titleBar.setBarBackgroundColor(
                getResources().getColor(R.color.f_title_bar_background));
    }

    @Override
    public CEMessageListAdapter getMessageAdapter(Activity activity, CoreEnums.MessageBehaviorType messageType) {
        // A new adapter is built on each call, for the given activity and message type.
        return new MessageListAdapter(activity, messageType);
    }
}
