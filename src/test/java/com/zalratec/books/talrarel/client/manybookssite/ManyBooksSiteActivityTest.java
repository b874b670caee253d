/*
 * Browses the book sites listed on the online tab through ManyBooksSiteActivity, against the test
 * app that TestBooks.onlineApp prepares, and parses RSS feeds directly through HtmlUtil. browse
 * taps a site row and returns the activity's main list; back sends the back key to that list's
 * activity, stepping up one level. download goes from a book row to its details screen, runs the
 * download and waits for the library row and a non-empty file on disk.
 */
package com.zalratec.books.talrarel.client.manybookssite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ListView;

import com.zalratec.books.talrarel.TestBooks;
import com.zalratec.books.talrarel.client.ui.EpubWebsiteActivityTest;
import com.zalratec.books.talrarel.client.ui.NetBookShowDetailActivity;
import com.zalratec.books.talrarel.manager.DatabaseManager;
import com.zalratec.books.talrarel.ui.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ManyBooks and Gutenberg browser, from the online tab's site list. */
@RunWith(RobolectricTestRunner.class)
public class ManyBooksSiteActivityTest {
	/**
	 * The books directory of the online app, where downloads are saved under a folder named for
	 * the title.
	 */
	private File mBooks;

	@Before
	public void setUp() {
		mBooks = TestBooks.onlineApp();
	}

	private static ListView browse(String site) {
		TestBooks.tap(EpubWebsiteActivityTest.sites(EpubWebsiteActivityTest.onlineTab()), site);
		// The list is read from the site activity the tap started.
		return TestBooks.next(ManyBooksSiteActivity.class).findViewById(R.id.NetCategory_MainListView);
	}

	private static void back(ListView list) {
		((ManyBooksSiteActivity) list.getContext()).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Taps the book, downloads it from its details and waits until it is in the library. */
	private void download(ListView list, String book, String title) {
		TestBooks.tap(list, book);
		TestBooks.next(NetBookShowDetailActivity.class).findViewById(R.id.NetBookDownLoadButton).performClick();
		TestBooks.download();
		// Loading is asynchronous, so the test waits until the library can find the book by title.
		TestBooks.waitFor(() -> DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).queryBookByBookName(title) != null);
		// The file is saved as title/title.epub under the books directory.
		assertTrue(new File(mBooks, title + "/" + title + ".epub").length() > 0);
	}

	@Test
	public void manyBooksCategoriesNewTitlesCoversAndADownload() {
		ListView list = browse("ManyBooks Mobile Site");
		TestBooks.tap(list, "Category");
		TestBooks.tap(list, "Poetry");
		TestBooks.waitFor(() -> TestBooks.row(list, "Songs of the Quiet Field") >= 0);
		// The category holds a single book.
		assertEquals(1, list.getAdapter().getCount());
		back(list);
		// One back returns to the category list, and a second to the site's main menu.
		TestBooks.waitFor(() -> TestBooks.row(list, "Travel") >= 0);

		back(list);
		TestBooks.tap(list, "All New Titles");
		TestBooks.waitFor(() -> TestBooks.row(list, "The Tin Clock") >= 0);
		// The new titles list holds five books.
		assertEquals(5, list.getAdapter().getCount());
		// Covers load into a static cache keyed by cover URL, so the test waits for this book's
		// cover to be cached.
		TestBooks.waitFor(() -> ManybooksAdapter.iconCachMap.containsKey("http://manybooks.net/automatic_covers/t/tinclock/tinclock05-thumb.jpg"));
		download(list, "The Tin Clock", "The Tin Clock");
		// The author is stored with the downloaded book in the library.
		assertEquals("Oren Vale", DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).queryBookByBookName("The Tin Clock").getBookAuthor());
	}

	/** An RSS item with an element the parser does not know, as a feed of recent books has. */
	@Test
	public void aFeedItemsFieldsKeepToTheirOwnElements() throws Exception {
		File feed = new File(mBooks, "today.rss");
		// The category element follows the link, so it shows whether each field is read only from
		// its own element.
		Files.writeString(feed.toPath(), "<rss><channel><item><title>Moby Dick by Herman Melville</title>"
				+ "<link>http://www.gutenberg.org/ebooks/12</link><category>Fiction</category></item></channel></rss>");
		ManybooksBook book = (ManybooksBook) HtmlUtil.getManyBooksbookFromUrl(feed.toURI().toString()).getData().get(0);
		assertEquals("http://www.gutenberg.org/ebooks/12", book.getLink());
		// The ManyBooks parser splits the title at " by " into title and author.
		assertEquals("Moby Dick|Herman Melville", book.getTitle() + "|" + book.getAuthor());
		book = (ManybooksBook) HtmlUtil.getGutenbergBooksbookFromUrl(feed.toURI().toString()).getData().get(0);
		// The Gutenberg parser builds the download address from the book number at the end of the
		// link.
		assertEquals("http://www.gutenberg.org/cache/epub/12/pg12.epub", book.getBookDownloadURL());
	}

	@Test
	public void gutenbergTopBooksWithGoogleCoversAndAnAuthorsBooks() {
		ListView list = browse("Gutenberg Mobile Site");
		// The Gutenberg menu has six rows.
		assertEquals(6, list.getAdapter().getCount());
		TestBooks.tap(list, "Top 100 EBooks yesterday");
		// Both top lists fill to 100 rows.
		TestBooks.waitFor(() -> list.getAdapter().getCount() == 100);
		TestBooks.waitFor(() -> ManybooksAdapter.iconCachMap.containsKey("http://books.google.com/books/content?id=saltroad02&printsec=frontcover&img=1"));

		back(list);
		TestBooks.tap(list, "Top 100 Authors yersterday");
		TestBooks.waitFor(() -> list.getAdapter().getCount() == 100);
		String author = "";
		// Author rows carry more text after the name, so rows are scanned for the name's prefix
		// and the full row text is then tapped.
		for (int i = 0; !author.startsWith("Mara Quill ("); i++) {
			author = ((ManybooksCategory) list.getAdapter().getItem(i)).getCategoryName();
		}
		TestBooks.tap(list, author);
		TestBooks.waitFor(() -> TestBooks.row(list, "The Lantern Keeper") >= 0);
		download(list, "The Lantern Keeper", "The Lantern Keeper");
	}
}
