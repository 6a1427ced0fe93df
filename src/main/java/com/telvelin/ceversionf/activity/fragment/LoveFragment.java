/*
 * Shows members from the heart-move list as swipeable cards in a pull-to-refresh ViewPager,
 * together with a count of heart-move users read from CEStorage. onActivityCreated requests the
 * first page. Each pull calls loadMore, which advances page and requests again. On success or
 * failure, UI updates are posted through runOnUiThread and the refresh spinner is ended. Only
 * members with a non-empty BodyShowSummary reach the adapter. Tapping the count opens
 * HearMoveListActivity, and any result from it refreshes the count.
 */
package com.telvelin.ceversionf.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.BaseFragment;
import com.telvelin.cecommon.data.Member;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ServerUtil_UserV2;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.ceversionf.R;
import com.telvelin.ceversionf.activity.HearMoveListActivity;
import com.telvelin.ceversionf.adapter.LoveItemDetailAdapter;

import java.util.ArrayList;
import java.util.List;

public class LoveFragment extends BaseFragment {

    /**
     * Passed to startActivityForResult. onActivityResult does not check it and refreshes the count
     * for any result.
     */
    public static final int requestCodeForHeartMoveList = 100;

    private static final String TAG = LoveFragment.class.getSimpleName();

    private PullToRefreshViewPager mPullToRefreshViewPager;

    private ViewPager vpLoveItem;
    private LoveItemDetailAdapter loveItemDetailAdapter;
    private TextView heartMoveCount;
    private RelativeLayout viewPagerContainer;
    /**
     * Set false the first time a page comes back empty. Nothing in this class sets it back, so
     * after that a pull only shows a toast.
     */
    private boolean hasMoreData = true;
    /**
     * Page number for the next request: 1 for the initial load, raised by loadMore and lowered
     * again when a load-more fails.
     */
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_fragment_love, null);
        heartMoveCount = (TextView) view.findViewById(R.id.f_love_fragment_heart_count);
        refreshHeartMoveCount();
        heartMoveCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HearMoveListActivity.class);
                startActivityForResult(intent, requestCodeForHeartMoveList);
            }
        });
        /*
        find view
         */
        mPullToRefreshViewPager = (PullToRefreshViewPager) view.findViewById(R.id.f_vp_love_fragment_item);
        // Clipping is turned off on both the wrapper and the pager so that neighbouring pages, set
        // apart by the page margin, can be drawn outside the pager's bounds.
        mPullToRefreshViewPager.setClipChildren(false);
        vpLoveItem = mPullToRefreshViewPager.getRefreshableView();
        vpLoveItem.setClipChildren(false);
        mPullToRefreshViewPager.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ViewPager>() {
            @Override
            public void onRefresh(PullToRefreshBase<ViewPager> refreshView) {
                loadMore();
            }
        });

        viewPagerContainer = (RelativeLayout) view.findViewById(R.id.f_love_fragment_layout);

        loveItemDetailAdapter = new LoveItemDetailAdapter(getChildFragmentManager(), this);
        vpLoveItem.setAdapter(loveItemDetailAdapter);
        // Keeps two pages on each side of the current one alive.
        vpLoveItem.setOffscreenPageLimit(2);
        vpLoveItem.setPageMargin(getResources().getDimensionPixelSize(R.dimen.f_love_page_margin));
        vpLoveItem.setOnPageChangeListener(new MyOnPageChangeListener());
        // Touches on the container outside the pager are forwarded to it, so swiping on a visible
        // neighbour page still moves the pager.
        viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return vpLoveItem.dispatchTouchEvent(event);
            }
        });
        // The true argument asks the pager to draw pages from last to first.
        vpLoveItem.setPageTransformer(true, new DepthPageTransformer());
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        long startTime = System.currentTimeMillis();
        loadHeartMoveList(true);
        Log.d(TAG, "use " + (System.currentTimeMillis() - startTime) + " to start");

    }

    private void loadHeartMoveList(final boolean isReset) {
        ServerUtil_UserV2.HeartMoveList(page, new IServerRequestHandler<List<Member>>() {
            @Override
            public void success(final List<Member> data) {
                if (getActivity() == null) {
                    return;
                }
                if (data.size() == 0) {
                    hasMoreData = false;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPullToRefreshViewPager.onRefreshComplete();
                        }
                    });
                } else {
                    Log.d(TAG, "HeatMoveList load success" + " page : " + page);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<Member> showMembers = new ArrayList<Member>();
                            Log.d(TAG, "HeatMoveList data : " + data.size());
                            // Filters out members with a null or empty BodyShowSummary. For
                            // example, a page of 10 members where only 3 have one adds 3 cards,
                            // and hasMoreData stays true even if none qualify.
                            for (Member member : data) {
                                if (member.BodyShowSummary != null &&
                                        member.BodyShowSummary.size() > 0) {
                                    showMembers.add(member);
                                }
                            }
                            Log.d(TAG, "HeatMoveList showMembers : " + showMembers.size());
                            // isReset is true only for the first load from onActivityCreated and
                            // false for the pages fetched by loadMore.
                            loveItemDetailAdapter.addData(showMembers, isReset);
                            loveItemDetailAdapter.notifyDataSetChanged();
                            mPullToRefreshViewPager.onRefreshComplete();
                        }
                    });

                }
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception exception) {
                Log.d(TAG, "HeatMoveList load fail");
                // A failed load-more steps page back, so the next pull asks for the same page.
                if (!isReset) {
                    page--;
                }
                // The page step-back happens before this check, so the counter is corrected even
                // when the fragment is already detached.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefreshViewPager.onRefreshComplete();
                    }
                });
            }
        }, getActivity());
    }

    /**
     * Public entry point to refresh the count. heartMoveCount is set only in onCreateView, so this
     * must not be called before the view exists.
     */
    public void setHeartMoveCount() {
        refreshHeartMoveCount();
    }

    private void loadMore() {
        if (hasMoreData) {
            // page is increased before the request and stepped back if the request fails.
            page++;
            loadHeartMoveList(false);
        } else {
            showToast(R.string.f_love_fragment_no_more_data);
            mPullToRefreshViewPager.onRefreshComplete();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshHeartMoveCount();
    }

    private void refreshHeartMoveCount() {
        // Shows the size of the stored heart-move user list, not the number of cards loaded into
        // the pager.
        heartMoveCount.setText(String.valueOf(CEStorage.inst().getHeartMoveUsers().size()));
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Invalidates the container on every scroll step, so neighbour pages drawn outside the
            // pager's bounds are redrawn at their new offsets.
            if (viewPagerContainer != null) {
                viewPagerContainer.invalidate();
            }
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    //实现PageTransformer接口，在transformPage方法中进行动画的实现
    public class DepthPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.95f;

        @Override
        public void transformPage(View view, float position) {
            // position is the page's offset from the centred page: 0 is centred, -1 is one page to
            // the left and 1 is one to the right. Pages beyond one width either way sit at the
            // minimum height scale.
            if (position < -1) {
                view.setScaleY(MIN_SCALE);
            } else if (position <= 0) {
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                // Height shrinks by a tenth of the offset and is clamped at MIN_SCALE, so it
                // bottoms out at an offset of 0.5. For example, -0.3 gives 0.97, and -0.8 gives
                // max(0.95, 0.92) = 0.95.
                view.setScaleY(Math.max(MIN_SCALE, 1 + position / 10));
            } else if (position <= 1) {
                // Pages to the right shrink the same way, so 0.2 gives 0.98. Only the left-hand
                // branch resets alpha, translation and width scale.
                view.setScaleY(Math.max(MIN_SCALE, 1 - position / 10));
            } else {
                view.setScaleY(MIN_SCALE);
            }
        }
    }
}
