/*
 * Base screen that lists the users saved as heart moves, leaving layout, list view, adapter and
 * detail navigation to subclasses. onCreate sets the subclass layout and fetches its ListView and
 * adapter, then loads user details for the ids held in CEStorage. The results are added to the
 * adapter on the UI thread. Tapping a row passes that user's id to goUserDetail.
 */
package com.telvelin.cecommon.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.BaseActivity;
import com.telvelin.cecommon.adapter.CEHeartMoveListAdapter;
import com.telvelin.cecommon.data.ChatUserInfo;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ServerUtil_MessageV2;
import com.telvelin.cecommon.storage.CEStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class CEHeartMoveListActivity extends BaseActivity {

    public static final String c_DeleteHeartMove = "deleteHeartMoveTrue";
    private final static String TAG = CEHeartMoveListActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because getHeartMoveListView is expected to find its
        // ListView inside it.
        setContentView(getContentView());
        heartMoveListView = getHeartMoveListView();
        heartMoveListAdapter = getHeartMoveListAdapter(this);
        // The adapter is attached before any data arrives, so the list starts empty and fills in
        // when the request succeeds.
        heartMoveListView.setAdapter(heartMoveListAdapter);
        initHeartMoveListData();
        setListViewConfig();
    }

    private void setListViewConfig() {
        heartMoveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current items, which come only from the
                // loaded heart move users.
                ChatUserInfo userInfo = heartMoveListAdapter.getItem(position);
                goUserDetail(userInfo.UserId);
            }
        });
    }

    private void initHeartMoveListData() {
        Set<Long> heartIds = CEStorage.inst().getHeartMoveUsers();
        // The request takes a List, so the stored Set of ids is copied into one; the order follows
        // the Set's iteration order.
        List<Long> heartIdsList = new ArrayList<>(heartIds);
        ServerUtil_MessageV2.GetChatUserInfos(heartIdsList,
                                              new IServerRequestHandler<List<ChatUserInfo>>() {
                                                  @Override
                                                  public void success(final List<ChatUserInfo> data) {
                                                      // The adapter is changed and notified inside
                                                      // runOnUiThread, because ListView adapters must only
                                                      // be changed on the main thread.
                                                      runOnUiThread(new Runnable() {
                                                          @Override
                                                          public void run() {
                                                              heartMoveListAdapter.addHeartMoveUsers(data);
                                                              heartMoveListAdapter.notifyDataSetChanged();
                                                          }
                                                      });

                                                  }

                                                  // Failures are ignored, so the list stays empty and
                                                  // no message is shown.
                                                  @Override
                                                  public void fail(Request request, @Nullable Response response, Exception error) {
                                                  }
                                              },
                                              this
        );
    }

    /**
     * Layout resource id passed to setContentView; it must contain the ListView that
     * getHeartMoveListView returns.
     */
    protected abstract int getContentView();

    private ListView heartMoveListView;
    private CEHeartMoveListAdapter heartMoveListAdapter;

    protected abstract CEHeartMoveListAdapter getHeartMoveListAdapter(Context context);

    protected abstract ListView getHeartMoveListView();

    /**
     * Receives the UserId of the tapped ChatUserInfo.
     */
    protected abstract void goUserDetail(long userId);
}
