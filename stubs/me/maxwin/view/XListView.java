// Small replacement of the XListView library: a ListView with pull-down refresh and a "load more" footer.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView headerText, footerText;
    private final float pullThreshold;
    private IXListViewListener listener;
    /**
     * Both flags start false here, so pull-down refresh stays off until setPullRefreshEnable(true)
     * is called; the library's view has it on by default.
     */
    private boolean pullRefreshEnable, pullLoadEnable, refreshing, loading;
    private float downY, pulled;
    private String refreshTime;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullThreshold = 60 * getResources().getDisplayMetrics().density;
        headerText = addRow(context, true);
        footerText = addRow(context, false);
        footerText.setOnClickListener(v -> startLoadMore());
        setOnScrollListener(this);
        update();
    }

    /**
     * The text sits in a box, so hiding the text leaves a row of no height.
     */
    private TextView addRow(Context context, boolean header) {
        LinearLayout box = new LinearLayout(context);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        int pad = (int) (pullThreshold / 5);
        text.setPadding(pad, pad, pad, pad);
        box.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (header) {
            addHeaderView(box, null, false);
        } else {
            addFooterView(box, null, false);
        }
        return text;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        update();
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        update();
    }

    public void stopRefresh() {
        refreshing = false;
        update();
    }

    public void stopLoadMore() {
        loading = false;
        update();
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
        update();
    }

    private void update() {
        // Only a text row shows the state here, with no arrow, spinner or header height that grows
        // with the pull as in the library's view.
        headerText.setVisibility(refreshing || pulled > 0 ? VISIBLE : GONE);
        headerText.setText(refreshing ? "Refreshing..." : (pulled >= pullThreshold ? "Release to refresh" : "Pull down to refresh")
                + (refreshTime == null ? "" : "\nLast update: " + refreshTime));
        footerText.setVisibility(pullLoadEnable ? VISIBLE : GONE);
        footerText.setText(loading ? "Loading..." : "Load more");
    }

    private void startLoadMore() {
        if (!pullLoadEnable || loading || refreshing) {
            return;
        }
        loading = true;
        update();
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pullRefreshEnable || refreshing || !isAtTop()) {
                    // The pull is measured from where the list reached its top.
                    downY = ev.getY();
                } else {
                    pulled = Math.max(0, ev.getY() - downY);
                    update();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP && pulled >= pullThreshold;
                pulled = 0;
                if (release && !loading) {
                    refreshing = true;
                }
                update();
                if (release && refreshing && listener != null) {
                    listener.onRefresh();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Here a scroll that stops with the last row showing starts loading; the library loads only on
     * an upward pull past the footer or a footer tap.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A scroll by the user that ends on the footer loads the next page.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
