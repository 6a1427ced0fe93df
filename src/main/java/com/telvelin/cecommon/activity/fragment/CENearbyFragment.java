/*
 * Shows a pull-to-refresh list of nearby users, fetched page by page from the server. onCreateView
 * binds the subclass's adapter to the XListView with this fragment as its listener, and
 * onActivityCreated requests the current page. Pull-to-refresh resets page to 1, clears the rows
 * and fetches again, while load-more raises page before fetching. Each answer is appended to the
 * adapter on the UI thread, load-more is enabled only while the last answer had users, and onLoad
 * stops both list spinners whether the request succeeded or failed.
 */
package com.telvelin.cecommon.activity.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.BaseFragment;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.adapter.CEUserHeadIconLineAdapter;
import com.telvelin.cecommon.data.Member;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ServerUtil_UserV2;

import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

public abstract class CENearbyFragment extends BaseFragment implements XListView.IXListViewListener {
    final static String TAG = CENearbyFragment.class.getSimpleName();
    private OnFragmentInteractionListener mListener;
    private CEUserHeadIconLineAdapter headIconLineAdapter;
    private XListView userListView;
    /**
     * 1-based index of the page last requested. onLoadMore increments it before the fetch, and a
     * failed fetch steps it back.
     */
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        long startTime = System.currentTimeMillis();
        View v = inflater.inflate(R.layout.ce_fragment_nearby, container, false);
        userListView = (XListView) v.findViewById(R.id.ce_fragment_nearby_list_content);

        headIconLineAdapter = getHeadIconLineAdapter(getActivity());
        userListView.setAdapter(headIconLineAdapter);
        userListView.setPullRefreshEnable(true);
        // Load-more stays off until a fetch returns at least one user.
        userListView.setPullLoadEnable(false);
        userListView.setXListViewListener(this);

        // A recreated view starts again from page 1, even when the fragment instance kept a higher
        // page.
        page = 1;

        Log.d(TAG, "use " + (System.currentTimeMillis() - startTime) + " to start");
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        long startTime = System.currentTimeMillis();
        loadData(false);
        Log.d(TAG, "use " + (System.currentTimeMillis() - startTime) + " to start");
    }

    private void loadData(final boolean resetData) {
        // With resetData the request asks for page 1 without changing the field; page is reset
        // only once the answer arrives. Example: page is 3 and resetData is true, so page 1 is
        // sent and page becomes 1 in success.
        int tempPage = page;
        if (resetData) tempPage = 1;
        ServerUtil_UserV2.HomeUserList(tempPage, new IServerRequestHandler<List<Member>>() {
            @Override
            public void success(final List<Member> data) {
                // Adapter and list changes are posted to the UI thread. Once the fragment has left
                // its activity, the answer is dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty answer turns load-more off, so the list can't keep
                        // requesting past the end.
                        userListView.setPullLoadEnable(data != null && !data.isEmpty());
                        if (resetData) {
                            page = 1;
                            headIconLineAdapter.resetData();
                        }
                        // Rows are appended after any reset, so a refresh leaves only the new
                        // first page.
                        headIconLineAdapter.addData(data);
                        onLoad();
                    }
                });
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception ex) {
                // A failed load-more steps page back, so the next onLoadMore asks for the same page
                // again.
                if (!resetData && page > 1) {
                    // Example: load-more raised page from 2 to 3; on failure it goes back to 2,
                    // and the next onLoadMore requests 3 again.
                    page--;
                }
                // Spinners are stopped on failure too, so the list does not stay in its loading
                // state.
                onLoad();
            }
        }, getActivity());
    }

    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

// event
    public void onRefresh() {
        // Rows are cleared and load-more is disabled before the request, so the list is empty
        // while page 1 loads; loadData(true) clears the adapter again on success.
        page = 1;
        headIconLineAdapter.resetData();
        userListView.setPullLoadEnable(false);
        loadData(true);
    }

    /**
     * With reset true this requests page 1 and replaces the rows on success; with false it
     * requests the current page again and appends the answer.
     */
    public void searchFilter(boolean reset) {
        loadData(reset);
    }

    public void searchResultAndRefreshData(boolean clearSearchConditions) {
        searchFilter(clearSearchConditions);
    }

    public void onLoadMore() {
        // Raised before the fetch so the request asks for the next page; after page 1, load-more
        // requests page 2.
        page++;
        loadData(false);
    }


    private void onLoad() {
        // Once detached there is no activity to post to, so the spinners are left as they are.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userListView.stopRefresh();
                userListView.stopLoadMore();
                // The label shows the local time at which the last load finished.
                userListView.setRefreshTime(new Date().toLocaleString());
            }
        });
    }

    public void scrollToTop() {
        if (userListView != null) {
            // Rows are cleared, then onRefresh requests page 1 again.
            headIconLineAdapter.resetData();
            headIconLineAdapter.notifyDataSetChanged();
            onRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Called on each onCreateView with the host activity; the adapter must support resetData and
     * addData as loadData uses them.
     */
    protected abstract CEUserHeadIconLineAdapter getHeadIconLineAdapter(Activity activity);
}
