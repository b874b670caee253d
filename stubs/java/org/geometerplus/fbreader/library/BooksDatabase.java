/*
 * Stand-in for the reader engine's book store: the calls the engine makes to keep its books,
 * bookmarks and reading positions. The app provides the store (client.epub.SQLiteBooksDatabase);
 * the one last made is the instance.
 */
package org.geometerplus.fbreader.library;

import java.util.List;

public abstract class BooksDatabase {
	private static BooksDatabase ourInstance;

	public static BooksDatabase Instance() {
		return ourInstance;
	}

	protected BooksDatabase() {
		ourInstance = this;
	}

	/** Adds the book, or updates the one with this path; returns its id. */
	protected abstract long saveBook(String path, String title);

	protected abstract Book loadBook(long id);

	protected abstract List<Bookmark> loadBookmarks();

	/** Adds the bookmark, or updates it when it has an id; returns its id. */
	protected abstract long saveBookmark(Bookmark bookmark);

	protected abstract void deleteBookmark(Bookmark bookmark);

	/**
	 * Only the paragraph and element are kept; FBReader's stored position also has a char index.
	 */
	public abstract void storePosition(long bookId, int paragraphIndex, int elementIndex);

	/** {paragraph, element} last stored for the book, or null. */
	public abstract int[] getStoredPosition(long bookId);
}
