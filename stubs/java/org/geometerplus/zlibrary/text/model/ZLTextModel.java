/*
 * Stand-in for the reader engine's text model: the book's text as a list of paragraphs of words,
 * with an empty paragraph marking the end of each section (a chapter file).
 */
package org.geometerplus.zlibrary.text.model;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.zlibrary.text.view.ZLTextWord;

public class ZLTextModel {
	public static final class Paragraph {
		public final String Text;
		public final ZLTextWord[] Words;

		Paragraph(String text, ZLTextWord[] words) {
			Text = text;
			Words = words;
		}

		public boolean isEndOfSection() {
			return Words.length == 0;
		}
	}

	private final String myId;
	private final List<Paragraph> myParagraphs = new ArrayList<Paragraph>();

	public ZLTextModel(String id) {
		myId = id;
	}

	/** Null for the book's main text. */
	public String getId() {
		return myId;
	}

	public int getParagraphsNumber() {
		return myParagraphs.size();
	}

	public Paragraph getParagraph(int index) {
		return myParagraphs.get(index);
	}

	/** Adds the text as a paragraph of its words; text without words is skipped. */
	public void addParagraph(String text) {
		// Words are split at whitespace and rejoined with single spaces; FBReader's model instead
		// stores text, control and image entries for each paragraph.
		final String[] parts = text.trim().split("[\\s\\u00A0]+");
		if (parts[0].length() == 0) {
			return;
		}
		final char[] data = String.join(" ", parts).toCharArray();
		final ZLTextWord[] words = new ZLTextWord[parts.length];
		for (int i = 0, offset = 0; i < parts.length; offset += parts[i++].length() + 1) {
			words[i] = new ZLTextWord(data, offset, parts[i].length());
		}
		myParagraphs.add(new Paragraph(new String(data), words));
	}

	public void addEndOfSection() {
		myParagraphs.add(new Paragraph("", new ZLTextWord[0]));
	}
}
