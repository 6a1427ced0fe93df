/*
 * Shows the chat conversation list. The view is inflated from a layout, and once the host activity
 * exists the list gets an adapter that a subclass supplies through getMessageAdapter with the Chat
 * behavior type. A receiver registered on the activity listens for unread-count and blacklist
 * broadcasts and only asks the adapter to redraw, so the adapter must re-read whatever it shows.
 * scrollToTop does nothing until onActivityCreated has set both the list and the adapter.
 */
package com.telvelin.cecommon.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telvelin.cecommon.BaseFragment;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.adapter.CEMessageListAdapter;
import com.telvelin.cecommon.customview.TitleBarView;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.storage.MessageStorage;

/**
 * 首页consersation的fragment
 */
public abstract class CEMessageFragment extends BaseFragment {
    private static final String TAG = CEMessageFragment.class.getSimpleName();
    private ListView messageListView;
    private CEMessageListAdapter adapter;
    /**
     * Receiver currently registered on the host activity, or null before the first
     * onActivityCreated.
     */
    private UnReadMessageCountChangedBroadcast messageCountChangedBroadcast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ce_fragment_message, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Milliseconds from here to the log line below measure how long the setup takes.
        long startTime = System.currentTimeMillis();
        super.onActivityCreated(savedInstanceState);

        messageListView = $(R.id.ce_fragment_message_content_list);

        TitleBarView titleBarView = $(R.id.ce_fragment_message_title_bar);
        setTitleBar(titleBarView);

        // A new adapter is asked for on every onActivityCreated, and the receiver always refreshes
        // the most recent one.
        adapter = getMessageAdapter(getActivity(), CoreEnums.MessageBehaviorType.Chat);
        messageListView.setAdapter(adapter);

        Log.d(TAG, "use " + (System.currentTimeMillis() - startTime) + " to start");

        // 未读消息数及黑名单变动通知的广播
        IntentFilter intentFilter = new IntentFilter(MessageStorage.c_UnReadMessageCountChange);
        // The unread-count action from MessageStorage and the literal blacklist action go to the
        // same receiver, which treats them alike.
        intentFilter.addAction("BlacklistBroadcast");
        // A receiver is registered on the host activity each time onActivityCreated runs, so the
        // one from an earlier view is unregistered first. onDestroy must unregister the last one
        // from that same activity.
        if (messageCountChangedBroadcast != null) {
            getActivity().unregisterReceiver(messageCountChangedBroadcast);
        }
        messageCountChangedBroadcast = new UnReadMessageCountChangedBroadcast();
        getActivity().registerReceiver(messageCountChangedBroadcast, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(messageCountChangedBroadcast);
    }

    /**
     * The returned adapter is set on the list and is the one the broadcast receiver later
     * refreshes.
     */
    public abstract CEMessageListAdapter getMessageAdapter(Activity activity, CoreEnums.MessageBehaviorType behaviorType);

    /**
     * Ignores the action and extras beyond logging; any matching broadcast just calls
     * notifyDataSetChanged on the current adapter.
     */
    public class UnReadMessageCountChangedBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Broadcast.action: " + intent.getAction());
            adapter.notifyDataSetChanged();
        }
    }

    public void scrollToTop() {
        if (messageListView != null && adapter != null) {
            messageListView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed straight to the base class; nothing is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
