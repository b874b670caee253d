/*
 * Stand-in for the reader engine's text view: it lays the model's words out in lines and pages
 * for the view's size and the base style's font, from the start of the text, each section on
 * new pages; it keeps the current page (its first word is the start cursor), turns pages,
 * draws the current page and finds text.
 */
package org.geometerplus.zlibrary.text.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidApplication;

public class ZLTextView {
	private ZLTextModel myModel;
	/** The current position: a paragraph and a word in it. */
	private int myParagraph;
	private int myElement;
	private int myWidth;
	private int myHeight;
	private final Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<int[]> myPages;
	private String myPagesKey;
	/** The text searched for, lower case, and the paragraph and char offset of the current hit. */
	private String myPattern;
	private int myHitParagraph;
	private int myHitOffset;

	public ZLTextModel getModel() {
		return myModel;
	}

	public void setModel(ZLTextModel model) {
		myModel = model;
		myParagraph = myElement = 0;
		myPages = null;
		myPattern = null;
	}

	public void setSize(int width, int height) {
		myWidth = width;
		myHeight = height;
	}

	public void clearCaches() {
		myPages = null;
	}

	public ZLTextWordCursor getStartCursor() {
		getPageIndex();
		return new ZLTextWordCursor(myModel, myParagraph, myElement);
	}

	public void gotoPosition(int paragraphIndex, int elementIndex, int charIndex) {
		// The char index is ignored here, and the position moves back to the start of its page; in
		// FBReader the page starts at the exact position given, char included.
		myParagraph = paragraphIndex;
		myElement = elementIndex;
		getPageIndex();
	}

	public int getPagesNumber() {
		final List<int[]> pages = pages();
		return pages != null ? pages.size() : 0;
	}

	/** The index of the page that holds the current position, which moves to that page's start. */
	public int getPageIndex() {
		final List<int[]> pages = pages();
		if (pages == null) {
			return 0;
		}
		int index = pages.size() - 1;
		while (index > 0 && (pages.get(index)[0] > myParagraph
				|| pages.get(index)[0] == myParagraph && pages.get(index)[1] > myElement)) {
			index--;
		}
		myParagraph = pages.get(index)[0];
		myElement = pages.get(index)[1];
		return index;
	}

	public boolean turnPage(boolean forward) {
		final int index = getPageIndex() + (forward ? 1 : -1);
		if (index < 0 || index >= getPagesNumber()) {
			return false;
		}
		myParagraph = myPages.get(index)[0];
		myElement = myPages.get(index)[1];
		return true;
	}

	/** Page starts for the current size and font; null while there is no text or no size. */
	private List<int[]> pages() {
		if (myModel == null || myWidth <= 0 || myHeight <= 0) {
			return null;
		}
		final ZLTextStyleCollection.ZLTextBaseStyle style = ZLTextStyleCollection.Instance().getBaseStyle();
		// Pages are counted here by laying out the whole text again whenever the size or font
		// changes; FBReader's view estimates page numbers from the text's size instead.
		final String key = myWidth + "x" + myHeight + " " + style.FontSizeOption.getValue() + " " + style.getFontFamily();
		if (myPages == null || !key.equals(myPagesKey)) {
			myPaint.setTextSize(style.FontSizeOption.getValue() * ZLAndroidApplication.Instance().getResources().getDisplayMetrics().scaledDensity);
			myPaint.setTypeface(typeface(style.getFontFamily()));
			myPagesKey = key;
			myPages = new ArrayList<int[]>();
			for (int[] start = { 0, 0 }; start != null; start = layoutPage(start, null)) {
				myPages.add(start);
			}
		}
		return myPages;
	}

	private static Typeface typeface(String family) {
		if ("Sans".equals(family)) {
			return Typeface.SANS_SERIF;
		} else if ("Serif".equals(family)) {
			return Typeface.SERIF;
		}
		try {
			return Typeface.createFromAsset(ZLAndroidApplication.Instance().getAssets(), "fonts/" + family + ".ttf");
		} catch (RuntimeException e) {
			return Typeface.DEFAULT;
		}
	}

	private float width(ZLTextWord word) {
		return myPaint.measureText(word.Data, word.Offset, word.Length);
	}

	/**
	 * Lays out one page from the start given; adds its lines (paragraph, first word, end word) to
	 * lines when that is not null. Returns the next page's start, or null at the end of the text.
	 */
	private int[] layoutPage(int[] start, List<int[]> lines) {
		// Every word is drawn in the base style's one font, left-aligned, with no indent or
		// hyphenation; FBReader's view applies each element's style, alignment and hyphenation.
		final int maxLines = Math.max(1, (int) (myHeight / myPaint.getFontSpacing()));
		final float space = myPaint.measureText(" ");
		int count = 0;
		for (int p = start[0], e = start[1]; p < myModel.getParagraphsNumber(); p++, e = 0) {
			final ZLTextWord[] words = myModel.getParagraph(p).Words;
			if (words.length == 0 && count > 0 && p + 1 < myModel.getParagraphsNumber()) {
				return new int[] { p + 1, 0 };
			}
			while (e < words.length) {
				if (count == maxLines) {
					return new int[] { p, e };
				}
				final int from = e;
				for (float x = 0; e < words.length; e++) {
					final float w = width(words[e]);
					if (e > from && x + w > myWidth) {
						break;
					}
					x += w + space;
				}
				if (lines != null) {
					lines.add(new int[] { p, from, e });
				}
				count++;
			}
		}
		return null;
	}

	/** Draws the current page with its top left corner at (left, top), the current hit on hitColor. */
	public void paint(Canvas canvas, float left, float top, int color, int hitColor) {
		if (pages() == null) {
			return;
		}
		getPageIndex();
		final List<int[]> lines = new ArrayList<int[]>();
		layoutPage(new int[] { myParagraph, myElement }, lines);
		final float space = myPaint.measureText(" ");
		float y = top - myPaint.ascent();
		for (int[] line : lines) {
			float x = left;
			for (int e = line[1]; e < line[2]; e++) {
				final ZLTextWord word = myModel.getParagraph(line[0]).Words[e];
				final float w = width(word);
				if (myPattern != null && line[0] == myHitParagraph
						&& word.Offset < myHitOffset + myPattern.length() && myHitOffset < word.Offset + word.Length) {
					myPaint.setColor(hitColor);
					canvas.drawRect(x, y + myPaint.ascent(), x + w, y + myPaint.descent(), myPaint);
				}
				myPaint.setColor(color);
				canvas.drawText(word.Data, word.Offset, word.Length, x, y, myPaint);
				x += w + space;
			}
			y += myPaint.getFontSpacing();
		}
	}

	/** Looks for the text from the current page on; true when found, and the view is on its page. */
	public boolean search(String pattern) {
		if (myModel == null || pattern.trim().length() == 0) {
			return false;
		}
		getStartCursor();
		// Matching is always case-insensitive here, and only the current hit is highlighted;
		// FBReader's search takes case, whole-text, direction and section flags and marks every
		// match.
		myPattern = pattern.trim().toLowerCase();
		myHitParagraph = myParagraph;
		myHitOffset = myElement < myModel.getParagraph(myParagraph).Words.length
				? myModel.getParagraph(myParagraph).Words[myElement].Offset - 1 : -1;
		if (!find(true)) {
			myPattern = null;
		}
		return myPattern != null;
	}

	/** The next (or previous) hit as {paragraph, offset}, or null. */
	private int[] nextHit(boolean forward) {
		if (myPattern == null) {
			return null;
		}
		for (int p = myHitParagraph; p >= 0 && p < myModel.getParagraphsNumber(); p += forward ? 1 : -1) {
			final String text = myModel.getParagraph(p).Text.toLowerCase();
			final int offset = forward
					? text.indexOf(myPattern, p == myHitParagraph ? myHitOffset + 1 : 0)
					: text.lastIndexOf(myPattern, p == myHitParagraph ? myHitOffset - 1 : text.length());
			if (offset >= 0) {
				return new int[] { p, offset };
			}
		}
		return null;
	}

	public boolean canFind(boolean forward) {
		return nextHit(forward) != null;
	}

	/** Moves to the next (or previous) hit and to its page; false when there is none. */
	public boolean find(boolean forward) {
		final int[] hit = nextHit(forward);
		if (hit == null) {
			return false;
		}
		myHitParagraph = hit[0];
		myHitOffset = hit[1];
		final ZLTextWord[] words = myModel.getParagraph(hit[0]).Words;
		int e = words.length - 1;
		while (e > 0 && words[e].Offset > hit[1]) {
			e--;
		}
		gotoPosition(hit[0], e, 0);
		return true;
	}

	public boolean hasFindResults() {
		return myPattern != null;
	}

	public void clearFindResults() {
		myPattern = null;
	}
}
