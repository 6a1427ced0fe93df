/*
 * Base for the home screen. Subclasses give the layout, views and tab configs, and pick tabs
 * through setCurrentSelectIndex. Each tab is a TabConfig whose fragment is shown or hidden in a
 * transaction. A receiver for MessageStorage's unread-count broadcast keeps the badge up to date
 * from onCreate to onDestroy, and onDoubleClick turns two quick calls into onDoubleClickImpl.
 */
package com.telvelin.cecommon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvelin.cecommon.BaseActivity;
import com.telvelin.cecommon.BaseFragment;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.storage.MessageStorage;

/**
 * Home shell: bottom tabs whose fragments are shown or hidden, and the unread-messages badge.
 */
public abstract class CEMainActivity extends BaseActivity {
    private static final String TAG = CEMainActivity.class.getSimpleName();
    private static final String c_ExtraShowBatchAlertSayHi = "ShowBatchAlertSayHi";
    private static final long c_DoubleClickInterval = 500;

    protected boolean isShowBatchAlertSayHi;
    private long lastClickTime;
    private UnReadMessageCountBroadcast unReadMessageCountBroadcast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        // Read before the fragments are added, MainFragment asks for it in onActivityCreated.
        isShowBatchAlertSayHi = getIntent().getBooleanExtra(c_ExtraShowBatchAlertSayHi, false);
        initView();
        initTabConfigs();
        setCurrentSelectIndex(0);
        // The first selection is not a click by the user.
        lastClickTime = 0;

        unReadMessageCountBroadcast = new UnReadMessageCountBroadcast();
        // Registered here and unregistered in onDestroy, so the pair must stay in these two
        // callbacks.
        registerReceiver(unReadMessageCountBroadcast, new IntentFilter(MessageStorage.c_UnReadMessageCountChange));
        // Fills the badge at once, since the receiver only reacts to later changes.
        refreshMessageCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(unReadMessageCountBroadcast);
    }

    protected abstract int getContentView();

    protected abstract void initView();

    protected abstract TextView getMessageCountView();

    protected abstract void initTabConfigs();

    protected abstract void setCurrentSelectIndex(int index);

    protected abstract void onDoubleClickImpl();

    /**
     * @return a color resource id
     */
    protected abstract int getBottomTextColor(boolean selected);

    /**
     * A second call within c_DoubleClickInterval ms is a double click.
     */
    protected void onDoubleClick() {
        long now = System.currentTimeMillis();
        // Example: calls at 1000 ms and 1300 ms differ by 300, under 500, so the second is a
        // double click. lastClickTime is then reset to 0, so a third call at 1400 ms counts as a
        // first click again.
        if (now - lastClickTime < c_DoubleClickInterval) {
            lastClickTime = 0;
            onDoubleClickImpl();
        } else {
            lastClickTime = now;
        }
    }

    private void refreshMessageCount() {
        TextView messageCountView = getMessageCountView();
        // Only the Chat behavior's unread count is shown on the badge.
        int count = MessageStorage.inst().getBehaviorUserInfos(CoreEnums.MessageBehaviorType.Chat).unReadCount.get();
        messageCountView.setText(String.valueOf(count));
        // Hidden at zero; GONE also frees the badge's space in the layout.
        messageCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    private class UnReadMessageCountBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshMessageCount();
        }
    }

    protected class TabConfig {
        public ImageView tabIconImageView;
        public TextView tabTitleTextView;
        public View layout;
        public Fragment fragment;
        private int selectedIconRes;
        private int unSelectedIconRes;

        public TabConfig(int selectedIconRes, int unSelectedIconRes) {
            this.selectedIconRes = selectedIconRes;
            this.unSelectedIconRes = unSelectedIconRes;
        }

        /**
         * Only adds to ft, and the caller commits it. onSelect runs at once, before the commit
         * shows the fragment.
         */
        public void select(FragmentTransaction ft) {
            ft.show(fragment);
            tabIconImageView.setImageResource(selectedIconRes);
            // getBottomTextColor returns a color resource id, resolved here to the color value.
            tabTitleTextView.setTextColor(getResources().getColor(getBottomTextColor(true)));
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onSelect();
            }
        }

        /**
         * Likewise only records the hide in ft; no callback goes to the fragment.
         */
        public void unSelect(FragmentTransaction ft) {
            ft.hide(fragment);
            tabIconImageView.setImageResource(unSelectedIconRes);
            tabTitleTextView.setTextColor(getResources().getColor(getBottomTextColor(false)));
        }
    }
}
