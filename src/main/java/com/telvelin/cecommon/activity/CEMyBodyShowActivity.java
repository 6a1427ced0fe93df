/*
 * Lists the user's body shows in an XListView with pull-to-refresh and load-more. onCreate wires
 * the list and loads page 1, onRefresh reloads page 1, onLoadMore asks for page + 1, and a
 * RESULT_OK back from the edit screen reloads page 1. Each reply is applied on the UI thread,
 * where page becomes the page just received and load-more stays on only while the last page was
 * non-empty. The list's refresh and load-more indicators are stopped after success and failure
 * alike.
 */
package com.telvelin.cecommon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.BaseActivity;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.adapter.CEMyBodyShowAdapter;
import com.telvelin.cecommon.customview.TitleBarView;
import com.telvelin.cecommon.data.BodyShow;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ServerUtil_BodyShow;
import com.telvelin.cecommon.utils.MyProfileUtil;

import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

/**
 * The current user's own body shows, one page at a time. Subclasses give the adapter, style the
 * title bar and start the edit screen from its right area with c_RequestCodeEditBodyShow.
 */
public abstract class CEMyBodyShowActivity extends BaseActivity implements XListView.IXListViewListener {
    private static final String TAG = CEMyBodyShowActivity.class.getSimpleName();
    protected static final int c_RequestCodeEditBodyShow = 1;

    private XListView bodyShowListView;
    private CEMyBodyShowAdapter adapter;
    /**
     * 1-based index of the last page loaded.
     */
    private int page = 1;

    protected abstract CEMyBodyShowAdapter getBodyShowAdapter(Context context);

    protected abstract void setTitleBar(TitleBarView titleBarView);

    protected abstract void goEditBodyShow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ce_activity_my_body_show);

        TitleBarView titleBar = $(R.id.ce_activity_my_body_show_title_bar);
        setTitleBar(titleBar);
        titleBar.getRightAreaView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goEditBodyShow();
            }
        });

        bodyShowListView = $(R.id.ce_activity_my_body_show_list);
        adapter = getBodyShowAdapter(this);
        bodyShowListView.setAdapter(adapter);
        bodyShowListView.setPullRefreshEnable(true);
        // Load-more starts off and is switched on only once a non-empty page arrives, so the
        // footer is not offered before the first reply.
        bodyShowListView.setPullLoadEnable(false);
        bodyShowListView.setXListViewListener(this);
        loadData(1);
    }

    /**
     * page changes only on success, so a failed load-more asks for the same page again next time.
     * For example, with page 2 loaded, a failed request for 3 leaves page at 2, and the next pull
     * asks for 3 again.
     */
    private void loadData(final int toPage) {
        ServerUtil_BodyShow.BodyShowList(MyProfileUtil.myId(), toPage, new IServerRequestHandler<List<BodyShow>>() {
            @Override
            public void success(final List<BodyShow> data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This is set inside the UI runnable, next to the adapter change, so
                        // onLoadMore always reads the page whose rows are actually shown.
                        page = toPage;
                        // An empty page ends paging; page 1 replaces the rows.
                        bodyShowListView.setPullLoadEnable(data != null && !data.isEmpty());
                        if (data != null) {
                            adapter.addDataToAdapter(data, toPage == 1);
                        }
                        adapter.notifyDataSetChanged();
                        // Runs on both paths, so the header and footer spinners never stay
                        // spinning after a reply.
                        onLoad();
                    }
                });
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoad();
                    }
                });
            }
        }, this);
    }

    private void onLoad() {
        bodyShowListView.stopRefresh();
        bodyShowListView.stopLoadMore();
        // The header shows the time of the last reply, formatted for the device locale.
        bodyShowListView.setRefreshTime(new Date().toLocaleString());
    }

    @Override
    public void onRefresh() {
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        // With page 3 loaded, this requests page 4. If page 4 comes back empty, load-more is
        // switched off.
        loadData(page + 1);
    }

    /**
     * The edit screen answers RESULT_OK once a body show is published.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result is ignored, so leaving the edit screen without
        // publishing keeps the current list.
        if (requestCode == c_RequestCodeEditBodyShow && resultCode == RESULT_OK) {
            loadData(1);
        }
    }
}
