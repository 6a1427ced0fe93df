/*
 * Shows a paged list of body shows from ServerUtil_BodyShow.Home in an XListView with
 * pull-to-refresh and load-more. page holds the page to ask for: onRefresh resets it to 1 and
 * clears the rows, while onLoadMore advances it, and both go through loadData. Its handler appends
 * rows on the UI thread and calls onLoad to stop the indicators. The first load starts in
 * onActivityCreated.
 */
package com.telvelin.ceversionf.activity.fragment;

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
import com.telvelin.cecommon.data.BodyShow;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ServerUtil_BodyShow;
import com.telvelin.ceversionf.R;
import com.telvelin.ceversionf.adapter.BodyShowLineAdapter;

import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

public class RecommendFragment extends BaseFragment implements XListView.IXListViewListener {

    private OnFragmentInteractionListener mListener;
    private XListView userListView;
    private BodyShowLineAdapter bodyShowLineAdapter;
    static final String TAG = RecommendFragment.class.getSimpleName();

    /**
     * Page number sent with the next request, counted from 1.
     */
    private int page = 1;

    public RecommendFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        long startTime = System.currentTimeMillis();
        View v = inflater.inflate(R.layout.f_fragment_recommend, null);
        userListView = (XListView) v.findViewById(R.id.f_fragment_register_list_content);
        bodyShowLineAdapter = new BodyShowLineAdapter(getActivity());
        userListView.setAdapter(bodyShowLineAdapter);
        userListView.setPullRefreshEnable(true);
        // Load-more stays off until a page comes back with rows.
        userListView.setPullLoadEnable(false);
        userListView.setXListViewListener(this);
        // Reset each time the view is built, so a rebuilt view starts again at page 1.
        page = 1;
        Log.d(TAG, "use " + (System.currentTimeMillis() - startTime) + " to start");
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        long startTime = System.currentTimeMillis();
        // The adapter is new at this point, so the first load has nothing to clear.
        loadData(false);
        Log.d(TAG, "use " + (System.currentTimeMillis() - startTime) + " to start");
    }

    private void loadData(final boolean resetData) {
        ServerUtil_BodyShow.Home(page, new IServerRequestHandler<List<BodyShow>>() {
            @Override
            public void success(final List<BodyShow> data) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Load-more stays on only while pages keep returning rows; for example, if
                        // page 3 comes back empty, paging stops.
                        userListView.setPullLoadEnable(data != null && !data.isEmpty());
                        // Only onRefresh passes true; the rows are cleared again when the answer
                        // arrives, so rows added after the refresh began are dropped.
                        if (resetData) {
                            bodyShowLineAdapter.resetData();
                        }
                        bodyShowLineAdapter.addData(data);
                        onLoad();
                    }
                });
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception exception) {
                // On failure the indicators are still stopped. A failed load-more steps page back,
                // so the next load-more asks for the page that failed.
                if (!resetData && page > 1) {
                    page--;
                }
                onLoad();
            }
        }, this.getActivity());
    }

    /**
     * Clears the rows and then loads page 1 again.
     */
    public void scrollToTop(){
        // Does nothing before onCreateView has built the list.
        if(userListView!=null){
            bodyShowLineAdapter.resetData();
            bodyShowLineAdapter.notifyDataSetChanged();
            onRefresh();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onRefresh() {
        page = 1;
        bodyShowLineAdapter.resetData();
        bodyShowLineAdapter.notifyDataSetChanged();
        // Load-more is turned off until page 1's answer turns it back on.
        userListView.setPullLoadEnable(false);
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request; if the request fails, the handler steps it
        // back.
        page++;
        loadData(false);
    }

    /**
     * Stops both indicators whichever one ran, and stamps the refresh time; it is skipped once the
     * fragment is detached.
     */
    private void onLoad() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userListView.stopRefresh();
                userListView.stopLoadMore();
                userListView.setRefreshTime(new Date().toLocaleString());
            }
        });
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume");
    }
}
