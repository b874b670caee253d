/*
 * Checks the library database, through the manager that getInstance returns, against book files
 * written under the directory that freshApp returns. The tests cover scanning the card into the
 * library and its "All" category, renaming a book, and the storage check that matches records
 * against files. Records are seeded with insertBook or written as real epubs, and results are read
 * back through the same manager. The storage service finishes out of step with the test, so its
 * results are polled with waitFor before any assertion.
 */
package com.zalratec.books.talrarel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalratec.books.talrarel.TestBooks;
import com.zalratec.books.talrarel.Utilities.tool.SDcardIO;
import com.zalratec.books.talrarel.model.BookInfo;
import com.zalratec.books.talrarel.service.CheckSdcardToDabaseService;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
	/**
	 * Books root from freshApp; each book's file goes under it as Name/Name.epub.
	 */
	private File mBooks;
	private DatabaseManager mManager;

	@Before
	public void setUp() {
		mBooks = TestBooks.freshApp();
		Context context = RuntimeEnvironment.getApplication();
		// Taken only after freshApp has prepared the app, then used both to seed records and to
		// read them back.
		mManager = DatabaseManager.getInstance(context);
	}

	@Test
	public void aBookFoundInStorageIsFiledUnderAllWithTheAuthorOfItsFile() throws Exception {
		TestBooks.epub(new File(mBooks, "Emma/Emma.epub"), "Emma", "Jane Austen", "It was a fine day.");

		// searchFiles lists the files under the root and insertPatchBook returns how many records
		// it added, so 1 means the one Emma file became a book.
		assertEquals(1, mManager.insertPatchBook(SDcardIO.searchFiles(SDcardIO.getTalrarelRootPath())));

		BookInfo emma = mManager.queryBookByBookName("Emma");
		assertEquals("Jane Austen", emma.getBookAuthor());
		// A book found on the card joins the library, not the shelf, so its shelf flag is 0.
		assertEquals(0, emma.getIs_book_on_shelf());
		// A category's book list is each name followed by '^', so one book gives "Emma^".
		assertEquals("Emma^", mManager.getCategoryByName("All").getBookList());
		// a second scan adds nothing twice
		assertEquals(0, mManager.insertPatchBook(SDcardIO.searchFiles(SDcardIO.getTalrarelRootPath())));
	}

	@Test
	public void aBookWhoseNameIsPartOfAnothersIsFiledUnderAllToo() throws Exception {
		TestBooks.library("The Salt Road", "Oren Vale");
		TestBooks.library("Salt", "Oren Vale");
		// Each name gets its own entry, in the order added, even though "Salt" is contained in
		// "The Salt Road".
		assertEquals("The Salt Road^Salt^", mManager.getCategoryByName("All").getBookList());
	}

	@Test
	public void aBookIsRenamedUnderItsFormerName() {
		mManager.insertBook(book("Emma", new File(mBooks, "Emma/Emma.epub").getPath(), null));
		BookInfo emma = mManager.queryBookByBookName("Emma");
		emma.setBookName("Emma (1815)");

		// The record is looked up by the old name and rewritten with the name now held in emma;
		// the result 1 stands for one book renamed.
		assertEquals(1, mManager.updateBookNameByOldName(emma, "Emma"));
		assertNotNull(mManager.queryBookByBookName("Emma (1815)"));
	}

	@Test
	public void theStorageCheckDropsMissingFilesKeepsPendingDownloadsAndAddsNewBooks() throws Exception {
		mManager.insertBook(book("Gone", new File(mBooks, "Gone/Gone.epub").getPath(), null));
		// A record that has a download address counts as a pending download, so the check keeps it
		// although its file was never written.
		mManager.insertBook(book("Holy Bible", new File(mBooks, "Holy Bible/Holy Bible.epub").getPath(), "http://www.ebookstore.example/site/BookStorage/622.epub"));
		TestBooks.epub(new File(mBooks, "Persuasion/Persuasion.epub"), "Persuasion", "Jane Austen", "Sir Walter Elliot.");

		// startCommand(0, 1) delivers a single start with flags 0 and start id 1.
		Robolectric.buildService(CheckSdcardToDabaseService.class).create().startCommand(0, 1);
		// All outcomes are polled together, including Persuasion's author, which can only come
		// from reading its file.
		TestBooks.waitFor(() -> mManager.queryBookByBookName("Gone") == null && mManager.queryBookByBookName("Holy Bible") != null
				&& mManager.queryBookByBookName("Persuasion") != null
				&& "Jane Austen".equals(mManager.queryBookByBookName("Persuasion").getBookAuthor()));

		assertNull(mManager.queryBookByBookName("Gone"));
		assertNotNull(mManager.queryBookByBookName("Holy Bible"));
		assertEquals("Jane Austen", mManager.queryBookByBookName("Persuasion").getBookAuthor());
	}

	@Test
	public void nothingIsDroppedWhileTheCardIsNotMounted() {
		mManager.insertBook(book("Gone", new File(mBooks, "Gone/Gone.epub").getPath(), null));
		// With storage reported unmounted, an absent file cannot be told from an absent card, so
		// the check has to keep every record.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);

		mManager.checkBooksExistDB();

		assertTrue(mManager.isBookExist("Gone"));
		assertFalse(mManager.queryAllBooks().isEmpty());
	}

	/**
	 * Builds an unsaved record with author "Unknown"; a null url means no download stands behind
	 * it.
	 */
	private static BookInfo book(String name, String path, String url) {
		BookInfo book = new BookInfo();
		book.setBookName(name);
		book.setBookDirPath(path);
		book.setBookDownLoadURL(url);
		book.setBookAuthor("Unknown");
		return book;
	}
}
