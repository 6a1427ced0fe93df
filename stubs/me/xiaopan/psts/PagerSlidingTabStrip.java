// Small replacement of the PagerSlidingTabStrip library: a row of tabs that follows and selects the pages of a ViewPager.
package me.xiaopan.psts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tabs are the children of the strip's first child ViewGroup, as the layout declares them.
 * With none declared, one tab is made per page from the adapter's page titles.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager viewPager;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        ViewGroup tabs = getChildCount() > 0 && getChildAt(0) instanceof ViewGroup ? (ViewGroup) getChildAt(0) : null;
        if (tabs == null) {
            tabs = new LinearLayout(getContext());
            addView(tabs);
        }
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; tabs.getChildCount() == 0 && adapter != null && i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title != null ? title : String.valueOf(i + 1));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(indicatorHeight * 4, 0, indicatorHeight * 4, 0);
            tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        for (int i = 0; i < tabs.getChildCount(); i++) {
            final int index = i;
            tabs.getChildAt(i).setOnClickListener(v -> viewPager.setCurrentItem(index));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (viewPager == pager) {
                    select(position);
                }
            }
        });
        select(pager.getCurrentItem());
    }

    private View getTab(int index) {
        return getChildCount() > 0 && getChildAt(0) instanceof ViewGroup ? ((ViewGroup) getChildAt(0)).getChildAt(index) : null;
    }

    private void select(int position) {
        ViewGroup tabs = (ViewGroup) getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == position);
        }
        View tab = getTab(position);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = viewPager == null ? null : getTab(viewPager.getCurrentItem());
        if (tab != null) {
            // The bar under the selected tab takes the tab's text colour.
            indicatorPaint.setColor(tab instanceof TextView ? ((TextView) tab).getCurrentTextColor() : Color.DKGRAY);
            int left = getChildAt(0).getLeft() + tab.getLeft();
            canvas.drawRect(left, getHeight() - indicatorHeight, left + tab.getWidth(), getHeight(), indicatorPaint);
        }
    }
}
