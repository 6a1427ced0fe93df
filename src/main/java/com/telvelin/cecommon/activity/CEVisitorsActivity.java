/*
 * Abstract screen that lists visitor messages. onCreate inflates the layout and lets a subclass
 * configure the title bar. It then asks the subclass for a list adapter for the Visitor behavior
 * type. About half a second later it marks all Visitor messages as read in MessageStorage.
 * Subclasses must implement both abstract hooks, and the adapter hook must not return null.
 */
package com.telvelin.cecommon.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.telvelin.cecommon.BaseActivity;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.adapter.CEMessageListAdapter;
import com.telvelin.cecommon.customview.TitleBarView;
import com.telvelin.cecommon.data.CoreEnums.MessageBehaviorType;
import com.telvelin.cecommon.storage.MessageStorage;

abstract public class CEVisitorsActivity extends BaseActivity
{

    protected abstract void setTitleBar(TitleBarView titleBar);
    protected abstract CEMessageListAdapter getMessageListAdapter(MessageBehaviorType messageBehaviorType);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ce_activity_visitors);

        TitleBarView titleBar = $(R.id.ce_activity_visitors_title_bar);
        setTitleBar(titleBar);

        ListView contentList = $(R.id.ce_activity_visitors_content_list);
        CEMessageListAdapter adapter = getMessageListAdapter(MessageBehaviorType.Visitor);
        // A null adapter fails fast with a RuntimeException during onCreate instead of leaving the
        // list empty.
        if (adapter == null)
        {
            throw new RuntimeException("MessageListAdapter is null");
        }
        contentList.setAdapter(adapter);

        // The Handler is created on the thread running onCreate, so the read-marking runnable runs
        // on that same thread about 500 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MessageStorage.inst().markAllAsRead(MessageBehaviorType.Visitor);
            }
        }, 500);
    }
}
