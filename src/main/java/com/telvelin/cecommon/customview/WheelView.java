/*
 * A vertical picker built on ScrollView that shows displayItemCount equal-height text rows and
 * treats the row under its vertical center as selected, with rows further away drawn smaller and
 * fainter. setItems pads the items with blank rows at both ends so the first and last items can
 * reach the center, and the row indices used inside count those blanks. After a finger lift, a
 * task polls the scroll offset every 50 ms until it stops changing, then snaps the selected row to
 * the center. Scroll mapping, snapping and sizing all depend on the row height that onLayout
 * measures once items exist.
 */
package com.telvelin.cecommon.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvelin.cecommon.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends ScrollView {

	private LinearLayout contentView;
	private int initialPosition;
	private Runnable scrollerTask;
	private OnScrollStoppedListener onScrollStoppedListener;
	/**
	 * TextViews of every row, blank placeholders included because setItems passes false for them,
	 * so indexes here match child positions in contentView and entries in textParent.
	 */
	private ArrayList<TextView> itemViews = new ArrayList<>();
	private ArrayList<RelativeLayout> textParent = new ArrayList<>();
	/**
	 * Height of one row in pixels; it stays 0 until onLayout measures it, and the row lookup in
	 * onScrollChanged divides by it.
	 */
	private int itemHeight = 0;
	private int viewWidth = 0;
	private int viewHeight = 0;
	/**
	 * Row index of the selection counting leading blanks; -1 until setItems runs, which also keeps
	 * onLayout from measuring.
	 */
	private int selectedItemIndex = -1;
	private int selectLabelColor = 0xFF719BF0;
	private int unSelectLabelColor = 0xFFA7A7A7;
	private int displayItemCount = 3;
	private Context context;
	/**
	 * Leftmost and rightmost text edges across rows, relative to each row's wrapper, with the
	 * extreme values meaning not measured yet; the divider stops left of minItemX and the subtitle
	 * starts right of maxItemX.
	 */
	private int minItemX = Integer.MAX_VALUE;
	private int maxItemX = Integer.MIN_VALUE;
	private Paint linePaint;
	private int centerY = 0;
	private String subTitleText;
	private int placeHolderItemCount = 0;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.setVerticalScrollBarEnabled(false);
		this.context = context;
		contentView = new LinearLayout(context);
		contentView.setOrientation(LinearLayout.VERTICAL);
		this.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		// Reschedules itself every 50 ms while the offset keeps moving; once two polls see the
		// same offset it calls the stop listener instead.
		scrollerTask = new Runnable() {
			public void run() {
				int newPosition = getScrollY();
				if (initialPosition - newPosition == 0) {
					if (onScrollStoppedListener != null) {
						onScrollStoppedListener.onScrollStopped();
					}
				} else {
					initialPosition = getScrollY();
					WheelView.this.postDelayed(scrollerTask, 50);
				}
			}
		};
		// Returning false leaves the touch to the ScrollView, so dragging and flinging still work;
		// the lift only starts stop detection.
		this.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					startScrollerTask();
				}
				return false;
			}
		});
		onScrollStoppedListener = new OnScrollStoppedListener() {
			@Override
			public void onScrollStopped() {
				onScrollEnd();
			}
		};
	}

	public void startScrollerTask() {
		initialPosition = getScrollY();
		WheelView.this.postDelayed(scrollerTask, 50);
	}

	public void setSubTitle(String subTitle) {
		subTitleText = subTitle;
	}

	/**
	 * Builds rows as blanks, items, blanks: with displayItemCount 3 and items A, B, C the rows are
	 * blank, A, B, C, blank at indices 0 to 4. Nothing is removed first, so each call appends.
	 * Call setDisplayItemCount before this, since the blank count is read here.
	 */
	public void setItems(List<String> items) {
		View placeHolderItem;
		placeHolderItemCount = displayItemCount / 2;
		for (int i = 0; i < placeHolderItemCount; i++) {
			placeHolderItem = createItemView(" ", false);
			contentView.addView(placeHolderItem);
		}
		for (String i : items) {
			View tv = createItemView(i, false);
			contentView.addView(tv);
		}
		for (int i = 0; i < placeHolderItemCount; i++) {
			placeHolderItem = createItemView(" ", false);
			contentView.addView(placeHolderItem);
		}
		// Selects item 0, row placeHolderItemCount; a selection of at least 0 is what allows
		// onLayout to measure rows.
		setSelectedIndexInternal(0);
	}

	private View createItemView(String itemText, boolean isPlaceHolderItem) {
		RelativeLayout rl = new RelativeLayout(context);
		rl.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		rl.setGravity(Gravity.CENTER);
		textParent.add(rl);
		TextView tv = new TextView(context);
		tv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		tv.setSingleLine(true);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv.setText(itemText);
		tv.setGravity(Gravity.CENTER);
		int padding = ViewUtil.dpToPx(context, 2);
		tv.setPadding(0, padding, 0, padding);
		if (!isPlaceHolderItem)
			itemViews.add(tv);
		rl.addView(tv);
		return rl;
	}

	/**
	 * Example: rows measured at 60 px with displayItemCount 3 make the view 180 px high and
	 * centerY 90, and three items plus two blanks make the content 300 px.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if ((itemHeight == 0 || changed) && textParent.size() > selectedItemIndex && selectedItemIndex >= 0) {
			RelativeLayout tv = textParent.get(selectedItemIndex);
			itemHeight = tv.getHeight();
			contentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, itemHeight * itemViews.size()));
			ViewGroup.LayoutParams lp = getLayoutParams();
			lp.height = itemHeight * displayItemCount;
			this.setLayoutParams(lp);
			centerY = itemHeight * displayItemCount / 2;
			// Forces every row, blanks too, to the measured height so that row index times
			// itemHeight gives a row's top.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
			for (RelativeLayout v : textParent) {
				v.setLayoutParams(p);
			}
		}
		if (viewWidth == 0 || changed) {
			viewWidth = contentView.getWidth();
		}
		if (maxItemX == Integer.MIN_VALUE || changed) {
			for (View v : itemViews) {
				if (v.getLeft() < minItemX) {
					minItemX = v.getLeft();
				}
				if (v.getRight() > maxItemX) {
					maxItemX = v.getRight();
				}
			}
		}
		setSeletecdItemIndex(selectedItemIndex);
	}

	/**
	 * Ignores the argument and installs a drawable with a center divider from 5% of the width to
	 * 15 dp left of the text and, when a subtitle is set, the subtitle 2 dp right of the text
	 * followed by a line to 95% of the width; with a 1000 px width the lines reach x 50 and 950.
	 * The paint and its color are created once.
	 */
	@Override
	public void setBackground(Drawable background) {
		if (linePaint == null) {
			linePaint = new Paint();
			linePaint.setColor(selectLabelColor);
			linePaint.setStrokeWidth(ViewUtil.dpToPx(context, 1));
		}
		Drawable lineBackground = new Drawable() {
			@Override
			public void draw(Canvas canvas) {
				canvas.drawLine(viewWidth * 1 / 20, centerY, minItemX - ViewUtil.dpToPx(context, 15), centerY, linePaint);
				linePaint.setTextSize(ViewUtil.dpToPx(context, 16));
				if (subTitleText != null) {
					// Subtracting half of ascent plus descent centers the glyphs on centerY, and
					// half of 4 dp shifts them down slightly.
					int yPos = (int) (centerY + ViewUtil.dpToPx(context, 4) / 2 - ((linePaint.descent() + linePaint.ascent()) / 2));
					canvas.drawText(subTitleText, maxItemX + ViewUtil.dpToPx(context, 2), yPos, linePaint);
					Rect bounds = new Rect();
					linePaint.getTextBounds(subTitleText, 0, subTitleText.length(), bounds);
					canvas.drawLine(maxItemX + bounds.right + ViewUtil.dpToPx(context, 10), centerY, viewWidth * 19 / 20, centerY, linePaint);
				}
			}

			@Override
			public void setAlpha(int i) {
			}

			@Override
			public void setColorFilter(ColorFilter colorFilter) {
			}

			@Override
			public int getOpacity() {
				return 0;
			}
		};
		super.setBackground(lineBackground);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewWidth = w;
		this.viewHeight = h;
		this.centerY = h / 2;
		setBackground(null);
	}

	/**
	 * Maps the content Y at the view's center to a row. Example: itemHeight 60, viewHeight 180 and
	 * scroll 100 give offset 190 and row 3; scroll 0 gives row 1, the first item when there is one
	 * blank row.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int offset = t + viewHeight / 2;
		int index = offset / itemHeight;
		setSeletecdItemIndex(index);
	}

	/**
	 * Restyles only when the row changes. Rows within placeHolderItemCount plus one of it are
	 * restyled: the selected one at 20 sp and full alpha, the others losing 4 sp and 0.2 alpha per
	 * row of distance, so one row away is 16 sp at 0.8 and two rows is 12 sp at 0.6. Rows outside
	 * that range keep their earlier style.
	 */
	private void setSeletecdItemIndex(int index) {
		if (selectedItemIndex != index) {
			for (int j = index - placeHolderItemCount - 1; j <= placeHolderItemCount + index + 1; j++) {
				if (j == index) {
					setItemStyle(j, selectLabelColor, 20, 1f);
				} else {
					int delta = Math.abs(index - j) * 2;
					setItemStyle(j, unSelectLabelColor, 20 - delta * 2, 1f - delta * 0.1f);
				}
			}
			selectedItemIndex = index;
		}
	}

	/**
	 * Skips indexes outside itemViews, which the restyle loop produces near either end; the size
	 * is applied in sp.
	 */
	private void setItemStyle(int k, int color, int textSizeDp, float alpha) {
		if (k >= 0 && k < itemViews.size()) {
			TextView tv = itemViews.get(k);
			tv.setTextColor(color);
			tv.setAlpha(alpha);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeDp);
		}
	}

	/**
	 * Example: selected row 3, one blank row and 60 px rows give targetY 120, putting row 3 at
	 * view Y 60 to 120, centered on centerY 90.
	 */
	private void onScrollEnd() {
		int targetY = (selectedItemIndex - placeHolderItemCount) * itemHeight;
		smoothScrollTo(0, targetY);
	}

	private void setSelectedIndexInternal(int i) {
		int index = placeHolderItemCount + i;
		setSeletecdItemIndex(index);
	}

	/**
	 * Styles the row at once and scrolls 100 ms later to the same target as onScrollEnd, using
	 * itemHeight as it is when the delayed task runs.
	 */
	public void setSelectedIndex(final int i) {
		setSelectedIndexInternal(i);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				int targetY = (selectedItemIndex - placeHolderItemCount) * itemHeight;
				smoothScrollTo(0, targetY);
			}
		}, 100);
	}

	public int getSelectedIndex() {
		return selectedItemIndex - placeHolderItemCount;
	}

	public void setSelectLabelColor(int selectLabelColor) {
		this.selectLabelColor = selectLabelColor;
	}

	public void setUnSelectLabelColor(int unSelectLabelColor) {
		this.unSelectLabelColor = unSelectLabelColor;
	}

	/**
	 * Must be called before setItems, which derives the blank row count from it.
	 */
	public void setDisplayItemCount(int displayItemCount) {
		this.displayItemCount = displayItemCount;
	}

	public interface OnScrollStoppedListener {
		void onScrollStopped();
	}
}
