/*
 * Tests DatabaseProvider through the application's ContentResolver, and its upgrades by leaving an
 * older database file in place before the first query. The first test reads the seeded built-in
 * categories and round-trips a book and a category. The second calls the provider's distinct-query
 * helpers directly. The last two build schemas at older versions with old, let the provider
 * upgrade them, and check which rows survive.
 */
package com.zalratec.books.talrarel.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseProviderTest {

	@Test
	public void booksAndCategoriesGoInAndComeBackThroughTheResolver() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

		List<String> seeded = new ArrayList<String>();
		// A fresh database comes seeded with the four built-in categories, read back here in the
		// order listed below.
		Cursor c = resolver.query(DatabaseProvider.CATEGORY_CONTENT_URI, DatabaseProvider.CATEGORY_PROJECTION, null, null, null);
		while (c.moveToNext()) {
			seeded.add(c.getString(c.getColumnIndex(DatabaseProvider.CATEGORY_NAME)));
		}
		c.close();
		assertEquals(List.of("All", "Author", "Latest Read", "My Favorites"), seeded);

		ContentValues book = new ContentValues();
		book.put(DatabaseProvider.BOOK_NAME, "Emma");
		book.put(DatabaseProvider.BOOK_DIR_SDCARD_PATH, "/sdcard/TalrarelBooks/Emma/Emma.epub");
		book.put(DatabaseProvider.IS_BOOK_ON_SHELF, 1);
		// The returned row address lies under BOOK_CONTENT_URI, which is how callers find the new
		// row.
		Uri row = resolver.insert(Uri.parse("content://com.zalratec.books.talrarel3/Talrarel_Book"), book);
		assertTrue(row.toString().startsWith(DatabaseProvider.BOOK_CONTENT_URI + "/"));

		c = resolver.query(DatabaseProvider.BOOK_CONTENT_URI, DatabaseProvider.BOOK_PROJECTION,
				DatabaseProvider.BOOK_NAME + "=?", new String[] { "Emma" }, null);
		assertTrue(c.moveToFirst());
		assertEquals("/sdcard/TalrarelBooks/Emma/Emma.epub", c.getString(c.getColumnIndex(DatabaseProvider.BOOK_DIR_SDCARD_PATH)));
		// No author was given, so the column comes back as Unknown.
		assertEquals("Unknown", c.getString(c.getColumnIndex(DatabaseProvider.BOOK_AUTHOR)));
		c.close();

		ContentValues category = new ContentValues();
		category.put(DatabaseProvider.CATEGORY_NAME, "Classics");
		category.put(DatabaseProvider.CATEGORY_BOOK_LIST, "Emma");
		resolver.insert(Uri.parse("content://com.zalratec.books.talrarel3/Talrarel_Category"), category);
		c = resolver.query(DatabaseProvider.CATEGORY_CONTENT_URI, DatabaseProvider.CATEGORY_PROJECTION,
				DatabaseProvider.CATEGORY_NAME + "=?", new String[] { "Classics" }, null);
		assertTrue(c.moveToFirst());
		assertEquals("Emma", c.getString(c.getColumnIndex(DatabaseProvider.CATEGORY_BOOK_LIST)));
		c.close();
	}

	@Test
	public void theProvidersDistinctQueriesCanBeRead() {
		ContentValues book = new ContentValues();
		book.put(DatabaseProvider.BOOK_NAME, "Emma");
		book.put(DatabaseProvider.BOOK_AUTHOR, "Jane Austen");
		RuntimeEnvironment.getApplication().getContentResolver().insert(DatabaseProvider.BOOK_CONTENT_URI, book);
		// setupContentProvider gives a provider object whose helper queries can be called
		// directly; the book inserted above is the one whose author comes back.
		DatabaseProvider provider = Robolectric.setupContentProvider(DatabaseProvider.class);

		Cursor c = provider.queryAuthorInBookTable();
		assertTrue(c.moveToFirst());
		assertEquals("Jane Austen", c.getString(0));
		c.close();
		c = provider.queryBookNameInMarkTable();
		// The mark table can be queried and has no rows yet.
		assertEquals(0, c.getCount());
		c.close();
	}

	/** Leaves the database file as an older version of the app left it. */
	private static ContentResolver old(int version, String... sql) {
		// Uses the database name the provider opens, so the provider finds these tables and this
		// version instead of creating a new file.
		File file = RuntimeEnvironment.getApplication().getDatabasePath("TALRAREL.db");
		// The databases folder may not exist yet in a fresh test app.
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		for (String s : sql) {
			db.execSQL(s);
		}
		// The stamped version is what the provider compares against its own, so it decides which
		// upgrade steps run on the first query.
		db.setVersion(version);
		db.close();
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	@Test
	public void anUpdateFromVersion43KeepsTheBooksAndAddsTheMarks() {
		// At version 43 the book table had only three columns, with id rather than _id as its key.
		ContentResolver resolver = old(43, "CREATE TABLE Talrarel_Book (id INTEGER PRIMARY KEY AUTOINCREMENT, book_name TEXT, book_download_url TEXT)",
				"INSERT INTO Talrarel_Book (book_name) VALUES ('Emma')");

		Cursor c = resolver.query(DatabaseProvider.BOOK_CONTENT_URI, new String[] { DatabaseProvider.BOOK_NAME }, null, null, null);
		assertEquals(1, c.getCount());
		c.close();
		// After the upgrade the mark table can be read and has no rows.
		c = resolver.query(DatabaseProvider.MARK_CONTENT_URI, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void anUpdateFromBefore37FilesEveryBookUnderAllAndKeepsTheMarks() {
		// The version 36 schema: a book table with two books and a mark table holding one mark.
		ContentResolver resolver = old(36, "CREATE TABLE Talrarel_Book (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_name TEXT, book_directory_sdcard_path TEXT,"
				+ " book_cover_path TEXT, is_book_marked INTEGER, last_read_chap INTEGER, last_read_page INTEGER, last_read_line INTEGER,"
				+ " is_book_on_shelf INTEGER, book_love_level INTEGER, book_love_reason TEXT, book_order INTEGER)",
				"INSERT INTO Talrarel_Book (book_name) VALUES ('Emma'), ('Persuasion')",
				"CREATE TABLE Talrarel_Book_Mark (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_name TEXT, count INTEGER, chapter_name TEXT,"
				+ " chapter INTEGER, page INTEGER, line INTEGER, mark_comment TEXT, time TEXT)",
				"INSERT INTO Talrarel_Book_Mark (book_name, page) VALUES ('Emma', 12)");

		Cursor c = resolver.query(DatabaseProvider.CATEGORY_CONTENT_URI, DatabaseProvider.CATEGORY_PROJECTION,
				DatabaseProvider.CATEGORY_NAME + "=?", new String[] { "All" }, null);
		assertTrue(c.moveToFirst());
		// each name ends with '^', as addBookToCategory writes them
		assertEquals("Emma^Persuasion^", c.getString(c.getColumnIndex(DatabaseProvider.CATEGORY_BOOK_LIST)));
		c.close();
		c = resolver.query(DatabaseProvider.MARK_CONTENT_URI, null, null, null, null);
		// The one old mark is kept through the upgrade.
		assertEquals(1, c.getCount());
		c.close();
	}
}
