/*
 * Hosts the home screen: a tab strip over a ViewPager whose pages come from MainFragmentAdapter,
 * an area filter button and an optional batch say-hi dialog. The filter button opens
 * FSearchActivity for a result. onActivityResult then updates the button, sends the new province
 * filter to the server and, on success, reloads the nearby and recommended pages. When the
 * FHomeActivity host asks for it, the dialog is built after the activity is created and shown only
 * once its member list has loaded.
 */
package com.telvelin.ceversionf.activity.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.BaseFragment;
import com.telvelin.cecommon.activity.CESearchActivity;
import com.telvelin.cecommon.customview.ExpandableGridView;
import com.telvelin.cecommon.data.AreaInfo;
import com.telvelin.cecommon.data.Member;
import com.telvelin.cecommon.data.SearchFilter;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ServerUtil;
import com.telvelin.cecommon.server.ServerUtil_UserV2;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.ceversionf.R;
import com.telvelin.ceversionf.activity.FHomeActivity;
import com.telvelin.ceversionf.activity.FSearchActivity;
import com.telvelin.ceversionf.adapter.BatchSayHiAdapter;
import com.telvelin.ceversionf.adapter.MainFragmentAdapter;

import java.util.List;

import me.xiaopan.psts.PagerSlidingTabStrip;

public class MainFragment extends BaseFragment {
    /**
     * onActivityResult acts only when this code, CESearchActivity.c_ResultCodeForSearch and
     * non-null data all match.
     */
    public static final int c_RequestCodeForSearch = 10;
    private static final String TAG = MainFragment.class.getSimpleName();
    private PagerSlidingTabStrip topTabs;

    private MainFragmentAdapter mainFragmentAdapter;
    private ViewPager mainPagers;
    private TextView filterButton;
    /**
     * Stays null when the host is not an FHomeActivity, and the batch say-hi dialog is then never
     * shown.
     */
    private FHomeActivity mainActivity;
    /**
     * Assigned only when the member list loads, and the dialog's buttons dismiss it through this
     * field.
     */
    private AlertDialog batchSayHiDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FHomeActivity) {
            this.mainActivity = (FHomeActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_fragment_main, null);
        this.filterButton = (TextView) view.findViewById(R.id.f_main_fragment_filter_button);
        this.filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent filterActivity = new Intent(getActivity(), FSearchActivity.class);
                // Passes the area kept in the button's tag: the profile area at first, and the
                // chosen area's value after a search.
                filterActivity.putExtra("area", (String) filterButton.getTag());
                startActivityForResult(filterActivity, c_RequestCodeForSearch);
            }
        });
        // The label and the tag both start as the profile's area; later only the label switches to
        // the abbreviation.
        this.filterButton.setText(CEStorage.inst().getProfile().Area);
        this.filterButton.setTag(CEStorage.inst().getProfile().Area);

        this.topTabs = (PagerSlidingTabStrip) view.findViewById(R.id.f_main_tabs);

        this.mainPagers = (ViewPager) view.findViewById(R.id.f_vp_fragment_main);

        init(this.topTabs, this.mainPagers);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mainActivity != null) {
            if (mainActivity.getIsShowBatchAlertSayHi()) {
                showBatchSayHiAlertDialog();
            }
        }
    }

    private void init(PagerSlidingTabStrip pagerSlidingTabStrip, ViewPager viewPager) {
        // The child fragment manager nests the recommended and nearby pages inside this fragment.
        this.mainFragmentAdapter = new MainFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(this.mainFragmentAdapter);
        pagerSlidingTabStrip.setViewPager(viewPager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "search");
        if (requestCode == c_RequestCodeForSearch && resultCode == CESearchActivity.c_ResultCodeForSearch && data != null) {
            String area = data.getStringExtra("area");
            String areaCode = data.getStringExtra("area code");
            Log.d(TAG, String.format("area: %s, area code: %s", area, areaCode));
            // Every area whose Value equals the chosen area sets the label to its Abbr; with no
            // match the label keeps its old text. The tag is set to the full value either way, and
            // that value is passed to the next search.
            for (AreaInfo a : CEStorage.inst().getArea()) {
                if (a.Value.equals(area)) {
                    final String abbrev = a.Abbr;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            filterButton.setText(abbrev);
                        }
                    });
                }
            }

            filterButton.setTag(area);
            //change search filter
            searchFilter(areaCode);
        }
    }

    private void searchFilter(String areaCode) {
        SearchFilter searchFilter = new SearchFilter();
        // Only the province is set on the new filter, from the area code returned by the search
        // screen.
        searchFilter.Province = areaCode;

        ServerUtil_UserV2.SetSearchFilter(searchFilter, new IServerRequestHandler<ServerUtil.EmptyResult>() {
            @Override
            public void success(ServerUtil.EmptyResult data) {
                // The reply can arrive after the fragment has left its activity.
                if (getActivity() == null) {
                    return;
                }
                //Reload nearby and recommended data
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadNearbyData();
                        reloadRecommendData();
                    }
                });
            }

            // On failure the lists are not reloaded, while the label and tag keep the new area.
            @Override
            public void fail(Request request, @Nullable Response response, Exception ex) {
            }
        }, getActivity());
    }

    private void reloadRecommendData() {
        mainFragmentAdapter.getRecommendFragment().onRefresh();
    }

    private void reloadNearbyData() {
        mainFragmentAdapter.getNearbyFragment().searchFilter(true);
    }

    /**
     * Page 0 is the recommended list and page 1 the nearby list; any other page index does
     * nothing.
     */
    public void scrollToTop() {
        int current = mainPagers.getCurrentItem();
        if (current == 0) {
            mainFragmentAdapter.getRecommendFragment().scrollToTop();
        } else if (current == 1) {
            mainFragmentAdapter.getNearbyFragment().scrollToTop();
        }
    }

    private void showBatchSayHiAlertDialog() {
        final BatchSayHiAdapter batchSayHiAdapter = new BatchSayHiAdapter(getContext());
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog can't be cancelled with back or an outside tap, so it closes only through its
        // two buttons.
        builder.setCancelable(false);

        final View dialogView = View.inflate(getContext(), R.layout.f_include_batch_hi_alert_layout, null);
        builder.setView(dialogView);

        final ExpandableGridView sayHiMemberList = (ExpandableGridView) dialogView.findViewById(R.id.f_include_batch_hi_alert_member_list);

        // Asks the server for nine members. The dialog is shown only after they are added to the
        // adapter, so nothing appears when this request fails; this call passes null as its last
        // argument.
        ServerUtil_UserV2.RecommendUsersForBatchSayHi(9, new IServerRequestHandler<List<Member>>() {
            @Override
            public void success(final List<Member> data) {
                Log.d(TAG, "success: say hi data.size: " + data.size());
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        batchSayHiAdapter.addSayHiMember(data);
                        sayHiMemberList.setAdapter(batchSayHiAdapter);
                        batchSayHiDialog = builder.show();
                    }
                });
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception ex) {
            }
        }, null);

        dialogView.findViewById(R.id.f_include_batch_hi_alert_bottom_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count sent is the number of members the adapter lists.
                ServerUtil_UserV2.BatchSayHi(batchSayHiAdapter.getCount(), new IServerRequestHandler<ServerUtil.EmptyResult>() {
                    @Override
                    public void success(ServerUtil.EmptyResult data) {
                        showToast(R.string.say_hi_success);
                        // The dialog closes on both success and failure, but only success shows a
                        // toast.
                        batchSayHiDialog.dismiss();
                    }

                    @Override
                    public void fail(Request request, @Nullable Response response, Exception ex) {
                        batchSayHiDialog.dismiss();
                    }
                }, getActivity());
            }
        });

        dialogView.findViewById(R.id.f_include_batch_hi_alert_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                batchSayHiDialog.dismiss();
            }
        });
    }
}
