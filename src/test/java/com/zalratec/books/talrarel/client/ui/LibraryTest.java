package com.zalratec.books.talrarel.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zalratec.books.talrarel.TestBooks;
import com.zalratec.books.talrarel.Utilities.tool.SDcardIO;
import com.zalratec.books.talrarel.manager.DatabaseManager;
import com.zalratec.books.talrarel.model.BookInfo;
import com.zalratec.books.talrarel.model.LibCategoryInfo;
import com.zalratec.books.talrarel.ui.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The library tab's jobs, through its screens' own buttons and lists. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	private Context mApp;
	private DatabaseManager mDatabase;

	@Before
	public void setUp() {
		TestBooks.freshApp();
		mApp = RuntimeEnvironment.getApplication();
		mDatabase = DatabaseManager.getInstance(mApp);
	}

	@Test
	public void importPutsTheTickedBookOnTheShelfWithTheAuthorOfItsFile() throws Exception {
		TestBooks.epub(new File(SDcardIO.getRootStoragePath(), "Download/Emma.epub"), "Emma", "Jane Austen", "It was a fine day.");
		ActivityImport screen = Robolectric.buildActivity(ActivityImport.class).setup().get();
		ListView files = screen.findViewById(R.id.ImportListView);

		TestBooks.tap(files, "Download");
		TestBooks.tap(files, "Emma.epub");
		screen.findViewById(R.id.SaveButton).performClick();
		TestBooks.waitFor(screen::isFinishing);

		BookInfo emma = mDatabase.queryBookByBookName("Emma");
		assertEquals("Jane Austen", emma.getBookAuthor());
		assertEquals(1, emma.getIs_book_on_shelf());
	}

	@Test
	public void aCollectionIsRenamedButNotToABlankOrTakenName() {
		mDatabase.insertLibCategory(category("Classics"));
		LibCategoryRenameDialogActivity screen = Robolectric.buildActivity(LibCategoryRenameDialogActivity.class,
				new Intent().putExtra("select_category_name", "Classics")).setup().get();
		EditText name = screen.findViewById(R.id.EditText01);

		name.setText("  ");
		screen.findViewById(R.id.Button_ok).performClick();
		assertEquals(mApp.getString(R.string.toast_msg_collection_rename_empty_name), ShadowToast.getTextOfLatestToast());
		name.setText("My Favorites");
		screen.findViewById(R.id.Button_ok).performClick();
		assertEquals(mApp.getString(R.string.toast_msg_collection_rename_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		name.setText(" Novels ");
		screen.findViewById(R.id.Button_ok).performClick();
		assertTrue(screen.isFinishing());
		assertTrue(mDatabase.isCategoryexist("Novels"));
		assertFalse(mDatabase.isCategoryexist("Classics"));
	}

	@Test
	public void anEmptySearchIsRefused() {
		ActivitySearchForBook search = Robolectric.buildActivity(ActivitySearchForBook.class).setup().get();
		((EditText) search.findViewById(R.id.EditTextSearchForBook)).setText(" ");
		search.findViewById(R.id.ButtonSearchForBookOk).performClick();
		assertEquals(mApp.getString(R.string.input_should_not_be_null), ShadowToast.getTextOfLatestToast());
		assertFalse(search.isFinishing());
	}

	private static LibCategoryInfo category(String name) {
		LibCategoryInfo category = new LibCategoryInfo();
		category.setName(name);
		return category;
	}
}
