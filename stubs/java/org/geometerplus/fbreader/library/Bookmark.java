/*
 * Stand-in for the reader engine's bookmark: a text, the book and the word position it marks,
 * and when it was made and last opened, kept in the reader's BooksDatabase.
 */
package org.geometerplus.fbreader.library;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;

public final class Bookmark {
	public static final int CREATION = 0;
	public static final int ACCESS = 1;

	/** Most recently made or opened first. */
	public static class ByTimeComparator implements Comparator<Bookmark> {
		public int compare(Bookmark a, Bookmark b) {
			return b.latest().compareTo(a.latest());
		}
	}

	/** All bookmarks of all books. */
	public static List<Bookmark> bookmarks() {
		return new ArrayList<Bookmark>(BooksDatabase.Instance().loadBookmarks());
	}

	private long myId;
	private final long myBookId;
	private final String myBookTitle;
	private String myText;
	private final Date myCreationDate;
	private Date myAccessDate;
	public final String ModelId;
	public final int ParagraphIndex;
	public final int ElementIndex;
	public final int CharIndex;

	/** A bookmark as the database keeps it; access may be null. */
	public Bookmark(long id, long bookId, String bookTitle, String text, Date creation, Date access,
			String modelId, int paragraphIndex, int elementIndex, int charIndex) {
		myId = id;
		myBookId = bookId;
		myBookTitle = bookTitle;
		myText = text;
		myCreationDate = creation;
		myAccessDate = access;
		ModelId = modelId;
		ParagraphIndex = paragraphIndex;
		ElementIndex = elementIndex;
		CharIndex = charIndex;
	}

	public Bookmark(Book book, String text, String modelId, ZLTextWordCursor cursor) {
		// The char index is always stored as 0 here; FBReader's bookmark keeps the cursor's char
		// index.
		this(-1, book.getId(), book.getTitle(), text, new Date(), null, modelId,
				cursor.getParagraphIndex(), cursor.getElementIndex(), 0);
	}

	public long getId() {
		return myId;
	}

	public long getBookId() {
		return myBookId;
	}

	public String getBookTitle() {
		return myBookTitle;
	}

	public String getText() {
		return myText;
	}

	public void setText(String text) {
		myText = text;
	}

	/** CREATION or ACCESS; the access time is null until the bookmark is opened. */
	public Date getTime(int kind) {
		// Any kind other than ACCESS gives the creation time; FBReader's bookmark also has
		// modification and latest times.
		return kind == ACCESS ? myAccessDate : myCreationDate;
	}

	private Date latest() {
		return myAccessDate != null && myAccessDate.after(myCreationDate) ? myAccessDate : myCreationDate;
	}

	public void onOpen() {
		myAccessDate = new Date();
		save();
	}

	public void save() {
		myId = BooksDatabase.Instance().saveBookmark(this);
	}

	public void delete() {
		BooksDatabase.Instance().deleteBookmark(this);
	}
}
