package com.zalratec.books.talrarel.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseProviderTest {

	@Test
	public void booksAndCategoriesGoInAndComeBackThroughTheResolver() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

		List<String> seeded = new ArrayList<String>();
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
		Uri row = resolver.insert(Uri.parse("content://com.zalratec.books.talrarel3/Talrarel_Book"), book);
		assertTrue(row.toString().startsWith(DatabaseProvider.BOOK_CONTENT_URI + "/"));

		c = resolver.query(DatabaseProvider.BOOK_CONTENT_URI, DatabaseProvider.BOOK_PROJECTION,
				DatabaseProvider.BOOK_NAME + "=?", new String[] { "Emma" }, null);
		assertTrue(c.moveToFirst());
		assertEquals("/sdcard/TalrarelBooks/Emma/Emma.epub", c.getString(c.getColumnIndex(DatabaseProvider.BOOK_DIR_SDCARD_PATH)));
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
}
