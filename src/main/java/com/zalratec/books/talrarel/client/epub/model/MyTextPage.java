/*
 * Describes a page by its width, height and paint, and estimates how many characters fit on a page
 * of a given size. The constructor sets the start and end offsets to zero. updatePage changes only
 * the width and height.
 */
package com.zalratec.books.talrarel.client.epub.model;

import android.graphics.Paint;

import java.io.InputStreamReader;
import java.util.List;

/**
 * text page
 * 
 */
public class MyTextPage {
	private long mStart;
	private long mEnd;
	private List<MyTextLine> mLines;
	private int mWidth;
	private int mHeight;
	private Paint mPaint;
	private InputStreamReader mReader;
	private static final String STRING_TO_MEASURE = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ,.?!        ";

	public MyTextPage(int width, int height, int lineHeight, Paint paint) {
		mWidth = width;
		mHeight = height;
		mPaint = paint;
		reset();
	}

	public void updatePage(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public void reset() {
		mStart = 0;
		mEnd = 0;
	}

	public static int getApproxBufferLength(int width, int height,
			int lineHeight, Paint paint) {
		int length = 0;
		// If any dimension is zero or negative, the estimate is 0.
		if (lineHeight > 0 && width > 0 && height > 0) {
			int line = height / lineHeight;
			Float tempFloat = paint.measureText(STRING_TO_MEASURE);
			int countTemp = STRING_TO_MEASURE.length();
			// The average character width is the sample's measured width divided by its character
			// count.
			Float wordstemp = tempFloat / countTemp;
			Float paintLengthTemp = width / wordstemp;
			int paintLength = paintLengthTemp.intValue();
			// Worked example: an average of 10 px per character and a width of 300 give 30.
			// eachLine = 30 + 15 = 45. With height 800 and lineHeight 40 there are 20 lines, so
			// the result is 900.
			int eachLine = paintLength + paintLength / 2;// 一行的字数
			length = eachLine * line;
		}
		return length;
	}
}
