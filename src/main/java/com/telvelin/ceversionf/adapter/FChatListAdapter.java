/*
 * Opens the user detail screen from a chat list, passing FromChat true and the base adapter's
 * userId as MemberId; the intent is built with context but started from activity.
 */
package com.telvelin.ceversionf.adapter;

import android.app.Activity;
import android.content.Intent;

import com.telvelin.cecommon.adapter.CEChatListAdapter;
import com.telvelin.ceversionf.activity.FUserDetailActivity;

public class FChatListAdapter extends CEChatListAdapter {

    public FChatListAdapter(Activity context, long userId) {
        super(context, userId);
    }

    @Override
    protected void goUserDetail() {
        Intent intent = new Intent(context, FUserDetailActivity.class);
        intent.putExtra("FromChat", true);
        intent.putExtra("MemberId", userId);
        activity.startActivity(intent);
    }
}
