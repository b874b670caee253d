/*
 * Covers the library tab from its collection list in Main through the screens that list starts.
 * setUp gives each test a fresh app and keeps the application context and the DatabaseManager
 * singleton. Tests seed books with TestBooks.library and collections through the database, then
 * reach screens the way a person would. library builds Main on its library tab, open taps a
 * collection and follows the screen it starts, and longPress opens a collection's menu.
 * TestBooks.next then takes the activity the previous step started. Results are checked both on
 * screen and in the same database.
 */
package com.zalratec.books.talrarel.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratec.books.talrarel.TestBooks;
import com.zalratec.books.talrarel.Utilities.tool.SDcardIO;
import com.zalratec.books.talrarel.client.adapter.LibraryWithCategoryListAdapter;
import com.zalratec.books.talrarel.client.adapter.SmallImageAdapterBase;
import com.zalratec.books.talrarel.client.epub.FBReader;
import com.zalratec.books.talrarel.manager.DatabaseManager;
import com.zalratec.books.talrarel.model.BookInfo;
import com.zalratec.books.talrarel.model.LibCategoryInfo;
import com.zalratec.books.talrarel.ui.R;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The library tab's jobs, from its collection list in Main through the screens' own buttons and lists. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	private Context mApp;
	private DatabaseManager mDatabase;

	@Before
	public void setUp() {
		TestBooks.freshApp();
		// Called before any test builds Main, since every test goes through Main's tabs or the
		// screens they start.
		TestBooks.hostChildActivities();
		mApp = RuntimeEnvironment.getApplication();
		// This is the database the screens read and write, so rows seeded here show up in them and
		// their changes can be asserted here.
		mDatabase = DatabaseManager.getInstance(mApp);
	}

	@Test
	public void aNewCollectionNeedsANewNameAndIsOfferedBooksAtOnce() {
		LibCategoryActivity library = library();
		EditText name = library.findViewById(R.id.LibCategoryAddName);

		// With the name box empty, add is refused with the empty-name toast.
		library.findViewById(R.id.LibCategory_addButton).performClick();
		assertEquals(mApp.getString(R.string.toast_msg_collection_create_empty_name), ShadowToast.getTextOfLatestToast());
		name.setText("My Favorites");
		library.findViewById(R.id.LibCategory_addButton).performClick();
		// A built-in collection's name counts as taken, so it gets the wrong-name toast and no
		// screen starts.
		assertEquals(mApp.getString(R.string.toast_msg_collection_create_wrong_name), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(library).getNextStartedActivity());

		// The surrounding spaces are trimmed: the new row reads the bare name.
		name.setText(" Classics ");
		library.findViewById(R.id.LibCategory_addButton).performClick();
		assertTrue(TestBooks.row(library.findViewById(R.id.LibCategoryListView), "Classics") >= 0);
		// A successful create asks whether to add books now. OK starts the add screen with the new
		// collection's name in select_category_name.
		OkCancelDialogActivity ask = TestBooks.next(OkCancelDialogActivity.class);
		assertEquals(mApp.getString(R.string.add_books_now), ((TextView) ask.findViewById(R.id.TextView01)).getText().toString());
		ask.findViewById(R.id.Ok_Button).performClick();
		assertEquals("Classics", TestBooks.next(LibraryAddCategoryActivity.class).getIntent().getStringExtra("select_category_name"));
	}

	@Test
	public void theCollectionMenuRenamesAndDeletes() {
		mDatabase.insertLibCategory(category("Classics"));
		LibCategoryActivity library = library();

		LibCategoryMenuActivity menu = longPress(library, "Classics");
		menu.findViewById(R.id.Rename_Button).performClick();
		TestBooks.next(LibCategoryRenameDialogActivity.class);
		// The rename button has already started the rename screen, so the collection is
		// long-pressed again for the delete.
		menu = longPress(library, "Classics");
		menu.findViewById(R.id.Delete_Button).performClick();
		// Delete asks first: the collection still exists until the dialog's positive button is
		// pressed.
		assertTrue(mDatabase.isCategoryexist("Classics"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBooks.waitFor(menu::isFinishing);
		assertFalse(mDatabase.isCategoryexist("Classics"));
	}

	@Test
	public void theBuiltInCollectionsCanNotBeRenamedOrDeleted() {
		// For each built-in collection, rename and delete are disabled, and edit is enabled only
		// for the favorites.
		for (String builtIn : new String[] { "All", "Latest Read", "Author", "My Favorites" }) {
			LibCategoryMenuActivity menu = Robolectric.buildActivity(LibCategoryMenuActivity.class,
					new Intent().putExtra("select_category_name", builtIn)).setup().get();
			assertFalse(menu.findViewById(R.id.Rename_Button).isEnabled());
			assertFalse(menu.findViewById(R.id.Delete_Button).isEnabled());
			// books can still be added to the favorites
			assertEquals(builtIn.equals("My Favorites"), menu.findViewById(R.id.Edit_Button).isEnabled());
		}
	}

	@Test
	public void aCollectionIsRenamedButNotToABlankOrTakenName() {
		mDatabase.insertLibCategory(category("Classics"));
		LibCategoryRenameDialogActivity screen = Robolectric.buildActivity(LibCategoryRenameDialogActivity.class,
				new Intent().putExtra("select_category_name", "Classics")).setup().get();
		EditText name = screen.findViewById(R.id.EditText01);

		// A name of spaces only counts as empty.
		name.setText("  ");
		screen.findViewById(R.id.Button_ok).performClick();
		assertEquals(mApp.getString(R.string.toast_msg_collection_rename_empty_name), ShadowToast.getTextOfLatestToast());
		// An existing name fails with a toast and leaves the screen open for another try.
		name.setText("My Favorites");
		screen.findViewById(R.id.Button_ok).performClick();
		assertEquals(mApp.getString(R.string.toast_msg_collection_rename_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		// On success the name is trimmed, the old name no longer exists and the screen finishes.
		name.setText(" Novels ");
		screen.findViewById(R.id.Button_ok).performClick();
		assertTrue(screen.isFinishing());
		assertTrue(mDatabase.isCategoryexist("Novels"));
		assertFalse(mDatabase.isCategoryexist("Classics"));
	}

	@Test
	public void aCollectionsBooksAreTickedSortedAndSaved() throws Exception {
		// The arguments come in name and author pairs, giving three books.
		TestBooks.library("Persuasion", "Jane Austen", "Emma", "Jane Austen", "Dracula", "Bram Stoker");
		mDatabase.insertLibCategory(category("Classics"));
		// Emma starts out in the collection, so its row is already ticked when the edit screen
		// opens.
		mDatabase.addBookToCategory(mDatabase.queryBookByBookName("Emma"), mDatabase.getCategoryByName("Classics"));
		LibCategoryActivity library = library();
		LibCategoryMenuActivity menu = longPress(library, "Classics");
		menu.findViewById(R.id.Edit_Button).performClick();
		LibraryAddCategoryActivity edit = TestBooks.next(LibraryAddCategoryActivity.class);
		ListView books = edit.findViewById(R.id.LibraryListView);

		TestBooks.waitFor(() -> TestBooks.row(books, "Emma") >= 0);
		assertTrue(((CheckBox) books.getAdapter().getView(TestBooks.row(books, "Emma"), null, books).findViewById(R.id.onShelfCheckBox01)).isChecked());
		// Sorted a to z, the three books run Dracula, Emma, Persuasion, so Dracula is at 0 and
		// Persuasion at 2.
		shadowOf(edit).clickMenuItem(2); // a-z
		assertEquals(0, TestBooks.row(books, "Dracula"));
		assertEquals(2, TestBooks.row(books, "Persuasion"));
		// Each tap flips a tick: Emma goes off and Dracula on, so the saved collection holds only
		// Dracula.
		TestBooks.tap(books, "Emma");
		TestBooks.tap(books, "Dracula");
		// sorting by time reloads the list, which keeps the ticks not yet saved
		Object sorted = books.getAdapter();
		shadowOf(edit).clickMenuItem(1);
		// Sorting by time installs a new adapter, so waiting until the adapter object changes
		// shows the reload is done.
		TestBooks.waitFor(() -> books.getAdapter() != sorted);
		assertTrue(((CheckBox) books.getAdapter().getView(TestBooks.row(books, "Dracula"), null, books).findViewById(R.id.onShelfCheckBox01)).isChecked());
		edit.findViewById(R.id.ButtonDone).performClick();
		TestBooks.waitFor(edit::isFinishing);
		assertEquals("[Dracula]", mDatabase.queryBookNameListByCategoryName("Classics").toString());

		// leaving with changes asks to save them
		LibraryAddCategoryActivity again = Robolectric.buildActivity(LibraryAddCategoryActivity.class, edit.getIntent()).setup().get();
		TestBooks.waitFor(() -> TestBooks.row(again.findViewById(R.id.LibraryListView), "Emma") >= 0);
		again.findViewById(R.id.CheckBoxSelectAll).performClick();
		// Select all ticks all three books. Back with unsaved changes brings up a dialog whose
		// positive button saves, so the collection ends with three books.
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBooks.waitFor(again::isFinishing);
		assertEquals(3, mDatabase.queryBookNameListByCategoryName("Classics").size());
	}

	@Test
	public void selectAllWhileASearchIsStillRunningWaitsForItsBooks() throws Exception {
		TestBooks.library("Emma", "Jane Austen");
		mDatabase.insertLibCategory(category("Classics"));
		Intent search = new Intent(mApp, LibraryAddCategoryActivity.class).putExtra("action_type", "show_search_books")
				.putExtra("search_string", "Emma").putExtra("select_category_name", "Classics");
		// Only create() runs, so the search may still be loading when select all is clicked. The
		// test passes only if the found book still turns up afterwards.
		LibraryAddCategoryActivity found = Robolectric.buildActivity(LibraryAddCategoryActivity.class, search).create().get();
		found.findViewById(R.id.CheckBoxSelectAll).performClick();
		TestBooks.waitFor(() -> TestBooks.row(found.findViewById(R.id.LibraryListView), "Emma") >= 0);
	}

	@Test
	public void aCollectionShowsItsBooksPutsThemOnTheShelfAndOpensThem() throws Exception {
		TestBooks.library("Emma", "Jane Austen", "Dracula", "Bram Stoker");
		mDatabase.insertLibCategory(category("Classics"));
		mDatabase.addBookToCategory(mDatabase.queryBookByBookName("Emma"), mDatabase.getCategoryByName("Classics"));
		LibraryWithCategoryActivity screen = open("Classics", LibraryWithCategoryActivity.class);
		ListView books = screen.findViewById(R.id.LibraryListView);
		assertEquals(1, books.getAdapter().getCount());

		// Each click of the shelf box writes is_book_on_shelf for that book, so two clicks take it
		// from 0 to 1 and back to 0.
		CheckBox onShelf = books.getAdapter().getView(0, null, books).findViewById(R.id.onShelfCheckBox01);
		onShelf.performClick();
		assertEquals(1, mDatabase.queryBookByBookName("Emma").getIs_book_on_shelf());
		onShelf.performClick();
		assertEquals(0, mDatabase.queryBookByBookName("Emma").getIs_book_on_shelf());

		// Tapping a book starts FBReader with the book's directory path as the intent's data.
		TestBooks.tap(books, "Emma");
		Intent reader = shadowOf(screen).getNextStartedActivity();
		assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
		assertEquals(mDatabase.queryBookByBookName("Emma").getBookDirPath(), reader.getData().getPath());
	}

	@Test
	public void aCollectionsListTakesNewBooksInTheChosenOrder() throws Exception {
		TestBooks.library("Persuasion", "Jane Austen", "Emma", "Jane Austen", "Dracula", "Bram Stoker");
		LibraryWithCategoryActivity all = open("All", LibraryWithCategoryActivity.class);
		LibraryWithCategoryListAdapter adapter = (LibraryWithCategoryListAdapter) ((ListView) all.findViewById(R.id.LibraryListView)).getAdapter();
		ArrayList<BookInfo> books = new ArrayList<BookInfo>();
		books.add(mDatabase.queryBookByBookName("Persuasion"));
		books.add(mDatabase.queryBookByBookName("Emma"));
		// setData replaces the adapter's rows with the two books given, out of the three in the
		// library.
		adapter.setData(books);
		assertEquals(2, adapter.getCount());
		// Sorting re-orders those same rows, so Emma comes first. Calling setData again still
		// gives two rows, so neither the sort nor a reload adds or doubles books.
		shadowOf(all).clickMenuItem(1); // a-z
		assertEquals("Emma", ((BookInfo) adapter.getItem(0)).getBookName());
		adapter.setData(books);
		assertEquals(2, adapter.getCount());
	}

	@Test
	public void aCollectionsCoverLoaderEndsWhenTheScreenComesBackWithANewList() throws Exception {
		TestBooks.library("Emma", "Jane Austen");
		ActivityController<LibraryWithCategoryActivity> screen = Robolectric.buildActivity(LibraryWithCategoryActivity.class,
				new Intent().putExtra("select_category_name", "All")).setup().visible();
		TestBooks.settle(screen.get());
		// Idling one more second lets the loader thread start. Reflection then reads the adapter's
		// private thread field, since nothing else exposes it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // it starts a second after the first draw
		Field loader = SmallImageAdapterBase.class.getDeclaredField("mLoadImageThread");
		loader.setAccessible(true);
		Thread first = (Thread) loader.get(((ListView) screen.get().findViewById(R.id.LibraryListView)).getAdapter());
		assertTrue(first.isAlive());
		// Coming back through restart gives the screen a new list, and the thread the old adapter
		// started must end instead of running on.
		screen.pause().stop().restart().start().resume();
		TestBooks.waitFor(() -> !first.isAlive());
	}

	@Test
	public void theLatestReadShowsTheBooksReadWithTheirTimes() throws Exception {
		TestBooks.library("Emma", "Jane Austen", "Dracula", "Bram Stoker");
		BookInfo emma = mDatabase.queryBookByBookName("Emma");
		// Only Emma gets a last read time, so it is the only book listed, and its row shows that
		// time.
		emma.setLast_read_time("2024-05-01 10:00");
		mDatabase.updateBook(emma);

		ListView books = open("Recent Read", LibraryWithCategoryActivity.class).findViewById(R.id.LibraryListView);
		assertEquals(1, books.getAdapter().getCount());
		assertEquals(0, TestBooks.row(books, "2024-05-01 10:00"));
	}

	@Test
	public void anAuthorOpensTheirBooks() throws Exception {
		TestBooks.library("Emma", "Jane Austen", "Persuasion", "Jane Austen", "Dracula", "Bram Stoker");
		LibraryAuthorActivity authors = open("Author", LibraryAuthorActivity.class);
		ListView list = authors.findViewById(R.id.LibAuthorListView);
		// Three books by two authors give two rows, one for each author.
		assertEquals(2, list.getAdapter().getCount());

		TestBooks.tap(list, "Jane Austen");
		// Tapping an author opens the list screen holding just that author's books.
		ListView books = TestBooks.next(LibraryWithCategoryActivity.class).findViewById(R.id.LibraryListView);
		assertEquals(2, books.getAdapter().getCount());
		assertTrue(TestBooks.row(books, "Persuasion") >= 0);
	}

	@Test
	public void aSearchShowsTheBooksWhoseNameOrAuthorMatches() throws Exception {
		TestBooks.library("Emma", "Jane Austen", "Dracula", "Bram Stoker", "Persuasion", "Jane Austen");
		LibraryWithCategoryActivity all = open("All", LibraryWithCategoryActivity.class);
		all.findViewById(R.id.LibrarySearchButton).performClick();
		// The request is peeked and kept, so the search's result can be handed back with
		// receiveResult as the framework would after the search screen finishes.
		Intent asked = shadowOf(all).peekNextStartedActivity();
		ActivitySearchForBook search = TestBooks.next(ActivitySearchForBook.class);
		search.findViewById(R.id.ButtonSearchForBookOk).performClick();
		// An empty search is refused with a toast and the search screen stays open.
		assertEquals(mApp.getString(R.string.input_should_not_be_null), ShadowToast.getTextOfLatestToast());
		assertFalse(search.isFinishing());

		((EditText) search.findViewById(R.id.EditTextSearchForBook)).setText("aus");
		search.findViewById(R.id.ButtonSearchForBookOk).performClick();
		shadowOf(all).receiveResult(asked, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		ListView found = TestBooks.next(LibraryWithCategoryActivity.class).findViewById(R.id.LibraryListView);
		assertEquals(2, found.getAdapter().getCount());
		assertTrue(TestBooks.row(found, "Dracula") < 0);
	}

	@Test
	public void importPutsTheTickedBookOnTheShelfWithTheAuthorOfItsFile() throws Exception {
		// Writes an epub with this title, author and text into the storage root's Download folder.
		TestBooks.epub(new File(SDcardIO.getRootStoragePath(), "Download/Emma.epub"), "Emma", "Jane Austen", "It was a fine day.");
		LibCategoryActivity library = library();
		shadowOf(library).clickMenuItem(1); // Import
		ActivityImport screen = TestBooks.next(ActivityImport.class);
		ListView files = screen.findViewById(R.id.ImportListView);

		// The import list is walked folder by folder: first open Download, then tick the file.
		TestBooks.tap(files, "Download");
		TestBooks.tap(files, "Emma.epub");
		screen.findViewById(R.id.SaveButton).performClick();
		TestBooks.waitFor(screen::isFinishing);

		BookInfo emma = mDatabase.queryBookByBookName("Emma");
		// The author is read from the file itself, and an imported book is put on the shelf.
		assertEquals("Jane Austen", emma.getBookAuthor());
		assertEquals(1, emma.getIs_book_on_shelf());
	}

	/** The library tab's first screen, as Main shows it. */
	private static LibCategoryActivity library() {
		Main main = Robolectric.buildActivity(Main.class, new Intent().putExtra(Main.TAB_TO_SHOW, Main.PAGE_LIBRARY)).setup().visible().get();
		TestBooks.settle(main);
		return (LibCategoryActivity) main.getLocalActivityManager().getActivity("tab1");
	}

	/** Taps this row of the collection list and opens the screen it starts. */
	private static <T extends Activity> T open(String collection, Class<T> screen) {
		// A new Main is built on every call, so open always starts from the collection list.
		LibCategoryActivity library = library();
		TestBooks.tap(library.findViewById(R.id.LibCategoryListView), collection);
		return TestBooks.next(screen);
	}

	private static LibCategoryMenuActivity longPress(LibCategoryActivity library, String collection) {
		ListView list = library.findViewById(R.id.LibCategoryListView);
		int row = TestBooks.row(list, collection);
		// The listener is called directly with the row's view, and the row's position is also
		// passed as its id.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
		return TestBooks.next(LibCategoryMenuActivity.class);
	}


	private static LibCategoryInfo category(String name) {
		LibCategoryInfo category = new LibCategoryInfo();
		category.setName(name);
		return category;
	}
}
