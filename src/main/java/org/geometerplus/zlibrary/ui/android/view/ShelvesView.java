/*
 * Draws a bookshelf behind a GridView: a shelf-divider bitmap is painted under each child and,
 * below the last child, empty shelves fill the rest of the view. Every constructor calls load
 * before init; load sets mShelfDivider, which dispatchDraw needs. init builds a press-state
 * selector from two SpotlightDrawables. dispatchDraw paints the dividers first and then lets the
 * grid draw its children over them. drawDivider clips each divider so it stays inside the view's
 * top and bottom padding.
 */
package org.geometerplus.zlibrary.ui.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.zalratec.books.talrarel.Utilities.tool.BreakTextUtil;
import com.zalratec.books.talrarel.Utilities.tool.SpotlightDrawable;
import com.zalratec.books.talrarel.ui.R;

public class ShelvesView extends GridView {
	private static final int DIVIDER_UPER = BreakTextUtil.dipToPixel(5);
	private static final int COVER_PADDING_BOTTOM = BreakTextUtil
			.dipToPixel(7);
	/**
	 * Not final: dispatchDraw recomputes it on every draw from the current width, and since it is
	 * static all instances share the last value, e.g. width 1080 gives 1080/64 = 16 (integer
	 * division), then dipToPixel(16).
	 */
	private static int DIVIDER_MARGIN_LEFT = BreakTextUtil
			.dipToPixel(5);
	private static final int VERTICAL_SPACING = BreakTextUtil.dipToPixel(23);
	private static final int REAL_PADDING_TOP = BreakTextUtil.dipToPixel(18);

	public ShelvesView(Context context) {
		super(context);
		load(context, null, 0);
		init(context);
	}

	public ShelvesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		load(context, attrs, 0);
		init(context);
	}

	public ShelvesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		load(context, attrs, defStyle);
		init(context);
	}

	private void load(Context context, AttributeSet attrs, int defStyle) {
		final Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.shelf_divider);
		// The decoded resource is scaled once to 309 by 25 dp, and only the scaled copy is kept
		// for drawing.
		mShelfDivider = Bitmap.createScaledBitmap(bitmap,
				BreakTextUtil.dipToPixel(309), BreakTextUtil.dipToPixel(25), false);
		bitmap.recycle();
	}

	private void init(Context context) {
		final SpotlightDrawable pressed = new SpotlightDrawable(context, this);
		final SpotlightDrawable normal = new SpotlightDrawable(context, this);
		final StateListDrawable drawable = new StateListDrawable();
		// A StateListDrawable picks the first state set that matches, and the empty set matches
		// every state, so the pressed entry must be added before it.
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
		drawable.addState(new int[] {}, normal);
		pressed.setParent(drawable);
		normal.setParent(drawable);
		setSelector(drawable);
		setDrawSelectorOnTop(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	private Bitmap mShelfDivider;
	/**
	 * Row pitch used only for empty shelves, both when there are no children and below the last
	 * child.
	 */
	private int mItemHeight = BreakTextUtil.dipToPixel(132);

	@Override
	protected void dispatchDraw(Canvas canvas) {
		DIVIDER_MARGIN_LEFT = BreakTextUtil
				.dipToPixel(getWidth()/64);
		int count = this.getChildCount();
		int measuredHeight = this.getHeight();

		// A new copy is scaled to 96% of the current width on every draw; its height is kept.
		Bitmap divider = Bitmap.createScaledBitmap(mShelfDivider,
				(int) (getWidth() * 0.96), mShelfDivider.getHeight(), true);

		int dividerMeasuredHeight = divider.getHeight();
		int paddingTop = this.getPaddingTop();
		int paddingBottom = this.getPaddingBottom();
		int top = 0;
		int height = mItemHeight;
		if (count == 0) {
			// no children: fill the whole view with empty shelves
			top = height;
			while (top <= measuredHeight) {
				drawDivider(canvas, divider, top - DIVIDER_UPER
						- COVER_PADDING_BOTTOM, dividerMeasuredHeight,
						paddingTop, paddingBottom, measuredHeight);
				top += height;
			}
		} else {
			int num = 1;
			for (int j = 0; j < count; j++) {
				num++;
				View child = this.getChildAt(j);
				// The shelf sits 12 dp (5 + 7) above the child's bottom, so it overlaps the lower
				// edge of the cover.
				top = child.getTop() + child.getHeight() - DIVIDER_UPER
						- COVER_PADDING_BOTTOM;
				drawDivider(canvas, divider, top, dividerMeasuredHeight,
						paddingTop, paddingBottom, measuredHeight);

			}

			// continue with empty shelves below the last child
			while (top < this.getHeight()) {
				top += height;
				drawDivider(canvas, divider, top, dividerMeasuredHeight,
						paddingTop, paddingBottom, measuredHeight);
			}

		}
		// Children are drawn after the dividers so they appear in front of the shelves.
		super.dispatchDraw(canvas);
	}

	/**
	 * <li>
	 * draw shelfDivider at the given top</li>
	 * <li>if shelfDivider's bottom exceeds the bottom padding bound, clip it
	 * to that bound</li>
	 * <li>if shelfDivider's top is above paddingTop, clip it to start at
	 * paddingTop</li>
	 * 
	 * @param canvas
	 * @param divider
	 * @param top
	 * @param dividerHeight
	 * @param paddingT
	 * @param paddingB
	 * @param ShelvesHeight
	 */
	private void drawDivider(Canvas canvas, Bitmap divider, int top,
			int dividerHeight, int paddingT, int paddingB, int ShelvesHeight) {
		// 下临边界
		int ShelvesDisHeight = ShelvesHeight - paddingB;
		// Skips the divider when its top is past the bottom bound, or when top + ShelvesHeight is
		// still above paddingT.
		boolean ContentDraw = top + ShelvesHeight >= paddingT
				&& top <= ShelvesDisHeight;
		if (!ContentDraw) {
			return;
		}
		// Clips at the bottom bound, e.g. bound 1000 with top 990 shows only rows 990 to 1000 of
		// the divider.
		if (top + dividerHeight > ShelvesDisHeight) {
			// 如果超出了下边界，就 裁剪它。
			Rect clipBounds = new Rect(0, 0, this.getWidth(), 0);
			clipBounds.top = top;
			clipBounds.bottom = ShelvesDisHeight;
			canvas.save();
			canvas.clipRect(clipBounds);
			canvas.drawBitmap(divider, DIVIDER_MARGIN_LEFT, top, null);
			canvas.restore();
		} else {
			// 如果超出了上边界，就裁剪它。
			if (top < paddingT) {
				// Hides the part of the divider that lies above the top padding.
				Rect clipBounds = new Rect(0, 0, this.getWidth(), 0);
				clipBounds.top = paddingT;
				clipBounds.bottom = top + ShelvesHeight;
				canvas.save();
				canvas.clipRect(clipBounds);
				canvas.drawBitmap(divider, DIVIDER_MARGIN_LEFT, top, null);
				canvas.restore();

			} else {
				canvas.drawBitmap(divider, DIVIDER_MARGIN_LEFT, top, null);
			}

		}

	}

	/**
	 * The scroll metrics are GridView's, unchanged, so the scrollbar ignores the empty shelves
	 * drawn below the children.
	 */
	@Override
	protected int computeVerticalScrollExtent() {
		return super.computeVerticalScrollExtent();
	}

	@Override
	protected int computeVerticalScrollOffset() {
		return super.computeVerticalScrollOffset();

	}

	@Override
	protected int computeVerticalScrollRange() {
		return super.computeVerticalScrollRange();
	}
}
