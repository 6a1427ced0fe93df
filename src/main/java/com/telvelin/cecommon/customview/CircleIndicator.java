/*
 * Keeps a row of plain dot views in step with a ViewPager. setViewPager hooks a page-change
 * listener and, when the pager has an adapter, a data-set observer. Any adapter change rebuilds
 * the dots through createDots, while a page selection only recolours them through selectDot. Both
 * listeners are final fields so the same instances can be removed when another pager is set.
 */
package com.telvelin.cecommon.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.telvelin.cecommon.R;

/**
 * One dot per page of a ViewPager, the current page's dot in the theme colour. The dots follow
 * page changes and the adapter's count.
 */
public class CircleIndicator extends LinearLayout {
    private static final String TAG = CircleIndicator.class.getSimpleName();

    private ViewPager viewPager;
    private PagerAdapter adapter;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectDot(position);
        }
    };

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            createDots();
        }
    };

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * May be called again, e.g. after the pager's adapter or its data changed: the former pager
     * and adapter are let go.
     */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.viewPager = viewPager;
        // The adapter is read once, here. An adapter given to the pager later is not seen until
        // setViewPager is called again.
        adapter = viewPager.getAdapter();
        viewPager.addOnPageChangeListener(pageChangeListener);
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        createDots();
    }

    private void createDots() {
        removeAllViews();
        // With no adapter the row stays empty, and selectDot then has no children to colour.
        int count = adapter == null ? 0 : adapter.getCount();
        // Dots are 6 dp across. At density 2.0 that is 12 px dots with 6 px margins on each side,
        // so 24 px per dot.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            addView(new View(getContext()), lp);
        }
        // Needs viewPager to be set. It is, because createDots is only called from setViewPager
        // and from the observer that setViewPager registers.
        selectDot(viewPager.getCurrentItem());
    }

    /**
     * Each call restyles every dot, so a position outside 0 to count - 1 leaves all of them grey.
     */
    private void selectDot(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? getResources().getColor(R.color.ce_theme_color) : Color.LTGRAY);
            getChildAt(i).setBackgroundDrawable(dot);
        }
    }
}
