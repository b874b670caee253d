/*
 * Browses a site's Atom catalogue in the activity class named NetCategoryActivityTest, reached by
 * tapping a row of the online tab's site list in the app that TestBooks.onlineApp prepares. Lists
 * load asynchronously, so tests wait for a known row before asserting. NetDataHelper is called
 * directly for paging, and its static hasNextBookPage flag is set by the last fetch.
 * NetDataCacheInfo builds the address of the next page from how many pages it holds.
 */
package com.zalratec.books.talrarel.client.netcategory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.talrarel.ads.view.AdsViewTest;
import com.talrarel.ads.view.ConfigUpdateTaskTest;
import com.zalratec.books.talrarel.TestBooks;
import com.zalratec.books.talrarel.Utilities.SecurityUtil.SecurityUtil;
import com.zalratec.books.talrarel.Utilities.tool.NetDataHelper;
import com.zalratec.books.talrarel.client.ui.ActivitySearchForBook;
import com.zalratec.books.talrarel.client.ui.EpubWebsiteActivityTest;
import com.zalratec.books.talrarel.model.NetBookInfo;
import com.zalratec.books.talrarel.model.NetDataCacheInfo;
import com.zalratec.books.talrarel.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Browsing a site's Atom catalogue from the online tab. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

	@Before
	public void setUp() {
		TestBooks.onlineApp();
	}

	/** The catalogue of this row of the online tab's site list. */
	public static NetCategoryActivityTest catalogue(String site) {
		// The started catalogue activity is returned so tests can drive its list and buttons.
		TestBooks.tap(EpubWebsiteActivityTest.sites(EpubWebsiteActivityTest.onlineTab()), site);
		return TestBooks.next(NetCategoryActivityTest.class);
	}

	private static void back(NetCategoryActivityTest catalogue) {
		// Back steps the catalogue up one level instead of closing it while levels remain.
		catalogue.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void categoriesBooksTheNextPageBackAndSearch() throws Exception {
		// A stored config is needed for the banner checked at the end of this test.
		ConfigUpdateTaskTest.storeConfig();
		NetCategoryActivityTest catalogue = catalogue("Public Domain Books");
		ListView list = catalogue.findViewById(R.id.NetCategory_MainListView);
		TestBooks.tap(list, "Subjects");
		TestBooks.tap(list, "Fiction");
		TestBooks.waitFor(() -> TestBooks.row(list, "The Tin Clock") >= 0);
		// two books a page, and the "more" footer
		assertEquals(3, list.getAdapter().getCount());
		// Row 2 is the footer; clicking it loads the next page into the list.
		list.getAdapter().getView(2, null, list).performClick();
		TestBooks.waitFor(() -> TestBooks.row(list, "Le Petit Pont") >= 0);
		// After the last page the footer is removed, and the list holds the three books.
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(3, list.getAdapter().getCount());

		back(catalogue);
		// Back goes from the books to the subjects, then to the catalogue's root.
		TestBooks.waitFor(() -> TestBooks.row(list, "Poetry") >= 0);
		back(catalogue);
		TestBooks.waitFor(() -> TestBooks.row(list, "All books") >= 0);

		catalogue.findViewById(R.id.NetSearchButton).performClick();
		// Peeking leaves the intent queued for TestBooks.next, and it is kept to pair the search's
		// result with its request.
		Intent asked = shadowOf(catalogue).peekNextStartedActivity();
		ActivitySearchForBook search = TestBooks.next(ActivitySearchForBook.class);
		((EditText) search.findViewById(R.id.EditTextSearchForBook)).setText("quill");
		search.findViewById(R.id.ButtonSearchForBookOk).performClick();
		// Robolectric does not pass the result back by itself, so the search screen's result is
		// handed to the catalogue.
		shadowOf(catalogue).receiveResult(asked, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		TestBooks.waitFor(() -> TestBooks.row(list, "The Lantern Keeper") >= 0);
		// The search finds two books.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(TestBooks.row(list, "Songs of the Quiet Field") >= 0);

		// the catalogue's own banner
		AdsViewTest.waitForAd(catalogue.findViewById(R.id.NetCategory_ads), "channel: 0000000003");
	}

	@Test
	public void laterPagesOfASearchOrAListKeepTheirQuery() {
		// three books on fiction, two a page
		assertEquals(2, NetDataHelper.getBooksFromURL("http://www.feedbooks.com/books/search.atom?query=fiction", 1).size());
		// The first page of three books is full, so a next page exists.
		assertTrue(NetDataHelper.hasNextBookPage);
		// a page that fails has no next one
		assertNull(NetDataHelper.getBooksFromURL("http://www.unanswered.example/books.atom", 2));
		// A failed fetch returns null and clears the flag.
		assertFalse(NetDataHelper.hasNextBookPage);
		List<NetBookInfo> fiction = NetDataHelper.getBooksFromURL("http://www.feedbooks.com/books/search.atom?query=fiction", 2);
		// The second page holds the third book.
		assertEquals(1, fiction.size());
		assertEquals("Le Petit Pont", fiction.get(0).getTitle());
		// all five books added this month: page 3 holds the last
		assertEquals(1, NetDataHelper.getBooksFromURL("http://www.feedbooks.com/books/recent.atom?added=month", 3).size());

		NetDataCacheInfo search = new NetDataCacheInfo("http://www.feedbooks.com/books/search.atom?query=fiction");
		NetDataCacheInfo all = new NetDataCacheInfo("http://www.feedbooks.com/books.atom");
		for (NetDataCacheInfo cache : new NetDataCacheInfo[] { search, all }) {
			// One setData and two addData calls make three pages, so the next request is for page
			// 3.
			cache.setData(new ArrayList<Object>());
			cache.addData(new ArrayList<Object>());
			cache.addData(new ArrayList<Object>());
		}
		// The page parameter goes before an existing query; an address without one gets it after a
		// question mark.
		assertEquals("http://www.feedbooks.com/books/search.atom?page=3&query=fiction", search.getUrlString());
		assertEquals("http://www.feedbooks.com/books.atom?page=3", all.getUrlString());
	}

	@Test
	public void aSignedRequestTakesAParameterWithoutAValue() throws Exception {
		// The empty subject value must not break signing, and the answer is still a feed.
		assertTrue(SecurityUtil.HttpRequest("http://www.feedbooks.com/books.atom?subject=&page=1").contains("<feed"));
	}

	@Test
	public void aShucangStoresCatalogueListsItsEntries() {
		// Opening with a catalogue address as the selectWebsite extra skips the site list.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), NetCategoryActivityTest.class)
				.putExtra("selectWebsite", "http://www.feedbooks.com/shucang/catalog.atom");
		ListView list = Robolectric.buildActivity(NetCategoryActivityTest.class, open).setup().get().findViewById(R.id.NetCategory_MainListView);
		TestBooks.waitFor(() -> TestBooks.row(list, "Subjects") >= 0);
	}

	@Test
	public void aNonAtomAnswerOpensAsAWebPage() {
		NetCategoryActivityTest catalogue = catalogue("Avayewn");
		// The About entry answers with something that is not Atom.
		TestBooks.tap(catalogue.findViewById(R.id.NetCategory_MainListView), "About");
		// The page is started after a load, so the test waits for it.
		TestBooks.waitFor(() -> shadowOf(catalogue).peekNextStartedActivity() != null);
		Intent page = shadowOf(catalogue).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.avayewn.com/precatalog/about.html", page.getDataString());
	}

	@Test
	public void withoutANetworkTheCatalogueWarnsAndCancelLeaves() {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, opening a catalogue shows a warning.
		shadowOf(network).setActiveNetworkInfo(null);
		NetCategoryActivityTest catalogue = catalogue("Original Books");
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(catalogue.getString(R.string.network_not_available_tips), shadowOf(warning).getMessage());
		warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Cancel closes the catalogue, which finishes asynchronously.
		TestBooks.waitFor(catalogue::isFinishing);
	}
}
