/*
 * A fixed-size FrameLayout page. ScrollablePageView sets its size through setPageDimension and
 * gives it a number, and FlingableLinearLayout asks it through canScroll whether a horizontal
 * gesture may turn the page, a decision it hands to an optional ScrollListener. onMeasure always
 * reports the stored page size and measures its first child exactly to it.
 */
package com.rentanix.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 用于表示一个模板，用于viewflow中的子View
 * 
 * 
 */
public class PageView extends FrameLayout implements ScrollListener {
	private int pageNumber;
	private int pageWidth;
	private int pageHeight;
	/**
	 * First child as seen at the last full measure; a different first child forces another full
	 * measure.
	 */
	private View child;
	/**
	 * Set when setPageDimension receives a new size, so the next onMeasure runs a full FrameLayout
	 * measure.
	 */
	private boolean dimensionChanged;
	private ScrollListener mScrollListener;

	public PageView(Context context) {
		super(context);
		init(context);
	}

	public PageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Focusable so that gaining focus can trigger ScrollablePageView's focus listener, which
		// shows this page.
		setFocusable(true);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	public int getPageNumber() {
		return pageNumber;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpec = MeasureSpec.makeMeasureSpec(pageWidth,
				MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(pageHeight,
				MeasureSpec.EXACTLY);

		// A full measure runs when the size changed, the cached child was removed, or the first
		// child differs, which includes a newly added child. Otherwise only the cached child is
		// re-measured. Either way the page reports pageWidth by pageHeight whatever specs it was
		// given.
		if (dimensionChanged || getChildCount() == 0 && child != null
				|| child != getChildAt(0)) {
			super.onMeasure(widthSpec, heightSpec);
			dimensionChanged = false;
			if (getChildCount() > 0) {
				child = getChildAt(0);
			} else {
				child = null;
			}
		}

		setMeasuredDimension(pageWidth, pageHeight);
		if (child != null) {
			child.measure(widthSpec, heightSpec);
		}
	}

	/**
	 * 设置本身宽度和Child的宽度。
	 * 
	 * @param width
	 * @param height
	 */
	public void setPageDimension(int width, int height) {
		if (pageWidth != width || pageHeight != height) {
			pageWidth = width;
			pageHeight = height;
			dimensionChanged = true;
		}

	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	/**
	 * @param scrollListener
	 *            要设置的 scrollListener
	 */
	public void setScrollListener(ScrollListener scrollListener) {
		this.mScrollListener = scrollListener;
	}

	@Override
	public boolean canScroll(int x, int y, int vX, int vY) {
		// With no listener set, every gesture may turn the page.
		return mScrollListener == null ? true : mScrollListener.canScroll(x, y,
				vX, vY);
	}

}
