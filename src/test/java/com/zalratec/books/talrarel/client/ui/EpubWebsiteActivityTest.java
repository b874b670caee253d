/*
 * Exercises Main's online tab: the site chooser, the site list with its context menu and add or
 * edit dialogs, and the gallery of today's recommendations. onlineTab builds Main on that tab and
 * takes the hosted EpubWebsiteActivity from the local activity manager. sites confirms the chooser
 * and waits for the list to fill. siteMenu and fill drive the context menu and the site dialog.
 * Every test starts from TestBooks.onlineApp, and the first test relies on the chooser's
 * confirmation lasting within a test when it builds the tab a second time.
 */
package com.zalratec.books.talrarel.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratec.books.talrarel.TestBooks;
import com.zalratec.books.talrarel.client.adapter.TodayImageAdapter;
import com.zalratec.books.talrarel.client.netcategory.NetCategoryActivityTest;
import com.zalratec.books.talrarel.manager.DatabaseManager;
import com.zalratec.books.talrarel.model.NetBookInfo;
import com.zalratec.books.talrarel.model.NetDataInfo;
import com.zalratec.books.talrarel.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Main's online tab: the site chooser, the site list and today's recommendations. */
@RunWith(RobolectricTestRunner.class)
public class EpubWebsiteActivityTest {

	@Before
	public void setUp() {
		// Each test starts from the same online app state, so site counts and list positions below
		// are measured against it.
		TestBooks.onlineApp();
	}

	/** Main opened on its online tab, as a person swipes to it. */
	public static EpubWebsiteActivity onlineTab() {
		// visible() attaches the window so the tab's views can be laid out and clicked. settle
		// lets pending work finish before the child activity is looked up under its tab tag.
		Main main = Robolectric.buildActivity(Main.class, new Intent().putExtra(Main.TAB_TO_SHOW, Main.PAGE_ONLINE)).setup().visible().get();
		TestBooks.settle(main);
		return (EpubWebsiteActivity) main.getLocalActivityManager().getActivity("tab3");
	}

	/** The site list once the chooser is confirmed as it stands. */
	public static ListView sites(EpubWebsiteActivity online) {
		online.findViewById(R.id.EpubwebsiteConfirm).performClick();
		ListView sites = online.findViewById(R.id.EpubWebsitListView);
		// The list is filled after the click rather than during it, so the helper polls for a
		// non-empty adapter instead of reading it at once.
		TestBooks.waitFor(() -> sites.getAdapter() != null && sites.getAdapter().getCount() > 0);
		return sites;
	}

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Long-presses the site's row and picks the context menu's item; false if it is disabled. */
	private static boolean siteMenu(ListView sites, String site, int item) {
		// TestBooks.row gives the adapter position. Selecting it and settling brings the row on
		// screen before its view is asked for.
		int row = TestBooks.row(sites, site);
		sites.setSelection(row);
		TestBooks.settle((android.app.Activity) sites.getContext());
		// getChildAt counts from the first visible row, so adapter row 10 with row 4 first on
		// screen is child 6.
		sites.showContextMenuForChild(sites.getChildAt(row - sites.getFirstVisiblePosition()));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// A disabled entry is reported as false and not clicked, so a test can assert that an
		// action is unavailable for a site.
		if (!((MenuItem) menu.getListView().getAdapter().getItem(item)).isEnabled()) {
			return false;
		}
		shadowOf(menu).clickOnItem(item);
		return true;
	}

	private static void fill(AlertDialog dialog, String name, String address) {
		((EditText) dialog.findViewById(R.id.WebsiteNameEditText)).setText(name);
		((EditText) dialog.findViewById(R.id.WebsiteUriEditText)).setText(address);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the positive button's handler and whatever it posts before the caller checks
		// the list or the database.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theChosenSitesAreListedAndOpenTheirCatalogues() {
		EpubWebsiteActivity online = onlineTab();
		// The online part stays gone until the chooser has been confirmed.
		assertEquals(View.GONE, online.findViewById(R.id.EpubWebsiteOnline).getVisibility());
		// Unticking one site in the chooser drops it: the confirmed list then has five rows and
		// that name has no row.
		online.findViewById(R.id.blazerCheckbox).performClick();
		ListView sites = sites(online);
		assertEquals(5, sites.getAdapter().getCount());
		assertEquals(-1, TestBooks.row(sites, "Blazer"));

		// the next start goes straight to the list
		online = onlineTab();
		// The chooser's panel stays gone on the second build, which shows the confirmation was
		// kept.
		assertEquals(View.GONE, online.findViewById(R.id.EpubwebsiteSetting).getVisibility());
		TestBooks.tap((ListView) online.findViewById(R.id.EpubWebsitListView), "Avayewn");
		Intent catalogue = shadowOf(online.getApplication()).getNextStartedActivity();
		assertEquals(NetCategoryActivityTest.class.getName(), catalogue.getComponent().getClassName());
		// The chosen site's catalogue address travels to the next screen as the SELECT_WEBSITE
		// extra.
		assertEquals("http://www.avayewn.com/precatalog/catalog.atom", catalogue.getStringExtra(EpubWebsiteActivity.SELECT_WEBSITE));
	}

	@Test
	public void aCustomCatalogueIsAddedEditedAndDeleted() {
		EpubWebsiteActivity online = onlineTab();
		ListView sites = sites(online);
		// Options menu item 0 opens the add-site dialog that fill completes.
		shadowOf(online).clickMenuItem(0);
		// an address without its scheme gets http://
		fill(ShadowAlertDialog.getLatestAlertDialog(), "My books", "www.feedbooks.com/original/catalog.atom");
		TestBooks.waitFor(() -> TestBooks.row(sites, "My books") >= 0);
		// With six sites listed at the start, the first added site is at position 6 of
		// queryAllWebsites and the second at 7.
		assertEquals("http://www.feedbooks.com/original/catalog.atom", DatabaseManager.getInstance(online).queryAllWebsites().get(6).getUri());
		// a secure address is kept as it is
		shadowOf(online).clickMenuItem(0);
		fill(ShadowAlertDialog.getLatestAlertDialog(), "Others", "https://www.feedbooks.com/publicdomain/catalog.atom");
		TestBooks.waitFor(() -> TestBooks.row(sites, "Others") >= 0);
		assertEquals("https://www.feedbooks.com/publicdomain/catalog.atom", DatabaseManager.getInstance(online).queryAllWebsites().get(7).getUri());
		// Context menu item 1 is edit, and it is disabled on a built-in site, so siteMenu reports
		// false.
		assertFalse(siteMenu(sites, "Avayewn", 1));

		// an edit left with Back, then another site's edit shows that other site
		assertTrue(siteMenu(sites, "My books", 1));
		// Backing out of one edit must not leave its values behind: the next site's dialog shows
		// that site's own name.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		assertTrue(siteMenu(sites, "Others", 1));
		assertEquals("Others", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.WebsiteNameEditText)).getText().toString());
		fill(ShadowAlertDialog.getLatestAlertDialog(), "Others", "http:://www.feedbooks.com");
		// A doubled colon after the scheme is refused, and the latest dialog's title becomes the
		// fault text.
		assertEquals(online.getString(R.string.fault_website_string), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		siteMenu(sites, "My books", 1);
		fill(ShadowAlertDialog.getLatestAlertDialog(), "Originals", "https://www.feedbooks.com/original/catalog.atom");
		TestBooks.waitFor(() -> TestBooks.row(sites, "Originals") >= 0);
		// Editing rewrites the address at the same position 6 instead of adding a row.
		assertEquals("https://www.feedbooks.com/original/catalog.atom", DatabaseManager.getInstance(online).queryAllWebsites().get(6).getUri());

		// Context menu item 0 deletes: with two sites added and one removed, the count drops from
		// eight to seven.
		siteMenu(sites, "Originals", 0);
		TestBooks.waitFor(() -> TestBooks.row(sites, "Originals") < 0);
		assertEquals(7, sites.getAdapter().getCount());
	}

	@Test
	public void aRecommendedCoverShowsThoughItsLinkHasSpacesAround() {
		NetBookInfo book = new NetBookInfo();
		// The link has a leading space and a trailing newline, so the downloaded cover only
		// replaces the default if the adapter copes with them.
		book.getLinks().put("image/jpeg", " http://www.blazerbook.com/covers/tinclock05.jpg\n");
		NetDataInfo today = new NetDataInfo();
		today.data.add(book);
		TodayImageAdapter covers = new TodayImageAdapter(RuntimeEnvironment.getApplication(), today, 480);
		// the default cover until the one downloaded shows
		TestBooks.waitFor(() -> !shadowOf(((BitmapDrawable) ((ImageView) covers.getView(0, null, null)).getDrawable()).getBitmap())
				.getDescription().contains("default_book_cover"));
	}

	@Test
	public void todaysRecommendationsShowTheSelectedBookAndATapOffersTheProVersion() {
		EpubWebsiteActivity online = onlineTab();
		sites(online);
		Gallery gallery = online.findViewById(R.id.TodayGallery);
		// The gallery's adapter is set only after the site list loads, so the test waits for it.
		TestBooks.waitFor(() -> gallery.getAdapter() != null);
		// Selecting position 1 fills the name, author and profile fields under the gallery, and
		// settle lets that update run before they are read.
		gallery.setSelection(1);
		TestBooks.settle(online);
		assertEquals("Songs of the Quiet Field", text(online.getWindow().getDecorView(), R.id.BookNameTextView));
		assertEquals("Author:Mara Quill", text(online.getWindow().getDecorView(), R.id.BookAuthorTextView));
		assertEquals("Profile:Short poems about one field across one year.", text(online.getWindow().getDecorView(), R.id.BookProfileTextView));

		// Tapping the selected cover does not open the book; it shows a dialog whose message
		// offers the pro version.
		gallery.performItemClick(gallery.getSelectedView(), 1, 1);
		AlertDialog pro = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(online.getString(R.string.down_pro_tip), shadowOf(pro).getMessage());
	}
}
