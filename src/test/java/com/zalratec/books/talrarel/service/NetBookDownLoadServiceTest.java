/*
 * Exercises a network book's detail screen and its download into the library through
 * NetBookDownLoadService, with the online app's book directory as the place files land. Catalogue
 * lists lead to NetBookShowDetailActivity, whose buttons pass requests to the service. After
 * TestBooks.download, the tests poll the database, files or views with waitFor until the work
 * shows. Other tests reach the same service from a shelf book whose file is missing, from
 * ActivityDownLoader given a file or an address, and from ActivityFirstLaunch's update of former
 * books. That update keeps its pending tasks in the database, where queryUpdateTaskCount counts
 * them.
 */
package com.zalratec.books.talrarel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalratec.books.talrarel.TestBooks;
import com.zalratec.books.talrarel.client.adapter.NetDataListAdapter;
import com.zalratec.books.talrarel.client.epub.FBReader;
import com.zalratec.books.talrarel.client.netcategory.CatalogueTest;
import com.zalratec.books.talrarel.client.ui.ActivityDownLoader;
import com.zalratec.books.talrarel.client.ui.HelpActivity;
import com.zalratec.books.talrarel.client.ui.Main;
import com.zalratec.books.talrarel.client.ui.NetBookShowDetailActivity;
import com.zalratec.books.talrarel.client.viewholder.ShelfBookViewHolder;
import com.zalratec.books.talrarel.manager.DatabaseManager;
import com.zalratec.books.talrarel.model.BookInfo;
import com.zalratec.books.talrarel.model.NetBookInfo;
import com.zalratec.books.talrarel.ui.ActivityFirstLaunch;
import com.zalratec.books.talrarel.ui.BookShelfActivity;
import com.zalratec.books.talrarel.ui.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A book's details, and its download into the library: from a catalogue, the shelf, or outside. */
@RunWith(RobolectricTestRunner.class)
public class NetBookDownLoadServiceTest {
	/**
	 * Books root from onlineApp; downloaded epubs and covers are checked under it.
	 */
	private File mBooks;
	private DatabaseManager mDatabase;

	@Before
	public void setUp() {
		mBooks = TestBooks.onlineApp();
		mDatabase = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * The details of a book of a catalogue's list, once a row of the list shows the book's cover:
	 * the cache holds covers weakly, so until then a collection may drop the cover just fetched.
	 */
	private static NetBookShowDetailActivity details(ListView list, String title, String cover) {
		TestBooks.waitFor(() -> shownCover(list, cover) != null);
		TestBooks.tap(list, title);
		return TestBooks.next(NetBookShowDetailActivity.class);
	}

	/** The cached cover, if a row of the list shows it; else null. */
	private static Bitmap shownCover(ListView list, String cover) {
		// The cache maps a cover's address to a weak reference; with no entry the loop does not
		// run and null is returned.
		WeakReference<Bitmap> cached = NetDataListAdapter.iconCachMap.get(cover);
		for (int i = 0; cached != null && i < list.getChildCount(); i++) {
			View image = list.getChildAt(i).findViewById(R.id.NetCatefgory_ImageView);
			// An identity check: the row must show the very bitmap the cache holds. Once the
			// cache's bitmap is collected, cached.get() is null and no shown bitmap matches.
			if (image != null && image.getBackground() instanceof BitmapDrawable && ((BitmapDrawable) image.getBackground()).getBitmap() == cached.get()) {
				return cached.get();
			}
		}
		return null;
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void detailsShowTheBookAndDownloadsQueueIntoTheLibraryAndOntoTheShelf() {
		// CatalogueTest opens the named catalogue, and tapping "All books" fills the list with
		// that section's books.
		ListView books = CatalogueTest.catalogue("Public Domain Books").findViewById(R.id.NetCategory_MainListView);
		TestBooks.tap(books, "All books");
		String clockCover = "http://www.feedbooks.com/covers/tinclock05.jpg";
		NetBookShowDetailActivity clock = details(books, "The Tin Clock", clockCover);
		assertEquals("Oren Vale", text(clock, R.id.NetBookAuthorTextView));
		assertEquals("Language : en", text(clock, R.id.NetBookLanguageTextView));
		// The category line joins the localized label with a full-width colon, unlike the plain
		// "Language : " line above.
		assertEquals(clock.getString(R.string.category) + "：Fiction", text(clock, R.id.NetBookCategoryTextView));
		assertEquals("A tin clock in a junk shop keeps a time of its own.", text(clock, R.id.NetBookSummaryTextView));
		// assertSame shows the detail screen reuses the list's cached cover instead of decoding
		// one of its own.
		assertSame(shownCover(books, clockCover), ((BitmapDrawable) clock.findViewById(R.id.NetBookCoverImageView).getBackground()).getBitmap());
		clock.findViewById(R.id.RelativeLayoutShownOnShelf).performClick();
		clock.findViewById(R.id.NetBookDownLoadButton).performClick();

		// a second book waits in the queue
		NetBookShowDetailActivity songs = details(books, "Songs of the Quiet Field", "http://www.feedbooks.com/covers/quietfield03.jpg");
		songs.findViewById(R.id.NetBookDownLoadButton).performClick();
		// The dialog shown after the second click is the progress of the queue, and it has to
		// close once both books are done.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(progress.isShowing());
		TestBooks.download();
		// Only the second book is waited on; the first is checked once this returns.
		TestBooks.waitFor(() -> mDatabase.queryBookByBookName("Songs of the Quiet Field") != null
				&& "DownLoaded".equals(((Button) songs.findViewById(R.id.NetBookDownLoadButton)).getText().toString()));
		assertFalse(progress.isShowing());

		BookInfo book = mDatabase.queryBookByBookName("The Tin Clock");
		assertEquals("Oren Vale", book.getBookAuthor());
		assertEquals(1, book.getIs_book_on_shelf());
		// A downloaded book is filed under the All category.
		assertEquals("All", mDatabase.queryCategoryByBookName("The Tin Clock").get(0).getName());
		// The epub and its pic.png cover are written into a folder named after the title.
		assertTrue(new File(mBooks, "The Tin Clock/The Tin Clock.epub").length() > 0);
		assertTrue(new File(mBooks, "The Tin Clock/pic.png").length() > 0);
		// The shelf choice belongs to each request, so the second book, asked for without it,
		// stays off the shelf.
		assertEquals(0, mDatabase.queryBookByBookName("Songs of the Quiet Field").getIs_book_on_shelf());

		// the shelf shows the book that was asked for there
		TestBooks.settle(Robolectric.buildActivity(Main.class).setup().visible().get());
		GridView shelf = BookShelfActivity.INSTANCE.findViewById(R.id.gridview);
		// One child only, because only The Tin Clock was asked for on the shelf.
		assertEquals(1, shelf.getChildCount());
		assertEquals("The Tin Clock", ((ShelfBookViewHolder) shelf.getChildAt(0).getTag()).bookInfo.getBookName());
	}

	@Test
	public void aFailedDownloadIsRetriedThenGivenUp() {
		NetBookInfo lost = new NetBookInfo();
		lost.setTitle("Lost Book");
		// Links map a MIME type to an address: one for the book file, one for its cover.
		HashMap<String, String> links = new HashMap<String, String>();
		links.put("application/epub+zip", "http://www.feedbooks.com/download/lostbook.epub");
		links.put("image/jpeg", "http://www.feedbooks.com/covers/lostbook.jpg");
		lost.setLinks(links);
		NetBookShowDetailActivity details = Robolectric.buildActivity(NetBookShowDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NetBookShowDetailActivity.class).putExtra("bookForDownload", lost)).setup().get();
		Button download = details.findViewById(R.id.NetBookDownLoadButton);
		// with no network the button is given back at once
		ConnectivityManager network = (ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so it can be put back after the offline click.
		NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network the device reads as offline.
		shadowOf(network).setActiveNetworkInfo(null);
		download.performClick();
		assertTrue(download.isEnabled());
		shadowOf(network).setActiveNetworkInfo(online);
		download.performClick();
		TestBooks.download();
		// The button coming back on marks the end of the tries.
		TestBooks.waitFor(download::isEnabled);
		assertEquals("DownLoad", download.getText().toString());
		// said once the sixth try has failed
		assertEquals("Lost Book download fail", ShadowToast.getTextOfLatestToast());
		// A download that failed leaves no record behind.
		assertNull(mDatabase.queryBookByBookName("Lost Book"));
	}

	@Test
	public void aBookAlreadyThereTakesNotTheShelfChoiceOfTheNext() throws Exception {
		TestBooks.epub(new File(mBooks, "Salt Road Letters/Salt Road Letters.epub"), "Salt Road Letters", "Oren Vale", "Letters.");
		// The first request names a book already on the card and does not ask for the shelf; the
		// second does. The test checks that one request's choice does not leak into the other.
		for (String key : new String[] { "saltroad02", "tinclock05" }) {
			NetBookInfo book = new NetBookInfo();
			book.setTitle(key.equals("saltroad02") ? "Salt Road Letters" : "The Tin Clock");
			HashMap<String, String> links = new HashMap<String, String>();
			links.put("application/epub+zip", "http://www.feedbooks.com/download/" + key + ".epub");
			book.setLinks(links);
			// Both requests are sent before TestBooks.download, so the service holds them at the
			// same time; the extras give the request type, the book and the shelf choice.
			RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), NetBookDownLoadService.class)
					.putExtra("service_type", "downBookFromNetBookFromShowDetail").putExtra("bookForDownload", book)
					.putExtra("downloadtoshelf", key.equals("tinclock05")));
		}
		TestBooks.download();
		TestBooks.waitFor(() -> mDatabase.queryBookByBookName("The Tin Clock") != null);
		assertEquals(1, mDatabase.queryBookByBookName("The Tin Clock").getIs_book_on_shelf());
	}

	@Test
	public void aRestartWithoutARequestStopsTheService() {
		NetBookDownLoadService service = Robolectric.buildService(NetBookDownLoadService.class).create().get();
		// A null intent, as a restart hands to a service, carries no request to act on.
		service.onStartCommand(null, 0, 1);
		// The stop may come after this call returns, so it is polled.
		TestBooks.waitFor(() -> shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void aShelfBookWhoseFileIsGoneIsDownloadedAgain() {
		BookInfo book = new BookInfo();
		// the book that the first launch puts on the shelf without its file
		book.setBookName("Holy Bible");
		book.setBookAuthor("Unknown");
		// The path names a file that is never written, so the shelf finds it missing when tapped.
		book.setBookDirPath(new File(mBooks, "Holy Bible/Holy Bible.epub").getPath());
		book.setBookDownLoadURL("http://www.shelfserver.example/site/BookStorage/622.epub");
		book.setIs_book_on_shelf(1);
		mDatabase.insertBook(book);
		TestBooks.settle(Robolectric.buildActivity(Main.class).setup().visible().get());
		GridView shelf = BookShelfActivity.INSTANCE.findViewById(R.id.gridview);
		shelf.performItemClick(shelf.getChildAt(0), 0, shelf.getItemIdAtPosition(0));
		AlertDialog missing = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(BookShelfActivity.INSTANCE.getString(R.string.preview_book), shadowOf(missing).getTitle().toString());
		// Item 0 of the preview dialog fetches the file again from the stored address.
		shadowOf(missing).clickOnItem(0);
		TestBooks.download();
		// A missing file has length 0, so a positive length means the file has been written.
		TestBooks.waitFor(() -> new File(book.getBookDirPath()).length() > 0);

		// With the file now there, the same tap opens the reader.
		shelf.performItemClick(shelf.getChildAt(0), 0, shelf.getItemIdAtPosition(0));
		assertEquals(FBReader.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anEpubGivenFromOutsideGoesToTheLibraryAndTheReaderAndAnAddressIsDownloaded() throws Exception {
		// Written into a Download folder next to the books root, that is, outside the library.
		File given = TestBooks.epub(new File(mBooks.getParentFile(), "Download/Emma.epub"), "Emma", "Jane Austen", "It was a fine day.");
		// Viewing the file imports it and reads its author from the epub before the assertion;
		// Main then starts the reader.
		Robolectric.buildActivity(ActivityDownLoader.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(given))).setup();
		assertEquals("Jane Austen", mDatabase.queryBookByBookName("Emma").getBookAuthor());
		TestBooks.next(Main.class);
		Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
		// The reader gets the path that was given, not a copy inside the library.
		assertEquals(given.getPath(), reader.getData().getPath());

		// an address: through Main when it is not running, else straight to the download
		Main.Instance = null;
		Robolectric.buildActivity(ActivityDownLoader.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.avayewn.com/download/petitpont04.epub"))).setup();
		TestBooks.next(Main.class);
		Robolectric.buildActivity(ActivityDownLoader.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.avayewn.com/download/saltroad02.epub"))).setup();
		TestBooks.download();
		// the service files the book before it copies the file in
		TestBooks.waitFor(() -> mDatabase.queryBookByBookName("Le Petit Pont") != null && mDatabase.queryBookByBookName("Salt Road Letters") != null
				&& new File(mBooks, "Salt Road Letters/Salt Road Letters.epub").length() > 0);
		// The author is read from the downloaded file, since nothing was passed in but the
		// address.
		assertEquals("Lise Arnaud", mDatabase.queryBookByBookName("Le Petit Pont").getBookAuthor());
		assertEquals("Oren Vale", mDatabase.queryBookByBookName("Salt Road Letters").getBookAuthor());
		assertTrue(new File(mBooks, "Salt Road Letters/Salt Road Letters.epub").length() > 0);
	}

	/** The first launch after an older version, through its pages to the update of the library's books. */
	private ActivityFirstLaunch updatePage() throws Exception {
		// An existing TALRAREL.db file is set up before the launch, as an older install would
		// leave it.
		File old = RuntimeEnvironment.getApplication().getDatabasePath("TALRAREL.db");
		old.getParentFile().mkdirs();
		old.createNewFile();
		for (String name : new String[] { "The Tin Clock", "Emma" }) {
			BookInfo book = new BookInfo();
			book.setBookName(name);
			// Emma was imported, with no cover
			book.setBookCoverFullPath(name.equals("Emma") ? "" : new File(mBooks, name + "/pic.png").getPath());
			mDatabase.insertBook(book);
		}
		ActivityFirstLaunch first = Robolectric.buildActivity(ActivityFirstLaunch.class).setup().get();
		((CheckBox) first.findViewById(R.id.CheckBoxAgreement)).performClick();
		first.findViewById(R.id.ButtonNextStep).performClick();
		first.findViewById(R.id.ButtonPage2Next).performClick();
		first.findViewById(R.id.ButtonBegin).performClick();
		// Returns once the launch has queued its update tasks.
		TestBooks.waitFor(() -> mDatabase.queryUpdateTaskCount() > 0);
		return first;
	}

	@Test
	public void theFirstLaunchUpdatesFormerBooksFromTheServer() throws Exception {
		ActivityFirstLaunch first = updatePage();
		// only the book the server has
		assertEquals(1, mDatabase.queryUpdateTaskCount());
		TestBooks.download();
		// First launch finishing marks the end of the update.
		TestBooks.waitFor(first::isFinishing);
		assertEquals("The Tin Clock", text(first, R.id.current_download_task));
		// The total progress bar's maximum is the number of tasks, here 1.
		assertEquals(1, ((ProgressBar) first.findViewById(R.id.total_download_progress)).getMax());
		assertTrue(new File(mBooks, "The Tin Clock/The Tin Clock.epub").length() > 0);
		assertEquals(0, mDatabase.queryUpdateTaskCount());
		TestBooks.next(HelpActivity.class);
	}

	@Test
	public void aCancelledUpdateGoesOnAtTheNextStart() throws Exception {
		// Cancel leaves the update task in the database.
		updatePage().findViewById(R.id.cancel).performClick();
		TestBooks.next(HelpActivity.class);
		assertEquals(1, mDatabase.queryUpdateTaskCount());

		// A new launch takes up the remaining task with no clicks.
		Robolectric.buildActivity(ActivityFirstLaunch.class).setup();
		TestBooks.download();
		TestBooks.waitFor(() -> mDatabase.queryUpdateTaskCount() == 0);
		assertTrue(new File(mBooks, "The Tin Clock/The Tin Clock.epub").length() > 0);
	}
}
