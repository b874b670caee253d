/*
 * startTransition records a start time and duration. Each draw then works out the end bitmap's
 * alpha from the elapsed time and invalidates itself until the fade completes.
 */
package com.zalratec.books.talrarel.client.adapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Fades from a start bitmap to an end bitmap over a given time once the transition starts. With
 * cross-fading on, the start fades out while the end fades in; otherwise the end fades in over
 * the start.
 */
public class CrossFadeDrawable extends Drawable {
	private final Bitmap mStart;
	private Bitmap mEnd;
	private boolean mCrossFade;
	/**
	 * -1 means no fade is running: draw shows the end at full alpha, or only the start when there
	 * is no end.
	 */
	private long mStartTime = -1;
	private int mDuration;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public CrossFadeDrawable(Bitmap start, Bitmap end) {
		mStart = start;
		mEnd = end;
	}

	public void setCrossFadeEnabled(boolean enabled) {
		mCrossFade = enabled;
	}

	public void setEnd(Bitmap end) {
		mEnd = end;
	}

	public void startTransition(int durationMillis) {
		mDuration = durationMillis;
		mStartTime = SystemClock.uptimeMillis();
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		// How far the end bitmap has faded in, 0 to 255.
		int alpha = mEnd == null ? 0 : 255;
		if (mStartTime >= 0 && mDuration > 0) {
			// With a duration of 400 and 100 ms elapsed, done is 0.25 and alpha is 63;
			// cross-fading then draws the start at 192. A zero or negative duration skips the
			// fade.
			float done = (SystemClock.uptimeMillis() - mStartTime) / (float) mDuration;
			if (done < 1) {
				alpha = (int) (alpha * done);
				invalidateSelf();
			} else {
				mStartTime = -1;
			}
		}
		if (mStart != null && alpha < 255) {
			mPaint.setAlpha(mCrossFade ? 255 - alpha : 255);
			canvas.drawBitmap(mStart, null, getBounds(), mPaint);
		}
		// alpha is above zero only when mEnd is set, so this never draws a null end.
		if (alpha > 0) {
			mPaint.setAlpha(alpha);
			canvas.drawBitmap(mEnd, null, getBounds(), mPaint);
		}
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
