/*
 * Custom view whose onDraw fills the canvas white and draws one fixed sentence at x 20, y 20 with
 * the Paint given to the constructor, so that paint's text rendering can be seen.
 */
package com.zalratec.books.talrarel.client.epub;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class TestView extends View {
	
	public TestView(Context context, Paint p) {
		super(context);
		mPaint = p;
	}

	private Paint mPaint;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);
		
		canvas.drawText("this is a test of messure, and I love it!! I need what this fucking world!", 20, 20, mPaint);
		
	}
	
}
