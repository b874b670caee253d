/*
 * Stand-in for the reader engine's table of contents: a tree of titled entries, each pointing at
 * a paragraph of the book's text. Iterating walks the tree in order, the (untitled) root first.
 */
package org.geometerplus.fbreader.bookmodel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TOCTree implements Iterable<TOCTree> {
	public static final class Reference {
		public final int ParagraphIndex;

		Reference(int paragraphIndex) {
			ParagraphIndex = paragraphIndex;
		}
	}

	private final String myText;
	private Reference myReference;
	private final List<TOCTree> mySubtrees = new ArrayList<TOCTree>();

	public TOCTree() {
		myText = null;
	}

	public TOCTree(TOCTree parent, String text) {
		myText = text;
		parent.mySubtrees.add(this);
	}

	public String getText() {
		return myText;
	}

	public Reference getReference() {
		return myReference;
	}

	public void setReference(int paragraphIndex) {
		myReference = new Reference(paragraphIndex);
	}

	public Iterator<TOCTree> iterator() {
		final List<TOCTree> all = new ArrayList<TOCTree>();
		collect(all);
		return all.iterator();
	}

	private void collect(List<TOCTree> all) {
		all.add(this);
		for (TOCTree subtree : mySubtrees) {
			subtree.collect(all);
		}
	}
}
