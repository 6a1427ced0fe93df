// Small replacement of the Android-PullToRefresh library's base: wraps a view and reports a pull past its edge as a refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView label;
    private final float pullThreshold;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private float downX, downY, pulled;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullThreshold = 60 * getResources().getDisplayMetrics().density;
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        label = new TextView(context);
        label.setBackgroundColor(0x99000000);
        label.setTextColor(Color.WHITE);
        int pad = (int) (pullThreshold / 5);
        label.setPadding(pad, pad, pad, pad);
        label.setVisibility(GONE);
        addView(label, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * How far a move of (dx, dy) from the touch-down point pulls past the wrapped view's edge, or 0.
     */
    protected abstract float getPullDistance(float dx, float dy);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        label.setVisibility(GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing) {
                    pulled = getPullDistance(ev.getX() - downX, ev.getY() - downY);
                    label.setText(pulled >= pullThreshold ? "Release to refresh" : "Pull to refresh");
                    label.setVisibility(pulled > 0 ? VISIBLE : GONE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing && ev.getActionMasked() == MotionEvent.ACTION_UP && pulled >= pullThreshold) {
                    refreshing = true;
                    label.setText("Loading...");
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh(this);
                    }
                } else if (!refreshing) {
                    label.setVisibility(GONE);
                }
                pulled = 0;
                break;
        }
        // Every event still reaches the wrapped view here, so it goes on scrolling during a pull,
        // and only a centred label shows the state; the library instead intercepts the pull, moves
        // its content and shows a loading header or footer.
        return super.dispatchTouchEvent(ev);
    }
}
