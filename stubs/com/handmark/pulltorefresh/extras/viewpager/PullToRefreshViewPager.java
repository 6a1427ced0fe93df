// Small replacement of the Android-PullToRefresh ViewPager extra: a ViewPager refreshed by pulling past its first or last page.
package com.handmark.pulltorefresh.extras.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PullToRefreshViewPager extends PullToRefreshBase<ViewPager> {

    /**
     * Pager fragments are added to the pager by its id; this one lies outside the 0x7f ids of the
     * app's resources.
     */
    private static final int c_PagerId = 0x00ff0001;

    public PullToRefreshViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ViewPager createRefreshableView(Context context, AttributeSet attrs) {
        ViewPager pager = new ViewPager(context);
        pager.setId(c_PagerId);
        return pager;
    }

    @Override
    protected float getPullDistance(float dx, float dy) {
        ViewPager pager = getRefreshableView();
        PagerAdapter adapter = pager.getAdapter();
        int last = adapter == null ? 0 : adapter.getCount() - 1;
        boolean pastStart = dx > 0 && pager.getCurrentItem() <= 0;
        boolean pastEnd = dx < 0 && pager.getCurrentItem() >= last;
        return pastStart || pastEnd ? Math.abs(dx) : 0;
    }
}
