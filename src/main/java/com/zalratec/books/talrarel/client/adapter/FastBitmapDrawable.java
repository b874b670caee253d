/*
 * Wraps one fixed bitmap and draws it scaled to its bounds with no paint, so without filtering.
 * Alpha and colour-filter calls are ignored.
 */
package com.zalratec.books.talrarel.client.adapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws one bitmap stretched over its bounds, without the state and tiling work of a
 * BitmapDrawable: a book cover on the shelf. A null bitmap draws nothing.
 */
public class FastBitmapDrawable extends Drawable {
	private final Bitmap mBitmap;

	public FastBitmapDrawable(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	@Override
	public void draw(Canvas canvas) {
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, null, getBounds(), null);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		// -1 reports no intrinsic size while the bitmap is null.
		return mBitmap == null ? -1 : mBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap == null ? -1 : mBitmap.getHeight();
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
