/*
 * Implements the reader's BooksDatabase on an app-private SQLite file with three tables. Books is
 * keyed by id and has a unique path. Bookmarks ties each bookmark to a book by book_id. BookState
 * holds one saved position per book. The tables are created on the first open, and the reader
 * reaches the data only through the overridden load, save and position methods.
 */
package com.zalratec.books.talrarel.client.epub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.geometerplus.fbreader.library.Book;
import org.geometerplus.fbreader.library.Bookmark;
import org.geometerplus.fbreader.library.BooksDatabase;
import org.geometerplus.zlibrary.core.filesystem.ZLPhysicalFile;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidApplication;

/**
 * The reader's store, in its own database "reader.db": the books it opened, their bookmarks and
 * the position each book was left at. Made, it becomes the reader's BooksDatabase.
 */
public class SQLiteBooksDatabase extends BooksDatabase {
	private final SQLiteDatabase mDatabase;

	public SQLiteBooksDatabase() {
		// ZLAndroidApplication must already exist, since the database is opened through it.
		mDatabase = ZLAndroidApplication.Instance().openOrCreateDatabase("reader.db", Context.MODE_PRIVATE, null);
		mDatabase.execSQL("CREATE TABLE IF NOT EXISTS Books(book_id INTEGER PRIMARY KEY, path TEXT UNIQUE NOT NULL, title TEXT)");
		mDatabase.execSQL("CREATE TABLE IF NOT EXISTS Bookmarks(bookmark_id INTEGER PRIMARY KEY, book_id INTEGER NOT NULL,"
				+ " text TEXT, model_id TEXT, paragraph INTEGER, word INTEGER, char INTEGER, creation_time INTEGER, access_time INTEGER)");
		mDatabase.execSQL("CREATE TABLE IF NOT EXISTS BookState(book_id INTEGER PRIMARY KEY, paragraph INTEGER, word INTEGER)");
	}

	@Override
	protected long saveBook(String path, String title) {
		ContentValues values = new ContentValues();
		values.put("path", path);
		values.put("title", title);
		// path is unique, so a known path keeps its id and only its title is updated; an unknown
		// path gets a new row.
		Cursor cursor = mDatabase.rawQuery("SELECT book_id FROM Books WHERE path = ?", new String[] { path });
		try {
			if (cursor.moveToFirst()) {
				mDatabase.update("Books", values, "book_id = ?", new String[] { cursor.getString(0) });
				// The cursor is still open here; the finally block closes it after the id is read.
				return cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}
		// insert returns the new row id, or -1 if the row could not be written.
		return mDatabase.insert("Books", null, values);
	}

	@Override
	protected Book loadBook(long id) {
		Cursor cursor = mDatabase.rawQuery("SELECT path, title FROM Books WHERE book_id = ?", new String[] { String.valueOf(id) });
		try {
			// Null when no row has this id; the stored path becomes a ZLPhysicalFile.
			return cursor.moveToFirst() ? new Book(id, new ZLPhysicalFile(new File(cursor.getString(0))), cursor.getString(1)) : null;
		} finally {
			cursor.close();
		}
	}

	@Override
	protected List<Bookmark> loadBookmarks() {
		List<Bookmark> bookmarks = new ArrayList<Bookmark>();
		// The inner join leaves out bookmarks whose book row is missing. The column order must
		// match the Bookmark constructor's arguments below.
		Cursor cursor = mDatabase.rawQuery("SELECT m.bookmark_id, m.book_id, b.title, m.text, m.creation_time, m.access_time,"
				+ " m.model_id, m.paragraph, m.word, m.char FROM Bookmarks m JOIN Books b ON b.book_id = m.book_id", null);
		try {
			while (cursor.moveToNext()) {
				bookmarks.add(new Bookmark(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3),
						new Date(cursor.getLong(4)), cursor.isNull(5) ? null : new Date(cursor.getLong(5)),
						cursor.getString(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9)));
			}
		} finally {
			cursor.close();
		}
		return bookmarks;
	}

	@Override
	protected long saveBookmark(Bookmark bookmark) {
		ContentValues values = new ContentValues();
		values.put("book_id", bookmark.getBookId());
		values.put("text", bookmark.getText());
		values.put("model_id", bookmark.ModelId);
		values.put("paragraph", bookmark.ParagraphIndex);
		values.put("word", bookmark.ElementIndex);
		values.put("char", bookmark.CharIndex);
		values.put("creation_time", bookmark.getTime(Bookmark.CREATION).getTime());
		Date access = bookmark.getTime(Bookmark.ACCESS);
		// Times are stored as milliseconds since the epoch. A missing access time is stored as
		// NULL, which loadBookmarks reads back as null.
		values.put("access_time", access != null ? access.getTime() : null);
		// A negative id marks a bookmark not yet stored: it is inserted and the new row id
		// returned. Otherwise the row with that id is overwritten.
		if (bookmark.getId() < 0) {
			return mDatabase.insert("Bookmarks", null, values);
		}
		mDatabase.update("Bookmarks", values, "bookmark_id = ?", new String[] { String.valueOf(bookmark.getId()) });
		return bookmark.getId();
	}

	@Override
	protected void deleteBookmark(Bookmark bookmark) {
		mDatabase.delete("Bookmarks", "bookmark_id = ?", new String[] { String.valueOf(bookmark.getId()) });
	}

	@Override
	public void storePosition(long bookId, int paragraphIndex, int elementIndex) {
		ContentValues values = new ContentValues();
		values.put("book_id", bookId);
		values.put("paragraph", paragraphIndex);
		values.put("word", elementIndex);
		// replace inserts or overwrites, and book_id is the key, so each book keeps only its
		// latest position.
		mDatabase.replace("BookState", null, values);
	}

	@Override
	public int[] getStoredPosition(long bookId) {
		Cursor cursor = mDatabase.rawQuery("SELECT paragraph, word FROM BookState WHERE book_id = ?", new String[] { String.valueOf(bookId) });
		try {
			// Returns {paragraph, word}, or null when no position was stored for this book.
			return cursor.moveToFirst() ? new int[] { cursor.getInt(0), cursor.getInt(1) } : null;
		} finally {
			cursor.close();
		}
	}
}
