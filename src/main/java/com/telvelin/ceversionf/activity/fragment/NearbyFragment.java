/*
 * Shows a paged list of members in an XListView with pull-to-refresh and load-more. page holds the
 * last requested page number; loadData fetches that page, or page 1 when resetting, and appends
 * the results to the adapter on the UI thread. Refresh clears the rows and the page counter before
 * requesting page 1, while load-more advances page first and steps it back if the request fails.
 * Every reply, success or failure, ends in onLoad, which stops both spinners.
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
import com.telvelin.cecommon.data.Member;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ServerUtil_UserV2;
import com.telvelin.ceversionf.R;
import com.telvelin.ceversionf.adapter.CEUserHeadIconLineAdapter;

import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

public class NearbyFragment extends BaseFragment implements XListView.IXListViewListener {

    static final String TAG = NearbyFragment.class.getSimpleName();
    private OnFragmentInteractionListener mListener;
    private XListView userListView;
    private CEUserHeadIconLineAdapter headIconLineAdapter;
    /**
     * One-based page counter: onLoadMore advances it before each request, and onRefresh and
     * successful reset replies set it back to 1.
     */
    private int page = 1;

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        long startTime = System.currentTimeMillis( );
        View v = inflater.inflate(R.layout.f_fragment_nearby, null);
        userListView = (XListView) v.findViewById(R.id.f_fragment_nearby_list_content);
        headIconLineAdapter = new CEUserHeadIconLineAdapter(getActivity( ));
        userListView.setAdapter(headIconLineAdapter);
        userListView.setPullRefreshEnable(true);
        // Load-more stays off until a reply shows that rows exist.
        userListView.setPullLoadEnable(false);
        userListView.setXListViewListener(this);
        page = 1 ;
        Log.d(TAG, "use " + (System.currentTimeMillis( ) - startTime) + " to start");
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        long startTime = System.currentTimeMillis( );
        loadData( false );
        Log.d(TAG, "use " + (System.currentTimeMillis( ) - startTime) + " to start");
    }

    /**
     * With resetData, page 1 is requested but page itself is set only when the reply arrives; the
     * activity is passed as the request's last argument.
     */
    private void loadData( final boolean resetData  ) {
        int tempPage=page;
        if( resetData )
            tempPage =1;
        ServerUtil_UserV2.HomeUserList(
            tempPage,
            new IServerRequestHandler<List<Member>>() {
                @Override
                public void success(final List<Member> data) {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              // Load-more is enabled only when the reply had rows, e.g. an empty
                              // page 4 stops further load-more pulls; a null list disables it as
                              // well.
                              userListView.setPullLoadEnable( data != null && !data.isEmpty( ) );
                              // The adapter is cleared again at reply time, so any rows added
                              // between onRefresh and this reply are replaced by the new page 1.
                              if( resetData ){
                                  page = 1;
                                  headIconLineAdapter.resetData( );
                              }
                              headIconLineAdapter.addData(data);
                              onLoad( );
                          }
                      }
                    );
                }
                @Override
                public void fail(Request request, @Nullable Response response, Exception e) {
                    // A failure stops the spinners and keeps the rows. A failed load-more steps page
                    // back, so the next one asks for the same page again.
                    if (!resetData && page > 1) {
                        page--;
                    }
                    onLoad();
                }
            }
        , getActivity( ) );
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onRefresh() {
        page = 1 ;
        headIconLineAdapter.resetData();
        headIconLineAdapter.notifyDataSetChanged();
        userListView.setPullLoadEnable(false);
        loadData(true);
    }

    public void searchFilter( boolean reset ) {
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        // From page 2, a pull requests page 3; if that request fails, the fail handler returns
        // page to 2.
        page++;
        loadData(false);
    }

    private void onLoad(){
        if (getActivity() == null) {
            return;
        }
        getActivity( ).runOnUiThread( new Runnable( ) {
            @Override
            public void run() {
                userListView.stopRefresh();
                userListView.stopLoadMore();
                userListView.setRefreshTime(new Date().toLocaleString());
            }
        });
    }

    public void scrollToTop( ){
        if( userListView != null ){
            // Clears the rows and requests page 1 again.
            headIconLineAdapter.resetData( );
            headIconLineAdapter.notifyDataSetChanged( );
            onRefresh( );
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }
}
