/*
 * Stand-in for the reader engine's page widget: it draws the current page of the current view in
 * the colour profile's text colour on the page colour, with the clock and, when asked, a progress
 * bar below. A tap at the left or right third (or a flick, when flicking is on, or a volume key)
 * turns the page; a tap in the middle calls the centre-area listener. The flip effect is only kept.
 */
package org.geometerplus.zlibrary.ui.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zalratec.books.talrarel.client.epub.FBReader;

import java.util.Date;

import org.geometerplus.fbreader.fbreader.ColorProfile;
import org.geometerplus.fbreader.fbreader.ScrollingPreferences;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public class ZLAndroidWidget extends View {
	public interface OnClickCenterAreaListener {
		void onClick();
	}

	public boolean mIsDrawProgressBar;
	private OnClickCenterAreaListener myCenterAreaListener;
	private int myPageBackColor = Color.WHITE;
	private boolean myTurnPageEnabled = true;
	private byte myFlipEffect;
	private float myDownX;
	private final Paint myFooterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ZLAndroidWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnClickCenterAreaListener(OnClickCenterAreaListener listener) {
		myCenterAreaListener = listener;
	}

	public void setPageBackColor(int color) {
		myPageBackColor = color;
	}

	public void setTurnPageEnable(boolean enable) {
		myTurnPageEnabled = enable;
	}

	public byte getFlipEffect() {
		return myFlipEffect;
	}

	public void setFlipEffect(byte effect) {
		myFlipEffect = effect;
	}

	private ZLTextView textView() {
		final ZLApplication application = ZLApplication.Instance();
		return application != null ? application.getCurrentView() : null;
	}

	private int margin() {
		return (int) (12 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		final ZLTextView view = textView();
		if (view != null) {
			// the bottom margin holds the footer: the clock and the progress bar
			view.setSize(w - 2 * margin(), h - 4 * margin());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(myPageBackColor);
		final ZLTextView view = textView();
		if (view == null) {
			return;
		}
		final String profile = ((org.geometerplus.fbreader.fbreader.FBReader) ZLApplication.Instance()).ColorProfileOption.getValue();
		final ZLColor text = ColorProfile.get(profile).RegularTextOption.getValue();
		final ZLColor hit = ColorProfile.get(profile).HighlightingOption.getValue();
		final int textColor = Color.rgb(text.Red, text.Green, text.Blue);
		final int m = margin();
		view.paint(canvas, m, m, textColor, Color.rgb(hit.Red, hit.Green, hit.Blue));

		myFooterPaint.setColor(textColor);
		myFooterPaint.setTextSize(m);
		final float baseline = getHeight() - m;
		final String time = FBReader.TIME_FORMATER.format(new Date());
		canvas.drawText(time, getWidth() - m - myFooterPaint.measureText(time), baseline, myFooterPaint);
		if (mIsDrawProgressBar && view.getPagesNumber() > 0) {
			final String pages = (view.getPageIndex() + 1) + "/" + view.getPagesNumber();
			canvas.drawText(pages, m, baseline, myFooterPaint);
			final float left = 2 * m + myFooterPaint.measureText(pages);
			final float width = getWidth() - 3 * m - left - myFooterPaint.measureText(time);
			canvas.drawRect(left, baseline - m / 2, left + width * (view.getPageIndex() + 1) / view.getPagesNumber(), baseline, myFooterPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			myDownX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			final float x = event.getX();
			final int width = getWidth();
			if (Math.abs(x - myDownX) > width / 4 && ScrollingPreferences.Instance().FlickOption.getValue()) {
				turnPage(x < myDownX);
			} else if (x < width / 3) {
				turnPage(false);
			} else if (x > width * 2 / 3) {
				turnPage(true);
			} else if (myCenterAreaListener != null) {
				myCenterAreaListener.onClick();
			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			turnPage(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void turnPage(boolean forward) {
		final ZLTextView view = textView();
		if (myTurnPageEnabled && view != null && view.turnPage(forward)) {
			postInvalidate();
		}
	}
}
