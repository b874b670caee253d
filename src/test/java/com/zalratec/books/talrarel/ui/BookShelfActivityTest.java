/*
 * Drives the shelf tab that Main hosts. Books are seeded into the database with shelve, and epub
 * writes a real file when one is needed. openShelf then builds Main, and the tests act on the grid
 * with taps, long presses, dialog items and the menu. Each grid child carries a
 * ShelfBookViewHolder tag, from which names and covers are read back. Shelf order comes from
 * book_order, so the order of the shelve calls sets the grid's order.
 */
package com.zalratec.books.talrarel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.zalratec.books.talrarel.TestBooks;
import com.zalratec.books.talrarel.client.epub.FBReader;
import com.zalratec.books.talrarel.client.ui.LibraryWithCategoryActivity;
import com.zalratec.books.talrarel.client.ui.Main;
import com.zalratec.books.talrarel.client.ui.SortBookActivity;
import com.zalratec.books.talrarel.client.viewholder.ShelfBookViewHolder;
import com.zalratec.books.talrarel.manager.DatabaseManager;
import com.zalratec.books.talrarel.model.BookInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The shelf's jobs, through its grid, its dialogs and its menu. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfActivityTest {
	private File mBooks;
	private DatabaseManager mDatabase;

	@Before
	public void setUp() {
		mBooks = TestBooks.freshApp();
		TestBooks.hostChildActivities();
		mDatabase = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
	}

	private void shelve(String name, String path, String url) {
		BookInfo book = new BookInfo();
		book.setBookName(name);
		book.setBookAuthor("Jane Austen");
		book.setBookDirPath(path);
		book.setBookCoverFullPath(new File(mBooks, name + "/pic.png").getPath());
		book.setBookDownLoadURL(url);
		book.setIs_book_on_shelf(1);
		// Each new book takes the next place: the first gets 1, the second 2.
		book.setBook_order(mDatabase.queryAllBooksOnShelf().size() + 1);
		// Chapter 3 marks reading progress that removal from the shelf must keep.
		book.setLastReadChap(3);
		mDatabase.insertBook(book);
	}

	private String epub(String name) throws Exception {
		// Returns the written file's path, used as the record's path.
		return TestBooks.epub(new File(mBooks, name + "/" + name + ".epub"), name, "Jane Austen", "It is a truth.").getPath();
	}

	private GridView openShelf() {
		// Settling lets the shelf load and lay out its grid before INSTANCE is used.
		TestBooks.settle(Robolectric.buildActivity(Main.class).setup().visible().get());
		return BookShelfActivity.INSTANCE.findViewById(R.id.gridview);
	}

	private static List<String> names(GridView shelf) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < shelf.getChildCount(); i++) {
			// Only laid-out children are read, so this is what the screen shows.
			names.add(((ShelfBookViewHolder) shelf.getChildAt(i).getTag()).bookInfo.getBookName());
		}
		return names;
	}

	private static void tap(GridView shelf, int position) {
		// The same index serves as child and adapter position, which holds while the grid is not
		// scrolled.
		shelf.performItemClick(shelf.getChildAt(position), position, shelf.getItemIdAtPosition(position));
	}

	/** A finger held on the book until the grid takes it as a long press. */
	private static void longPress(GridView shelf, int position) {
		View book = shelf.getChildAt(position);
		// The centre of the cell; a cell with left 0 and width 100 gives x 50.
		float x = book.getLeft() + book.getWidth() / 2f;
		float y = book.getTop() + book.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		shelf.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Settling between down and up lets the long-press delay run out, and the same down time
		// keeps both events one gesture.
		TestBooks.settle(BookShelfActivity.INSTANCE);
		shelf.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void tappingABookOpensItInTheReader() throws Exception {
		String emma = epub("Emma");
		shelve("Emma", emma, null);
		tap(openShelf(), 0);
		Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
		assertEquals(emma, reader.getData().getPath());
	}

	@Test
	public void removeFromShelfKeepsTheBookInTheLibrary() throws Exception {
		shelve("Emma", epub("Emma"), null);
		shelve("Persuasion", epub("Persuasion"), null);
		GridView shelf = openShelf();
		longPress(shelf, 0);
		// Item 1 of the long-press dialog takes the book off the shelf.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestBooks.settle(BookShelfActivity.INSTANCE);
		assertEquals(List.of("Persuasion"), names(shelf));
		BookInfo emma = mDatabase.queryBookByBookName("Emma");
		assertEquals(0, emma.getIs_book_on_shelf());
		assertEquals(3, emma.getLastReadChap());
	}

	@Test
	public void aBookWhoseFileIsGoneCanBeDeleted() {
		shelve("Lost", new File(mBooks, "Lost/Lost.epub").getPath(), null);
		GridView shelf = openShelf();
		tap(shelf, 0);
		AlertDialog missing = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(BookShelfActivity.INSTANCE.getString(R.string.book_not_found), shadowOf(missing).getTitle().toString());
		// Item 0 of the missing-file dialog deletes the book.
		shadowOf(missing).clickOnItem(0);
		TestBooks.settle(BookShelfActivity.INSTANCE);
		assertNull(mDatabase.queryBookByBookName("Lost"));
		// getCount is the adapter's count, so the record is gone, not just the view.
		assertEquals(0, shelf.getCount());
	}

	@Test
	public void aCoverKeepsItsShelfSizeAfterTheLibraryListHasShownIt() throws Exception {
		shelve("Emma", epub("Emma"), null);
		try (FileOutputStream png = new FileOutputStream(new File(mBooks, "Emma/pic.png"))) {
			// A real 60 by 80 cover, so both screens decode and size an image.
			Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		// Filed under All so the library list shows the same book.
		mDatabase.addBookToCategory(mDatabase.queryBookByBookName("Emma"), mDatabase.getCategoryByName("All"));
		GridView shelf = openShelf();
		View cover = ((ShelfBookViewHolder) shelf.getChildAt(0).getTag()).cover;
		// Copied because getBounds hands back the drawable's own Rect, which a later resize would
		// change in place.
		Rect onShelf = new Rect(cover.getBackground().getBounds());
		assertEquals(cover.getWidth(), onShelf.width());

		TestBooks.settle(Robolectric.buildActivity(LibraryWithCategoryActivity.class,
				new Intent().putExtra("select_category_name", "All")).setup().visible().get());
		TestBooks.settle(BookShelfActivity.INSTANCE);
		// Equal bounds show the library list's sizing did not reach the shelf's cover.
		assertEquals(onShelf, cover.getBackground().getBounds());
	}

	@Test
	public void aBookDraggedToANewPlaceKeepsIt() throws Exception {
		for (String name : new String[] { "Emma", "Persuasion", "Sanditon" }) {
			shelve(name, epub(name), null);
		}
		openShelf();
		// Menu item 3 opens the sort screen.
		shadowOf(BookShelfActivity.INSTANCE).clickMenuItem(3);
		SortBookActivity sort = TestBooks.next(SortBookActivity.class);
		ListView list = sort.getListView();
		// The drag starts on the first row's handle.
		View handle = list.getChildAt(0).findViewById(R.id.icon);
		float x = handle.getLeft() + handle.getWidth() / 2f;
		// The handle is held by its centre on the first row and dropped at the same height on the
		// third row.
		float from = list.getChildAt(0).getTop() + handle.getHeight() / 2f;
		float to = list.getChildAt(2).getTop() + handle.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
		// A single move jumps straight to the target row.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, to, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, to, 0));
		// Back asks the sort screen to save the new order.
		sort.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		sort.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// the screen stays until the order is saved
		assertFalse(sort.isFinishing());
		// It finishes once the order has been saved.
		TestBooks.waitFor(sort::isFinishing);
		assertTrue(sort.isFinishing());
		// Emma moved from first to third, and the others moved up one place.
		assertEquals(List.of("Persuasion", "Sanditon", "Emma"), names(openShelf()));
	}
}
