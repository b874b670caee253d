/*
 * Shows one list of books chosen by the starting intent's extras. queryBooks picks the
 * DatabaseManager query and sets the static mSelectCateName, which the list adapter reads, so it
 * runs before the adapter is built. onResume builds a fresh adapter each time and hooks each row's
 * shelf check box, whose changes are written back at once. A row tap opens the book's path in
 * FBReader. The search button returns a keyword through onActivityResult, and the home button goes
 * back to Main's shelf tab.
 */
package com.zalratec.books.talrarel.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.zalratec.books.talrarel.client.adapter.LibraryWithCategoryListAdapter;
import com.zalratec.books.talrarel.client.epub.FBReader;
import com.zalratec.books.talrarel.client.epub.UncaughtExceptionHandler;
import com.zalratec.books.talrarel.manager.DatabaseManager;
import com.zalratec.books.talrarel.model.BookInfo;
import com.zalratec.books.talrarel.ui.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The books of one collection ("select_category_name"), of an author (action_type
 * "show_books_by_author"), of the latest read, or of a search ("show_search_books"). A row's
 * check box puts its book on or off the shelf; a tap on the row opens the book in the reader.
 */
public class LibraryWithCategoryActivity extends Activity {
	/**
	 * Request code that onActivityResult matches to recognise the search screen's answer.
	 */
	private static final int REQUEST_SEARCH = 4;
	private static final int MENU_SORT_BY_ALPHA = 1;
	private static final int MENU_SORT_BY_TIME = 2;
	/**
	 * The name of what is shown, read by the list adapter: "Recent Read" (the latest read, as the
	 * collection list calls it) shows each book's read time in place of its author.
	 */
	public static String mSelectCateName = "";

	private ListView mListView;
	private LibraryWithCategoryListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate; the default handler is process-wide, so any thread without
		// its own handler reports uncaught exceptions to it from here on.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library);
		// The layout's done button and select-all row are hidden, as nothing on this screen
		// selects books.
		findViewById(R.id.ButtonDone).setVisibility(View.GONE);
		findViewById(R.id.LinearLayoutSelectAll).setVisibility(View.GONE);
		findViewById(R.id.LibrarySearchButton).setOnClickListener(mOnClickListener);
		findViewById(R.id.ButtonHome).setOnClickListener(mOnClickListener);
		mListView = (ListView) findViewById(R.id.LibraryListView);
		mListView.setEmptyView(findViewById(R.id.empty_view));
		mListView.setOnItemClickListener(mOnItemClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loaded on each return, so read times and shelf marks changed meanwhile show.
		mAdapter = new LibraryWithCategoryListAdapter(this, queryBooks(), true) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Rows may be recycled, so the tag and listener are set again for every position;
				// the tag is then always the book of the row shown.
				View checkBox = view.findViewById(R.id.onShelfCheckBox01);
				checkBox.setTag(getItem(position));
				checkBox.setOnClickListener(mOnShelfClickListener);
				return view;
			}
		};
		mListView.setAdapter(mAdapter);
	}

	private ArrayList<BookInfo> queryBooks() {
		Bundle extras = getIntent().getExtras();
		DatabaseManager databaseManager = DatabaseManager.getInstance(this);
		// Requires extras on the intent: getExtras gives null otherwise, and this line throws.
		String actionType = extras.getString("action_type");
		// An author or search request takes precedence over a collection name; the author name or
		// keyword also becomes mSelectCateName for the adapter.
		if ("show_books_by_author".equals(actionType)) {
			mSelectCateName = extras.getString(LibraryAuthorActivity.SELECT_AUTHOR_NAME);
			return databaseManager.queryBooksByAuthor(mSelectCateName);
		} else if ("show_search_books".equals(actionType)) {
			mSelectCateName = extras.getString("search_string");
			return databaseManager.queryBookByKeyWord(mSelectCateName);
		}
		mSelectCateName = extras.getString("select_category_name");
		// The "Latest Read" collection is renamed "Recent Read", which the adapter takes as its
		// cue to show read times, and its books are ordered by latest read time; a missing
		// select_category_name makes this line throw.
		if (mSelectCateName.equals("Latest Read")) {
			mSelectCateName = "Recent Read";
			return databaseManager.queryBooksOrderByLatestTime();
		}
		return databaseManager.queryBooksByCategoryName(mSelectCateName);
	}

	private final View.OnClickListener mOnShelfClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BookInfo book = (BookInfo) v.getTag();
			// The box has already toggled when onClick runs, so its new state is stored: checked
			// gives 1, unchecked 0. The BookInfo held by the adapter is changed as well.
			book.setIs_book_on_shelf(((CheckBox) v).isChecked() ? 1 : 0);
			DatabaseManager.getInstance(LibraryWithCategoryActivity.this).updateBook(book);
		}
	};

	private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// mAdapter is the one built in the latest onResume, so the position matches the rows
			// shown.
			String path = ((BookInfo) mAdapter.getItem(position)).getBookDirPath();
			// A null path, or a file removed since the library was scanned, shows a toast instead
			// of opening the reader.
			if (path == null || !new File(path).exists()) {
				Toast.makeText(LibraryWithCategoryActivity.this, R.string.book_not_found, Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(LibraryWithCategoryActivity.this, FBReader.class);
			// CLEAR_TOP brings back a reader already in the task, closing the screens above it,
			// instead of stacking a second one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setAction(Intent.ACTION_VIEW);
			// The plain path becomes the URI as it stands; "/sdcard/books/a.epub" gives a URI with
			// no scheme.
			intent.setData(Uri.parse(path));
			startActivity(intent);
		}
	};

	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.LibrarySearchButton) {
				startActivityForResult(new Intent(LibraryWithCategoryActivity.this, ActivitySearchForBook.class), REQUEST_SEARCH);
			} else {
				Intent intent = new Intent(LibraryWithCategoryActivity.this, Main.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(Main.TAB_TO_SHOW, Main.PAGE_SHELF);
				startActivity(intent);
				finish();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled search, or a result for another request, is ignored.
		if (requestCode == REQUEST_SEARCH && resultCode == RESULT_OK) {
			ShowSearchResult.showSearchResult(this, data.getStringExtra(ActivitySearchForBook.KEY_NAME));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_SORT_BY_ALPHA, 0, R.string.menu_item_sort_alphabetically).setIcon(android.R.drawable.ic_menu_sort_alphabetically);
		menu.add(0, MENU_SORT_BY_TIME, 1, R.string.menu_item_sort_by_time).setIcon(android.R.drawable.ic_menu_recent_history);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The adapter's true keeps the order of the query, false sorts by name.
		mAdapter.sortAlphabetically(item.getItemId() == MENU_SORT_BY_TIME);
		// Redraws the rows in the order the adapter now holds.
		mAdapter.notifyDataSetChanged();
		return true;
	}
}
