/*
 * Builds a SpannableStringBuilder in which every occurrence of each registered emoticon string is
 * covered by an ImageSpan of its drawable. A TransformationMethod applies this to text a view
 * displays. init() must be called before format(), since it stores the Context used to build the
 * spans and creates the list that format() iterates.
 */
package com.zalratec.books.talrarel.client.epub.util;

import android.content.Context;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.TransformationMethod;
import android.text.style.ImageSpan;
import android.view.View;

import java.util.ArrayList;

public final class EmotionFormatter {
	private static final String TAG =
			EmotionFormatter.class.getSimpleName();

	private static final int DEFAULT_EMOTION_COUNT = 40;
	private static Context sContext;
	private static ArrayList<Emotion> sEmotions;

	public static final void init(Context ctx) {
		if (ctx == null)
			throw new IllegalArgumentException("context may not be null.");
		sContext = ctx;
		sEmotions = new ArrayList<Emotion>(DEFAULT_EMOTION_COUNT);
	}

	public static final CharSequence format(String text) {
		CharSequence format=null;
		// Null or empty input yields an empty string rather than a span container, so neither
		// overload returns null.
		if (!TextUtils.isEmpty(text)) {
			SpannableStringBuilder container = new SpannableStringBuilder(text);
			for (Emotion emotion : sEmotions) {
				emotion.replace(container);
			}
			format = container;
		} else {
			format = "";
		}
		
		return format;
	}

	public static final CharSequence format(CharSequence text) {
		CharSequence format=null;
		if (!TextUtils.isEmpty(text)) {
			SpannableStringBuilder container = new SpannableStringBuilder(text);
			for (Emotion emotion : sEmotions) {
				emotion.replace(container);
			}
			format = container;
		} else {
			format = "";
		}
		
		return format;
	}

	private static class Emotion {
		String emotionText;
		int emotionIconId;

		Emotion(String text, int iconId) {
			emotionText = text;
			emotionIconId = iconId;
		}

		/**
		 * Searches a plain-string snapshot of the container; adding spans leaves the text
		 * unchanged, so the snapshot offsets stay valid. The search resumes at the end of each
		 * match, so overlapping matches are skipped: "::" in ":::" gets one span covering 0 to 2.
		 */
		void replace(SpannableStringBuilder container) {
			String lookup = container.toString();
			final String t = emotionText;
			final int len = t.length();
			final int drawableId = emotionIconId;
			int start = lookup.indexOf(t);
			while (start >= 0) {
				int end = start + len;
				container.setSpan(new ImageSpan(sContext, drawableId), start,	end, 0);
				start = lookup.indexOf(t, end);
			}
		}

	}

	public final static class EmotionTransformationMethod implements
			TransformationMethod {

		private static EmotionTransformationMethod sInstance;

		public static final EmotionTransformationMethod getInstance() {
			if (sInstance == null)
				sInstance = new EmotionTransformationMethod();

			return sInstance;
		}

		private EmotionTransformationMethod() {
		}

		public CharSequence getTransformation(CharSequence source,
				View unused) {
			return EmotionFormatter.format(source);
		}

		public void onFocusChanged(View view,
				CharSequence sourceText, boolean focused,
				int direction, Rect previouslyFocusedRect) {
		}
	}
}
