/*
 * Draws a rounded rectangle over its bounds in one of two colours. Each draw chooses the colour by
 * whether the parent's state contains state_pressed, so setParent must be called for the pressed
 * colour ever to show.
 */
package com.zalratec.books.talrarel.Utilities.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.StateSet;
import android.view.View;

/**
 * The shelf's selector: a soft light over the book under the finger, brighter while it is
 * pressed. Whether it is pressed is read from the state list drawable it belongs to.
 */
public class SpotlightDrawable extends Drawable {
	private static final int[] PRESSED = { android.R.attr.state_pressed };
	private static final int LIGHT = 0x40FFFFFF;
	private static final int PRESSED_LIGHT = 0x80FFD54F;

	private final float mRadius;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Drawable mParent;

	public SpotlightDrawable(Context context, View view) {
		// 6 dp in pixels: a density of 2 gives a 12-pixel corner radius.
		mRadius = 6 * context.getResources().getDisplayMetrics().density;
	}

	public void setParent(Drawable parent) {
		mParent = parent;
	}

	@Override
	public void draw(Canvas canvas) {
		boolean pressed = mParent != null && StateSet.stateSetMatches(PRESSED, mParent.getState());
		// setColor also sets the paint's alpha, so the alpha inside each colour constant is what
		// shows; setAlpha below changes nothing.
		mPaint.setColor(pressed ? PRESSED_LIGHT : LIGHT);
		canvas.drawRoundRect(new RectF(getBounds()), mRadius, mRadius, mPaint);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}
}
