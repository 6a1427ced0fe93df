/*
 * Supplies the layout, list view and row adapter for the shared heart-move list screen, and opens
 * the user detail screen when the base class asks to show a member.
 */
package com.telvelin.ceversionf.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.telvelin.cecommon.activity.CEHeartMoveListActivity;
import com.telvelin.cecommon.adapter.CEHeartMoveListAdapter;
import com.telvelin.ceversionf.R;
import com.telvelin.ceversionf.adapter.FHeartMoveListAdapter;

public class HearMoveListActivity extends CEHeartMoveListActivity {
    @Override
    protected int getContentView() {
        return R.layout.f_activity_hear_move_list;
    }

    @Override
    protected ListView getHeartMoveListView() {
        // The id is looked up in the layout returned by getContentView, so the list must be
        // declared in that layout.
        return (ListView) $(R.id.f_activity_heart_move_list);
    }

    @Override
    protected CEHeartMoveListAdapter getHeartMoveListAdapter(Context context) {
        return new FHeartMoveListAdapter(context);
    }

    @Override
    protected void goUserDetail(long memberId) {
        // The member id travels as a long extra under the key "MemberId".
        Intent userDetail = new Intent(this, FUserDetailActivity.class);
        userDetail.putExtra("MemberId", memberId);
        startActivity(userDetail);
    }
}
