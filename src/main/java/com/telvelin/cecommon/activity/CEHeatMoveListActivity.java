/*
 * Sets the heat move list layout and looks up its ListView; no adapter or data is attached to it
 * here.
 */
package com.telvelin.cecommon.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.telvelin.cecommon.BaseActivity;
import com.telvelin.cecommon.R;

public class CEHeatMoveListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ce_activity_heat_move_list);
        heartMoveList = $(R.id.ce_activity_hear_move_list_view);

    }

    private ListView heartMoveList;
}
