/*
 * Builds a text view from a character reader. It makes previous, current and next pages that share
 * the same width, height, line height and paint. It then skips startOffset characters and reads
 * about one page of text. MyTextPage.getApproxBufferLength sets how much is read.
 */
package com.zalratec.books.talrarel.client.epub.model;

import android.R;
import android.graphics.Paint;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * text model
 * 
 */
public class MyTextModel {
	private MyTextPage mCurrentPage;
	private MyTextPage mPrePage;
	private MyTextPage mNextPage;
	private InputStreamReader mReader;
	private int mStartOffset;
	private Paint mPaint;
	
	private List<HashMap<String, Integer>> deletionList = new ArrayList<HashMap<String,Integer>>();
	private List<HashMap<String, Integer>> hReplaceList = new ArrayList<HashMap<String,Integer>>();
	private List<HashMap<String, R.integer>> pReplaceList = new ArrayList<HashMap<String,R.integer>>();

	public MyTextModel(InputStreamReader reader, int startOffset, Paint paint, int width,
			int height, int lineHeight) {
		mReader = reader;
		mPaint = paint;
		mStartOffset = startOffset;
		mPrePage = new MyTextPage(width, height, lineHeight, paint);
		mCurrentPage = new MyTextPage(width, height, lineHeight, paint);
		mNextPage = new MyTextPage(width, height, lineHeight, paint);
		// If width, height or lineHeight is not positive, the length is 0, so the read below fills
		// nothing.
		char[] buffer = new char[MyTextPage.getApproxBufferLength(width, height,
				lineHeight, paint)];
		StringBuffer sbuff = new StringBuffer();
		try {
			// skip counts characters because the reader is a character stream. An IOException is
			// only printed, and construction still finishes.
			mReader.skip(mStartOffset);
			mReader.read(buffer);
			sbuff.append(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
