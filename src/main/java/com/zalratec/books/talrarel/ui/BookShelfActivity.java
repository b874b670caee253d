/*
 * Shows the books marked as on the shelf in a shelf grid backed by a cursor adapter, and loads
 * real covers only once scrolling settles. Scroll and touch listeners record fling and finger
 * state and post a message to a main-thread Handler, which swaps visible placeholder covers for
 * cached ones with a cross-fade. Tapping a book opens its epub in the reader, or offers download
 * or delete when the file is missing. Long press offers read or remove-from-shelf. mCurrentBook is
 * set before each book dialog and read by its click listeners. onCreate also starts a check
 * service and may prompt for the pro package.
 */
package com.zalratec.books.talrarel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.zalratec.books.talrarel.Utilities.tool.ImageUtilities;
import com.zalratec.books.talrarel.client.adapter.CrossFadeDrawable;
import com.zalratec.books.talrarel.client.adapter.FastBitmapDrawable;
import com.zalratec.books.talrarel.client.adapter.MyCursorAdapter;
import com.zalratec.books.talrarel.client.epub.FBReader;
import com.zalratec.books.talrarel.client.ui.ActivityAbout;
import com.zalratec.books.talrarel.client.ui.HelpActivity;
import com.zalratec.books.talrarel.client.ui.Main;
import com.zalratec.books.talrarel.client.ui.SortBookActivity;
import com.zalratec.books.talrarel.client.viewholder.ShelfBookViewHolder;
import com.zalratec.books.talrarel.database.DatabaseProvider;
import com.zalratec.books.talrarel.manager.DatabaseManager;
import com.zalratec.books.talrarel.model.BookInfo;
import com.zalratec.books.talrarel.model.LibCategoryInfo;
import com.zalratec.books.talrarel.model.NetBookInfo;
import com.zalratec.books.talrarel.service.CheckSdcardToDabaseService;
import com.zalratec.books.talrarel.service.NetBookDownLoadService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.geometerplus.zlibrary.ui.android.view.ShelvesView;

public class BookShelfActivity extends Activity implements View.OnClickListener   {
	private ShelvesView mGridView;
	/**
	 * True when the last touch on the grid was UP or CANCEL; decides whether covers load at once
	 * (0 ms) or after DELAY_SHOW_BOOK_COVERS when a fling ends.
	 */
	private boolean mFingerUp = true;
	/**
	 * The scroll state last reported to ShelfScrollManager, starting idle; it is compared with the
	 * new state before being overwritten.
	 */
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	/**
	 * Set when a cover-update message is queued and cleared when updateBookCovers runs or a new
	 * fling cancels it; exposed through isPendingCoversUpdate.
	 */
	private boolean mPendingCoversUpdate = false;
	/**
	 * Taken from the adapter so updateBookCovers can compare by identity: getCachedCover returning
	 * this exact object means no real cover was found.
	 */
	private FastBitmapDrawable mDefaultCover;


	public static final int REQUEST_OPEN_LIBRARY = 1;
	public static final String SELECT_BOOK = "selectBook";
	public static final String TAG = "M";
	/**
	 * Assigned in onCreate, so it refers to the most recently created shelf activity.
	 */
	public static BookShelfActivity INSTANCE;
	private MyCursorAdapter myCursorAdapter;


	private Button mBtnLeft;

	private Button mBtnRight;

	private static final long sInvalidateDelay = 100;
	/**
	 * Cross-fade length in milliseconds for a cover replacing its placeholder.
	 */
	private static final int COVER_TRANSITION_DURATION = 3000;
	/**
	 * Milliseconds to wait before loading covers when a fling ends while a finger is still on the
	 * grid.
	 */
	private static final int DELAY_SHOW_BOOK_COVERS = 550;
	static final public int MSG_UPDATE_BOOK_COVERS = 0;

	/**
	 * The book the open dialog acts on; performLongClick and bookNotFound set it before showing a
	 * dialog, and the dialog listeners read it when an item is picked.
	 */
	private BookInfo mCurrentBook;

	private static final int MENU_HELP = 1;
	private static final int MENU_ABOUT = 2;
	private static final int MENU_SORT = 3;
	private static final int DOWNLOAD_PRO_VERSION_DIALOG = 0;

	TelephonyManager tm;

	/**
	 * Created when the activity is constructed on the main thread, so updateBookCovers always runs
	 * on the UI thread; msg.obj carries the activity to update.
	 */
	private Handler mScrollHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_BOOK_COVERS:
				BookShelfActivity activity = (BookShelfActivity) msg.obj;
				activity.updateBookCovers();
				break;
			}
		}
	};




	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Intent bindCheckServiceIntent = new Intent(this,
				CheckSdcardToDabaseService.class);
		startService(bindCheckServiceIntent);

		// setupView must run before INSTANCE is published and before any scroll or touch event can
		// reach mGridView.
		setupView();
		INSTANCE = this;

		// Stored here because onStart, which always follows onCreate, reads the device id from it.
		tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		DatabaseManager.getInstance(this);
		// Runs last, so the pro-version dialog can appear over the finished shelf.
		checkProVersion();
	}

	@Override
	protected void onPostResume() {
			super.onPostResume();
			// Restores focus to the grid on every resume so key navigation lands on the shelf.
			mGridView.setFocusable(true);
			mGridView.setClickable(true);
			mGridView.requestFocus();
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.setCaptureUncaughtExceptions(true);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.setReportLocation(true);
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		// The device id from the TelephonyManager obtained in onCreate becomes the analytics user
		// id.
		FlurryAgent.setUserId(tm.getDeviceId());
		FlurryAgent.setVersionName("2.2.4");
		FlurryAgent.onEvent("OnShelf");
	}

	@Override
	protected void onPause() {
		super.onPause();
		FlurryAgent.onEndSession(this);
	}

	private void setupView() {

		ShelvesView gridview = (ShelvesView) findViewById(R.id.gridview);

		MyCursorAdapter myCursorAdapter = new MyCursorAdapter(this);

		// The adapter is attached before the listeners, so each cover query and update goes
		// through this adapter's views.
		gridview.setAdapter(myCursorAdapter);

		gridview.setOnScrollListener(new ShelfScrollManager());
		gridview.setOnTouchListener(new FingerTracker());
		gridview.setOnItemClickListener(mOnItemClickListener);
		gridview.setOnItemLongClickListener(mOnItemLongClickListener);

		gridview.setVerticalScrollBarEnabled(false);

		mGridView = gridview;

		mBtnLeft = (Button) findViewById(R.id.ButtonArrowLeft);
		mBtnRight = (Button) findViewById(R.id.ButtonArrowRight);

		mBtnLeft.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);

		// The default cover must come from the same adapter that builds the rows, or the identity
		// test in updateBookCovers would never match.
		mDefaultCover = myCursorAdapter.getDefaultCover();
	}

	public FastBitmapDrawable getDefaultCover() {
		return mDefaultCover;
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		menu.add(0, MENU_ABOUT, 0, "About").setIcon(R.drawable.menu_about);
		menu.add(0, MENU_HELP, 0, "Help").setIcon(R.drawable.menu_help);
		menu.add(0, MENU_SORT, 0, "Sort").setIcon(R.drawable.menu_sort);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {

		case MENU_HELP:
			Intent helpIntent = new Intent(this, HelpActivity.class);
			startActivity(helpIntent);
			break;
		case MENU_ABOUT:
			Intent aboutIntent = new Intent(this, ActivityAbout.class);
			startActivity(aboutIntent);
			break;
		case MENU_SORT:
			FlurryAgent.onEvent("Book Sort Click");
			Intent sortIntent = new Intent(this, SortBookActivity.class);
			startActivity(sortIntent);
			break;
		}
		
		// Every branch falls through to the superclass result rather than returning true itself.
		return super.onOptionsItemSelected(item);
	}



	public int getScrollState() {
		return mScrollState;
	}

	public boolean isPendingCoversUpdate() {
		return mPendingCoversUpdate;
	}

	/**
	 * Walks only the grid's current child views, so off-screen rows are never touched. A row is
	 * refreshed only if its holder's queryCover flag is set. The flag is cleared afterwards, so a
	 * second pass skips rows that already have their cover.
	 */
	private void updateBookCovers() {
		mPendingCoversUpdate = false;
		ShelvesView shelf = mGridView;
		int childCount = shelf.getChildCount();


		for (int i = 0; i < childCount; i++) {
			View view = shelf.getChildAt(i);
			ShelfBookViewHolder holder = (ShelfBookViewHolder) view.getTag();
			if (holder.queryCover) {
				String path = holder.bookInfo.getBookCoverFullPath();

				FastBitmapDrawable correctCover = ImageUtilities
						.getCachedCover(path, mDefaultCover,
								holder.bookInfo.getBookSource());

				CrossFadeDrawable transition = holder.transition;
				// The cached cover's bitmap becomes the end frame of the holder's cross-fade.
				transition.setEnd(correctCover.getBitmap());

				// Show the title only when no real cover is available
				if (correctCover == mDefaultCover) {
					holder.title.setVisibility(View.VISIBLE);
					holder.title.setText(holder.bookInfo.getBookName());
				} else {
					holder.title.setVisibility(View.GONE);
				}

				// The background gets the final cover before the cross-fade starts, which then
				// runs for COVER_TRANSITION_DURATION (3000 ms).
				holder.cover.setBackgroundDrawable(correctCover);
				transition.startTransition(COVER_TRANSITION_DURATION);
				holder.queryCover = false;
			}
		}
	}

	/**
	 * Queues an immediate cover update and drops any earlier queued one, so at most one update
	 * message is waiting.
	 */
	private void postUpdateBookCovers() {
		Handler handler = mScrollHandler;
		// The message is obtained before removeMessages, but it is not queued yet, so that call
		// only removes older messages.
		final Message m = handler
				.obtainMessage(MSG_UPDATE_BOOK_COVERS, this);
		handler.removeMessages(MSG_UPDATE_BOOK_COVERS);
		mPendingCoversUpdate = true;
		handler.sendMessage(m);
	}

	public static final SimpleDateFormat TIME_FORMATER = new SimpleDateFormat(
			"HH:mm");

	private class ShelfScrollManager implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A fling ending, for example FLING to TOUCH_SCROLL because the finger caught the
			// list, schedules covers with mFingerUp false after 550 ms, so covers wait while the
			// user keeps scrolling. FLING to IDLE with the finger up schedules them at 0 ms.
			if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
					&& scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {

				Handler handler = mScrollHandler;
				Message m = handler.obtainMessage(MSG_UPDATE_BOOK_COVERS,
						BookShelfActivity.this);

				handler.removeMessages(MSG_UPDATE_BOOK_COVERS);
				handler.sendMessageDelayed(m, mFingerUp ? 0
						: DELAY_SHOW_BOOK_COVERS);

				mPendingCoversUpdate = true;
			} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				mPendingCoversUpdate = false;
				mScrollHandler.removeMessages(MSG_UPDATE_BOOK_COVERS);
			}
			// Saved only after the checks above, which need the previous state to detect the end
			// of a fling.
			mScrollState = scrollState;
		}
	}

	private class FingerTracker implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every event resets mFingerUp: DOWN and MOVE set it false, and UP or CANCEL set it
			// true.
			int action = event.getAction();
			mFingerUp = action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_CANCEL;
			// Lifting the finger outside a fling loads covers at once; during a fling the scroll
			// listener handles the end of the fling instead.
			if (mFingerUp && mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				postUpdateBookCovers();
			}
			// Returns false so the grid still receives the touch for scrolling and clicks.
			return false;
		}
	}

	public Cursor getCursor() {
		// managedQuery ties the cursor's lifecycle to the activity. Only rows with
		// is_book_on_shelf above zero are returned, sorted by book_order ascending.
		Cursor cursor = managedQuery(DatabaseProvider.BOOK_CONTENT_URI,
				DatabaseProvider.BOOK_PROJECTION,
				"is_book_on_shelf > 0", null,
				"book_order asc");
		return cursor;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ButtonArrowLeft:
			// Main.Instance hosts the pages; the left arrow flings to the library page and the
			// right arrow to the online page.
			Main.Instance.flingToPage(Main.PAGE_LIBRARY);
			break;
		case R.id.ButtonArrowRight:
			Main.Instance.flingToPage(Main.PAGE_ONLINE);
			break;
		default:
			break;
		}
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Clears the pressed highlight on the tapped cover before a reader or dialog opens.
			v.setPressed(false);
			ShelfBookViewHolder holder = (ShelfBookViewHolder) v.getTag();
			tryOpeningBook(holder.bookInfo);

		}
	};

	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			final ShelfBookViewHolder holder = (ShelfBookViewHolder) view
					.getTag();
			performLongClick(holder.bookInfo);

			return false;
		}

	};

	private void performLongClick(BookInfo bookInfo) {
		mCurrentBook = bookInfo;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The item order fixes the indices in mOnLongClickListener: 0 is read and 1 is remove from
		// shelf.
		builder.setItems(new String[] { getString(R.string.read_the_book),
				getString(R.string.remove_from_shelf) }, mOnLongClickListener);
		builder.setIcon(getResources().getDrawable(R.drawable.icon));
		builder.setTitle(getResources().getString(R.string.app_name));
		builder.show();
	}

	private void tryOpeningBook(BookInfo bookInfo) {
		// Three outcomes: an empty path means not found, an existing file whose path ends in .epub
		// opens, and anything else means not found. For example, an existing "/sdcard/a.pdf" ends
		// up in bookNotFound.
		if (TextUtils.isEmpty(bookInfo.getBookDirPath())) {
			bookNotFound(bookInfo);
		} else {
			File f = new File(bookInfo.getBookDirPath());
			if (f.exists() && f.getPath().endsWith(".epub")) {
				openBook(bookInfo.getBookDirPath());
			} else {
				bookNotFound(bookInfo);
			}
		}
	}

	private void bookNotFound(BookInfo curbook) {
		mCurrentBook = curbook;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String urlString = mCurrentBook.getBookDownLoadURL();
		// With a download URL the dialog lists download (0) and delete (1); without one it lists
		// only delete (0), handled by its own listener so that index 0 maps to delete.
		if (!TextUtils.isEmpty(urlString)) {
			builder.setItems(new String[] {getString(R.string.download_the_book),
					getString(R.string.delete_the_book) },
					mOnBookNotFoundClickListener);
			builder.setTitle(getString(R.string.preview_book));
		} else {
			builder.setItems(new String[] { getString(R.string.delete_the_book)},
					mOnBookNotFoundClickListener_delete);
			builder.setTitle(getString(R.string.book_not_found));
		}
		builder.setIcon(getResources().getDrawable(R.drawable.icon));
		builder.show();
	}

	private void openBook(String pathToOpen) {
		try {
			Intent webIntent = new Intent(BookShelfActivity.this,
					FBReader.class);
			// CLEAR_TOP reuses a reader instance already in the back stack and closes the
			// activities above it rather than stacking another reader.
			webIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			webIntent.setAction(Intent.ACTION_VIEW);
			// The file path itself is the intent data, parsed as a Uri.
			webIntent.setData(Uri.parse(pathToOpen));
			startActivityForResult(webIntent, 0);
		} catch (ActivityNotFoundException e) {
			// Shown when no activity can handle the intent, so a failed launch does not crash the
			// shelf.
			Toast.makeText(this, R.string.readeput_activity_not_found,
					Toast.LENGTH_LONG).show();
		}
	}

	private final DialogInterface.OnClickListener mOnLongClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			BookInfo bookInfo = mCurrentBook;
			switch (which) {
			case 0:
				if (bookInfo != null) {
					File file = new File(bookInfo.getBookDirPath());
					BookInfo b = new BookInfo();
					b.setBookName(null);
					tryOpeningBook(bookInfo);
				}
				break;
			case 1:
				DatabaseManager dbManager = DatabaseManager.getInstance(BookShelfActivity.this);
				// The grid's BookInfo holds only what the shelf shows; the stored one keeps the rest.
				bookInfo = dbManager.queryBookByBookName(bookInfo.getBookName());
				// Setting the flag to 0 takes the book out of getCursor's is_book_on_shelf > 0
				// filter without deleting it.
				bookInfo.setIs_book_on_shelf(0);
				dbManager.updateBook(bookInfo);
				MyCursorAdapter myCursorAdapter = (MyCursorAdapter) mGridView
						.getAdapter();
				// Swapping in a fresh query makes the grid drop the removed book immediately.
				myCursorAdapter.changeCursor(getCursor());
				break;
			}
		}
	};
	/** Deletes the book whose file is missing from the library, and from each collection that lists it. */
	private void deleteCurrentBook() {
		DatabaseManager dbManager = DatabaseManager.getInstance(BookShelfActivity.this);
		dbManager.deleteBookByBookName(mCurrentBook.getBookName());
		// Each category that lists the book's name then has the trimmed name removed from it.
		ArrayList<LibCategoryInfo> categories = dbManager
				.queryCategoryByBookName(mCurrentBook.getBookName());
		for (int i = 0; i < categories.size(); i++) {
			dbManager.removeBookFromCategory(mCurrentBook.getBookName().trim(),
					categories.get(i));
		}
	}

	/**
	 * Used when the book has no download URL, so its only item, index 0, deletes the book.
	 */
	private DialogInterface.OnClickListener mOnBookNotFoundClickListener_delete = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				deleteCurrentBook();
				break;
			}
		}
	};

	/**
	 * Index 0 asks NetBookDownLoadService to fetch the book again, and index 1 deletes it,
	 * matching the two-item list in bookNotFound.
	 */
	private DialogInterface.OnClickListener mOnBookNotFoundClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				Intent netService = new Intent(BookShelfActivity.this,
						NetBookDownLoadService.class);
				NetBookInfo book = new NetBookInfo();
				book.setTitle(mCurrentBook.getBookName());
				HashMap<String, String> map = new HashMap<String, String>();
				// The stored URL is the only link, keyed by the epub MIME type.
				map.put("application/epub+zip", mCurrentBook.getBookDownLoadURL());
				book.setLinks(map);
				// Both values travel as intent extras; the NetBookInfo goes into the intent
				// directly as an extra.
				netService.putExtra("service_type", "downBookFromShelf");
				netService.putExtra("bookForDownload", book);
				BookShelfActivity.this.startService(netService);
				break;
			case 1:
				deleteCurrentBook();
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back does not finish the activity. It asks for confirmation, and returning true stops
		// the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(BookShelfActivity.this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle("Talrarel")
					.setMessage(R.string.exit_app)
					.setPositiveButton("Exit", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Ends the entire app process, not just this activity.
							android.os.Process.killProcess(android.os.Process
									.myPid());
						}
					})
					.setNegativeButton(R.string.alert_dialog_cancel, null)
					.show();
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Preference outcomes: Download and Later store true, so checkProVersion shows the prompt
		// again on the next onCreate; Never ask stores false, which suppresses it.
		case DOWNLOAD_PRO_VERSION_DIALOG:
			dialog = new AlertDialog.Builder(BookShelfActivity.this)
					.setIcon(R.drawable.icon)
					.setTitle("Talrarel")
					.setMessage(R.string.shelf_pro_version_tip)
					.setPositiveButton(R.string.download,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									SharedPreferences sharedPreferences = getSharedPreferences(
											"SHARE_PREF_NAME", 0);
									SharedPreferences.Editor editor = sharedPreferences
											.edit();
									editor.putBoolean("IsDownLoadProVersion",
											true);
									editor.commit();
									try {
										// A market URI search; the catch covers devices without an
										// app that can open it.
										Intent it = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse("market://search?q=com.zalratec.talrarel"));
										startActivity(it);
									} catch (Exception ex) {
										Toast.makeText(
												BookShelfActivity.this,
												"Can't find market in your phone",
												Toast.LENGTH_LONG).show();
									}
								}
							})
					.setNeutralButton(R.string.never_ask,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									SharedPreferences sharedPreferences = getSharedPreferences(
											"SHARE_PREF_NAME", 0);
									SharedPreferences.Editor editor = sharedPreferences
											.edit();
									editor.putBoolean("IsDownLoadProVersion",
											false);
									editor.commit();
								}
							})
					.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							SharedPreferences sharedPreferences = getSharedPreferences(
									"SHARE_PREF_NAME", 0);
							SharedPreferences.Editor editor = sharedPreferences
									.edit();
							editor.putBoolean("IsDownLoadProVersion", true);
							editor.commit();
						}
					}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private void checkProVersion() {
		boolean isProVersionExists = isProVersionExists();
		// If the pro package is installed, the preference is never read and the dialog never
		// shows.
		boolean downLoadProVersion = true;
		if (!isProVersionExists) {
			SharedPreferences sharedPreferences = getSharedPreferences(
					"SHARE_PREF_NAME", 0);
			downLoadProVersion = sharedPreferences.getBoolean(
					"IsDownLoadProVersion", true);
			if (downLoadProVersion) {
				// removeDialog drops any cached instance, so showDialog calls onCreateDialog again
				// and builds a fresh dialog.
				removeDialog(DOWNLOAD_PRO_VERSION_DIALOG);
				showDialog(DOWNLOAD_PRO_VERSION_DIALOG);
			}
		}
	}

	private boolean isProVersionExists() {
		boolean isExists = false;
		PackageManager packageManager = getPackageManager();
		try {
			// getPackageInfo throws NameNotFoundException when the package is not installed; that
			// is the only way this method returns false.
			packageManager.getPackageInfo("com.zalratec.talrarel", 0);
			isExists = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			isExists = false;
		}

		return isExists;
	}
}
