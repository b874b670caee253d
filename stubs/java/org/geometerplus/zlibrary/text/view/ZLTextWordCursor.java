/*
 * Stand-in for the reader engine's word cursor: a paragraph and a word in it. A cursor without a
 * model is the null cursor.
 */
package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.text.model.ZLTextModel;

public class ZLTextWordCursor {
	private final ZLTextModel myModel;
	private int myParagraphIndex;
	/**
	 * No char index here; FBReader's cursor also holds a char offset inside the word.
	 */
	private int myElementIndex;

	public ZLTextWordCursor(ZLTextModel model, int paragraphIndex, int elementIndex) {
		myModel = model;
		myParagraphIndex = paragraphIndex;
		myElementIndex = elementIndex;
	}

	public ZLTextWordCursor(ZLTextWordCursor cursor) {
		this(cursor.myModel, cursor.myParagraphIndex, cursor.myElementIndex);
	}

	public boolean isNull() {
		return myModel == null;
	}

	public int getParagraphIndex() {
		return myParagraphIndex;
	}

	public int getElementIndex() {
		return myElementIndex;
	}

	public ZLTextModel.Paragraph getParagraphCursor() {
		return myModel.getParagraph(myParagraphIndex);
	}

	public boolean isEndOfParagraph() {
		return myElementIndex >= getParagraphCursor().Words.length;
	}

	public boolean nextParagraph() {
		if (myParagraphIndex + 1 >= myModel.getParagraphsNumber()) {
			return false;
		}
		myParagraphIndex++;
		myElementIndex = 0;
		return true;
	}

	public ZLTextElement getElement() {
		return getParagraphCursor().Words[myElementIndex];
	}

	public void nextWord() {
		myElementIndex++;
	}
}
