/*
 * Shows a browsable list of book categories and books from online catalogs, picked by the root URL
 * passed in the "book_site" extra. initView either builds a fixed category menu or fetches the
 * root on a background thread. Tapping a category starts GetNetDataTask, which pushes a clone of
 * the current list on mNetDataStack, fetches the next list through HtmlUtil and swaps it into
 * mData; tapping a book opens the detail screen. Worker threads reach the views only through
 * mHandler messages, while mData is read and replaced both on those threads and on the main
 * thread. The back key pops mNetDataStack to step back up a level, and scrolling, pausing and
 * returning from the detail screen stop or restart the adapter's cover downloads.
 */
package com.zalratec.books.talrarel.client.manybookssite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zalratec.books.talrarel.Utilities.tool.NetworkStateWatcher;
import com.zalratec.books.talrarel.client.ui.Main;
import com.zalratec.books.talrarel.client.ui.NetBookShowDetailActivity;
import com.zalratec.books.talrarel.model.NetBookInfo;
import com.zalratec.books.talrarel.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * The data type flag on the current list decides click behaviour: type 1 means entries are
 * categories to drill into, any other type means entries are books that open the detail screen.
 */
public class ManyBooksSiteActivity extends Activity {
	private static final String TAG = "ManyBooksSiteActivity";

	private static final int MSG_SHOW_LOADING_DIALOG = 0;
	private static final int MSG_DISMISS_LOADING_DIALOG = 1;
	private static final int MSG_REFRESH_LIST = 3;
	/*---
	 * The message to connect network.
	 */
	private static final int MSG_SHOW_DIALOG_NETEORK_NOT_AVAILABLE = 4;

	private Context mContext;

	private Button mToHomeBtn, mSearchBtn;
	/**
	 * History of earlier lists. A clone of mData is pushed before each drill-down and popped by
	 * the back key in onKeyDown, so its depth equals the number of levels below the first list.
	 */
	Stack<ManybookData> mNetDataStack;
	private ProgressDialog mLoadDialog;

	private FrameLayout mEmptyFrameLayout;

	/**
	 * Replaced by a new adapter on every list refresh, so code that stops or starts cover
	 * downloads must go through this field and not keep an older reference.
	 */
	ManybooksAdapter mCateAdapter;

	/**
	 * The list on screen. It is written by worker threads (mInitRunnable, refreshListByUrl) and by
	 * the main thread (onPostExecute, onKeyDown), and its type decides what a click or a scroll
	 * does.
	 */
	private ManybookData mData;
	private String mRootUrl;
	/**
	 * The category last tapped. It is set on the main thread just before GetNetDataTask starts and
	 * read inside doInBackground to choose the fetch.
	 */
	private ManybooksCategory mCategory;
	/**
	 * Kept so the back key, whether pressed on the loading dialog or on the activity, can cancel
	 * the fetch in progress.
	 */
	private GetNetDataTask mGetNextDataTask;
	private ListView mListView;
	public static final String GUTENBERG_CATEGORY_TITLE = "Title";
	public static final String GUTENBERG_CATEGORY_AUTHOR = "Authors";
	public static final String GUTENBERG_CATEGORY_LANGUAGE = "Languages";
	public static final String GUTENBERG_CATEGORY_CATEGORY = "Category";
	public static final String GUTENBERG_CATEGORY_TOP_100 = "Top 100";
	public static final String GUTENBERG_CATEGORY_RECENT_EBOOKS = "Recent eBooks";
	public static final String GUTENBERG_CATEGORY_RSS_FEED_OF_RECENT_EBOOKS = "Rss Feed of Recent eBooks";

	/*---
	 * Top 100 category
	 */
	public static final String GUTENBERG_CATEGORY_TOP_100_EBOOKS_YESTERDAY = "Top 100 EBooks yesterday";
	public static final String GUTENBERG_CATEGORY_TOP_100_AUTHOR_YESTERDAY = "Top 100 Authors yersterday";
	public static final String GUTENBERG_CATEGORY_TOP_100_EBOOKS_LAST_7_DAY = "Top 100 EBooks Last 7 days";
	public static final String GUTENBERG_CATEGORY_TOP_100_AUTHOR_LAST_7_DAY = "Top 100 Authors Last 7 days";
	public static final String GUTENBERG_CATEGORY_TOP_100_EBOOKS_LAST_30_DAY = "Top 100 EBooks Last 30 days";
	public static final String GUTENBERG_CATEGORY_TOP_100_AUTHOR_LAST_30_DAY = "Top 100 Authors Last 30 days";

	public static final String GUTENBERG_CATEGORY_ALL_NEW_TITLE = "All New Titles";

	/*---
	 * Network state. 
	 */
	private final NetworkStateWatcher mNetworkStateWatcher = new NetworkStateWatcher();

	/**
	 * Attached to each loading dialog. A back press on the dialog cancels the running fetch with
	 * interruption allowed.
	 */
	DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (mGetNextDataTask != null && !mGetNextDataTask.isCancelled()) {
					mGetNextDataTask.cancel(true);
				}
			}
			// Returning false leaves the key unconsumed, so the dialog still gets its own default
			// back handling.
			return false;
		}

	};


	/**
	 * Reacts only to losing the connection. Each loss posts one alert message, so several drops in
	 * a row can show several alerts.
	 */
	private final NetworkStateWatcher.StateListener mStateListener = new NetworkStateWatcher.StateListener() {
		@Override
		public void onNetworkStateChange(boolean connecting) {
			if (!connecting) {
				// Goes through mHandler so that the alert is built on the handler's thread and not
				// inside the watcher's callback.
				mHandler.sendEmptyMessage(MSG_SHOW_DIALOG_NETEORK_NOT_AVAILABLE);
			}
		}
	};



	/**
	 * Shared by both buttons of the no-network alert. Cancel closes the dialog and finishes the
	 * activity; OK opens the wireless settings and leaves the activity running.
	 */
	private final DialogInterface.OnClickListener onNoNetworkDialogClickLIstener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				finish();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				startWirelessSettings();
				break;
			}
		}
	};

	/**
	 * Used as the request code for the detail screen and matched again in onActivityResult.
	 */
	public static final int RESULT_SHOW_DETAIL = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net_category);
		mContext = this;

		mData = new ManybookData();
		mNetDataStack = new Stack<ManybookData>();

		mCateAdapter = new ManybooksAdapter(this, null);

		// Requires the launching intent to carry extras with a "book_site" string; initView calls
		// trim on it, so a missing value fails there.
		mRootUrl = this.getIntent().getExtras().getString("book_site");

		mLoadDialog = new ProgressDialog(ManyBooksSiteActivity.this);
		mLoadDialog.setIndeterminate(true);
		mLoadDialog.setMessage("Loading...");
		// This first dialog is never shown here; MSG_SHOW_LOADING_DIALOG builds a fresh one each
		// time and attaches this same key listener.
		mLoadDialog.setOnKeyListener(mOnKeyListener);

		/*---
		 * Register network state watcher 
		 */
		mNetworkStateWatcher.register(this);
		// Registered here and unregistered in onDestroy, so alerts can appear for the whole life
		// of the activity, even while it is paused.
		mNetworkStateWatcher.setStateListener(mStateListener);

		// Views must be looked up before initView, because initView queues MSG_REFRESH_LIST and
		// the handler then uses mListView and mEmptyFrameLayout.
		getView();
		initView();
	}


	/**
	 * Opens the system wireless settings through an explicit component name. If no such activity
	 * exists, the stack trace is printed and nothing else happens.
	 */
	private void startWirelessSettings() {
		try {
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
			intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
			startActivity(intent);
		} catch (final ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void getView() {

		mEmptyFrameLayout = (FrameLayout) findViewById(R.id.empty_view);
		mListView = (ListView) findViewById(R.id.NetCategory_MainListView);
		// The list switches to this frame when its adapter is empty; it starts hidden so nothing
		// shows before the first load.
		mListView.setEmptyView(mEmptyFrameLayout);
		mEmptyFrameLayout.setVisibility(View.GONE);

		mToHomeBtn = (Button) findViewById(R.id.NetToShelfButton);
		mSearchBtn = (Button) findViewById(R.id.NetSearchButton);

		// The search button from the shared layout is hidden because this screen has no search.
		mSearchBtn.setVisibility(View.GONE);

		mToHomeBtn.setOnClickListener(mOnToShefBtnClickListener);
	}

	/**
	 * Chooses the first list from mRootUrl. Two fixed roots get a local category menu with no
	 * network call; any other root is fetched by mInitRunnable on a new thread.
	 */
	public void initView() {
		ArrayList<ManybooksCategory> cateArrayList;
		cateArrayList = new ArrayList<ManybooksCategory>();
		// The RSS root gets three categories. The link of each one later decides its fetch: a link
		// containing "xml" is read as a book feed, any other link as a category page.
		if (mRootUrl.trim().equals("http://manybooks.net/rss/")) {
			ManybooksCategory catA = new ManybooksCategory();
			catA.setCategoryName(GUTENBERG_CATEGORY_ALL_NEW_TITLE);
			catA.setLink("http://manybooks.net/index.xml");

			ManybooksCategory catB = new ManybooksCategory();
			catB.setCategoryName(GUTENBERG_CATEGORY_CATEGORY);
			catB.setLink("http://manybooks.net/rss/category.php");

			ManybooksCategory catC = new ManybooksCategory();
			catC.setCategoryName("Language");
			catC.setLink("http://manybooks.net/rss/language.php");

			cateArrayList.add(catA);
			cateArrayList.add(catB);
			cateArrayList.add(catC);

			mData.setData(cateArrayList);
			mData.setType(1);
		} else if (mRootUrl.trim().equals("http://www.gutenberg.org/browse/scores/top")) {
			// All six top-100 entries share one link, so refreshListByUrl and GetNetDataTask tell
			// them apart by category name, not by link.
			cateArrayList = new ArrayList<ManybooksCategory>();
			cateArrayList.add(new ManybooksCategory(GUTENBERG_CATEGORY_TOP_100_EBOOKS_YESTERDAY,
					"http://www.gutenberg.org/browse/scores/top"));
			cateArrayList.add(new ManybooksCategory(GUTENBERG_CATEGORY_TOP_100_AUTHOR_YESTERDAY,
					"http://www.gutenberg.org/browse/scores/top"));
			cateArrayList.add(new ManybooksCategory(GUTENBERG_CATEGORY_TOP_100_EBOOKS_LAST_7_DAY,
					"http://www.gutenberg.org/browse/scores/top"));
			cateArrayList.add(new ManybooksCategory(GUTENBERG_CATEGORY_TOP_100_AUTHOR_LAST_7_DAY,
					"http://www.gutenberg.org/browse/scores/top"));
			cateArrayList.add(new ManybooksCategory(GUTENBERG_CATEGORY_TOP_100_EBOOKS_LAST_30_DAY,
					"http://www.gutenberg.org/browse/scores/top"));
			cateArrayList.add(new ManybooksCategory(GUTENBERG_CATEGORY_TOP_100_AUTHOR_LAST_30_DAY,
					"http://www.gutenberg.org/browse/scores/top"));

			mData.setData(cateArrayList);
			mData.setType(1);
		} else {
			// mData stays the empty list made in onCreate until this thread finishes and posts its
			// own refresh.
			new Thread(mInitRunnable).start();
		}
		// Queued for every root. For the network branch it first shows the still empty mData,
		// which mInitRunnable replaces once its fetch ends.
		mHandler.sendEmptyMessage(MSG_REFRESH_LIST);

	}

	/**
	 * Loads the list for a category in the same way as GetNetDataTask, but runs on the calling
	 * thread, writes mData directly and posts a refresh message instead of using onPostExecute.
	 */
	private void refreshListByUrl(ManybooksCategory category) {
		try {
			// The old list is saved before the fetch starts, so a back press returns to it.
			mNetDataStack.push(mData.clone());
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		// For links on the gutenberg.org host the category name picks the fetch. For example, "Top
		// 100 Authors Last 7 days" matches the author branch and calls getTopAuthorFromGutenberg
		// with TOP_LAST_7_DAYS.
		if (category.getLink().contains("http://www.gutenberg.org")) {
			// The "Top 100" entry builds its submenu locally. No name in the chain below equals
			// it, so this list is kept.
			if (category.getCategoryName().equals(GUTENBERG_CATEGORY_TOP_100)) {
				ArrayList<ManybooksCategory> cateArrayList = new ArrayList<ManybooksCategory>();
				cateArrayList.add(new ManybooksCategory(GUTENBERG_CATEGORY_TOP_100_EBOOKS_YESTERDAY,
						"http://www.gutenberg.org/browse/scores/top"));
				cateArrayList.add(new ManybooksCategory(GUTENBERG_CATEGORY_TOP_100_AUTHOR_YESTERDAY,
						"http://www.gutenberg.org/browse/scores/top"));
				cateArrayList.add(new ManybooksCategory(GUTENBERG_CATEGORY_TOP_100_EBOOKS_LAST_7_DAY,
						"http://www.gutenberg.org/browse/scores/top"));
				cateArrayList.add(new ManybooksCategory(GUTENBERG_CATEGORY_TOP_100_AUTHOR_LAST_7_DAY,
						"http://www.gutenberg.org/browse/scores/top"));
				cateArrayList.add(new ManybooksCategory(GUTENBERG_CATEGORY_TOP_100_EBOOKS_LAST_30_DAY,
						"http://www.gutenberg.org/browse/scores/top"));
				cateArrayList.add(new ManybooksCategory(GUTENBERG_CATEGORY_TOP_100_AUTHOR_LAST_30_DAY,
						"http://www.gutenberg.org/browse/scores/top"));

				mData.setData(cateArrayList);
				mData.setType(1);
			}
			// Only one branch of this chain can match; a name that matches none leaves mData
			// unchanged here.
			if (category.getCategoryName().equals(GUTENBERG_CATEGORY_RECENT_EBOOKS)) {
				mData = HtmlUtil.getBooksFromGutenberg(category.getLink());
			} else if (category.getCategoryName().equals(GUTENBERG_CATEGORY_RSS_FEED_OF_RECENT_EBOOKS)) {
				mData = HtmlUtil.getGutenbergBooksbookFromUrl(category.getLink());
			} else if (category.getCategoryName().equals(GUTENBERG_CATEGORY_TOP_100_EBOOKS_YESTERDAY)) {
				mData = HtmlUtil.getTOPBooksFromGutenberg(HtmlUtil.TOP_YESTERDAY);
			} else if (category.getCategoryName().equals(GUTENBERG_CATEGORY_TOP_100_AUTHOR_YESTERDAY)) {
				mData = HtmlUtil.getTopAuthorFromGutenberg(HtmlUtil.TOP_YESTERDAY);
			} else if (category.getCategoryName().equals(GUTENBERG_CATEGORY_TOP_100_EBOOKS_LAST_7_DAY)) {
				mData = HtmlUtil.getTOPBooksFromGutenberg(HtmlUtil.TOP_LAST_7_DAYS);
			} else if (category.getCategoryName().equals(GUTENBERG_CATEGORY_TOP_100_AUTHOR_LAST_7_DAY)) {
				mData = HtmlUtil.getTopAuthorFromGutenberg(HtmlUtil.TOP_LAST_7_DAYS);
			} else if (category.getCategoryName().equals(GUTENBERG_CATEGORY_TOP_100_EBOOKS_LAST_30_DAY)) {
				mData = HtmlUtil.getTOPBooksFromGutenberg(HtmlUtil.TOP_LAST_30_DAYS);
			} else if (category.getCategoryName().equals(GUTENBERG_CATEGORY_TOP_100_AUTHOR_LAST_30_DAY)) {
				mData = HtmlUtil.getTopAuthorFromGutenberg(HtmlUtil.TOP_LAST_30_DAYS);
			}
			// An author link overrides any result from above and lists that author's books,
			// passing the trimmed name through formatAuthor.
			if (category.getLink().contains("http://www.gutenberg.org/browse/authors/")) {
				mData = HtmlUtil.getBookByAuthorInGutenburg(category.getLink(),
						HtmlUtil.formatAuthor(category.getCategoryName().trim()));
			}
		} else if (category.getLink().contains("xml")) {
			// Any link containing "xml" anywhere is parsed as a book feed; all other links are
			// parsed as category pages.
			mData = HtmlUtil.getManyBooksbookFromUrl(category.getLink());
		} else {
			mData = HtmlUtil.getManyBooksCategoriesFromUrl(category.getLink());
		}
		// A failed fetch becomes an empty category list, so the screen shows the empty view and a
		// tap on the list does nothing.
		if (mData == null) {
			mData = new ManybookData();
			mData.setType(1);
			mData.setData(new ArrayList<>());
		}
		mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
	}

	/**
	 * Receives messages from worker threads and the network listener. It is built as a field, so
	 * it handles them on the thread that created the activity.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_LOADING_DIALOG:
				mEmptyFrameLayout.setVisibility(View.GONE);
				// A new dialog is made each time, replacing mLoadDialog; the dismiss case then
				// closes only the newest one.
				mLoadDialog = new ProgressDialog(ManyBooksSiteActivity.this);
				mLoadDialog.setIndeterminate(true);
				mLoadDialog.setMessage("Loading...");
				mLoadDialog.show();
				mLoadDialog.setOnKeyListener(mOnKeyListener);
				break;
			case MSG_DISMISS_LOADING_DIALOG:
				mEmptyFrameLayout.setVisibility(View.GONE);
				// Skipped while finishing; mLoadDialog is set to null so that a second dismiss
				// message does nothing.
				if (mLoadDialog != null && !isFinishing()) {
					mLoadDialog.dismiss();
					mLoadDialog = null;
				}
				break;
			case MSG_REFRESH_LIST:
				mEmptyFrameLayout.setVisibility(View.GONE);
				// A new adapter wraps the current mData. The listeners are set again so taps and
				// scrolls reach this list.
				mCateAdapter = new ManybooksAdapter(ManyBooksSiteActivity.this, mData);
				mListView.setAdapter(mCateAdapter);
				mListView.setOnItemClickListener(mOnItemClickListener);
				mListView.setOnScrollListener(mOnScrollListener);
				break;
			// Each message shows a new alert; nothing stops several of them from being on screen
			// at once.
			case MSG_SHOW_DIALOG_NETEORK_NOT_AVAILABLE:
				new AlertDialog.Builder(ManyBooksSiteActivity.this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(R.string.warning)
				.setMessage(R.string.network_not_available_tips)
				.setNegativeButton(R.string.alert_dialog_cancel, onNoNetworkDialogClickLIstener)
				.setPositiveButton(R.string.alert_dialog_ok, onNoNetworkDialogClickLIstener).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Called on the main thread for list taps. mData's type decides whether a tap drills into a
	 * category or opens a book.
	 */
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A category tap stores the item in mCategory before the task starts, because
			// doInBackground reads that field to choose its fetch.
			if (mData.getType() == 1) {
				mCategory = (ManybooksCategory) parent.getItemAtPosition(position);
				mGetNextDataTask = new GetNetDataTask();
				mGetNextDataTask.execute((Void) null);
			} else {
				Intent intent = new Intent(ManyBooksSiteActivity.this, NetBookShowDetailActivity.class);
				Bundle bundle = new Bundle();
				NetBookInfo bookForDownload = new NetBookInfo();
				// On a non-category list each item must be a ManybooksBook; the publication date
				// fills both the issued and the update fields.
				ManybooksBook mb = (ManybooksBook) parent.getItemAtPosition(position);
				bookForDownload.setTitle(mb.getTitle());
				bookForDownload.setIssued(mb.getPubDate());
				bookForDownload.setSummary(mb.getDescription());
				bookForDownload.setUpdate(mb.getPubDate());
				bookForDownload.setAuthorName(mb.getAuthor());
				bookForDownload.setLanguage(mb.getLanguage());
				ArrayList<String> categoryList = new ArrayList<String>();
				categoryList.add(mb.getCategory());
				bookForDownload.setCategories(categoryList);
				HashMap<String, String> links = new HashMap<String, String>();
				// Links are keyed by MIME type: the book file under the epub type and the cover
				// under the JPEG type.
				links.put("application/epub+zip", mb.getBookDownloadURL());
				links.put("image/jpeg", mb.getImagDownLoadURL());
				bookForDownload.setLinks(links);
				bundle.putSerializable("bookForDownload", bookForDownload);
				intent.putExtras(bundle);
				// onActivityResult restarts the cover downloads for this request code.
				startActivityForResult(intent, RESULT_SHOW_DETAIL);
			}
		}
	};




	/**
	 * Wraps refreshListByUrl for mCategory between the show and dismiss messages so the loading
	 * dialog frames the fetch.
	 */
	Runnable mLoadCategoryRunnable = new Runnable() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(MSG_SHOW_LOADING_DIALOG);
			refreshListByUrl(mCategory);
			mHandler.sendEmptyMessage(MSG_DISMISS_LOADING_DIALOG);
		}
	};

	private final View.OnClickListener mOnToShefBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// CLEAR_TOP removes the activities above Main if it is already in the stack, and
			// "tabtoshow" asks it to show tab 1.
			Intent intent = new Intent(ManyBooksSiteActivity.this, Main.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("tabtoshow", 1);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Fetches the first list for a root that initView did not build locally. The root is compared
	 * with fixed URLs and with the top-100 names, so a top-100 name can be passed as "book_site"
	 * directly.
	 */
	Runnable mInitRunnable = new Runnable() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(MSG_SHOW_LOADING_DIALOG);
			// A root that matches none of these keeps the empty list made in onCreate.
			if (mRootUrl.trim().equals("http://www.gutenberg.org/browse/recent/last1")) {
				mData = HtmlUtil.getBooksFromGutenberg(mRootUrl);
			} else if (mRootUrl.trim().equals("http://www.gutenberg.org/feeds/today.rss")) {
				mData = HtmlUtil.getGutenbergBooksbookFromUrl(mRootUrl);
			} else if (mRootUrl.trim().equals(GUTENBERG_CATEGORY_TOP_100_EBOOKS_YESTERDAY)) {
				mData = HtmlUtil.getTOPBooksFromGutenberg(HtmlUtil.TOP_YESTERDAY);
			} else if (mRootUrl.trim().equals(GUTENBERG_CATEGORY_TOP_100_AUTHOR_YESTERDAY)) {
				mData = HtmlUtil.getTopAuthorFromGutenberg(HtmlUtil.TOP_YESTERDAY);
			} else if (mRootUrl.trim().equals(GUTENBERG_CATEGORY_TOP_100_EBOOKS_LAST_7_DAY)) {
				mData = HtmlUtil.getTOPBooksFromGutenberg(HtmlUtil.TOP_LAST_7_DAYS);
			} else if (mRootUrl.trim().equals(GUTENBERG_CATEGORY_TOP_100_AUTHOR_LAST_7_DAY)) {
				mData = HtmlUtil.getTopAuthorFromGutenberg(HtmlUtil.TOP_LAST_7_DAYS);
			} else if (mRootUrl.trim().equals(GUTENBERG_CATEGORY_TOP_100_EBOOKS_LAST_30_DAY)) {
				mData = HtmlUtil.getTOPBooksFromGutenberg(HtmlUtil.TOP_LAST_30_DAYS);
			} else if (mRootUrl.trim().equals(GUTENBERG_CATEGORY_TOP_100_AUTHOR_LAST_30_DAY)) {
				mData = HtmlUtil.getTopAuthorFromGutenberg(HtmlUtil.TOP_LAST_30_DAYS);
			}

			// The refresh is queued before the dismiss, so the new list is already in place when
			// the dialog closes.
			mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
			mHandler.sendEmptyMessage(MSG_DISMISS_LOADING_DIALOG);
		}
	};


	/**
	 * Stops cover downloads while the activity is hidden; onActivityResult starts them again after
	 * the detail screen.
	 */
	@Override
	protected void onPause() {
		if (mCateAdapter != null) {
			mCateAdapter.stopBookImageUrlDownloadTask();
		}
		super.onPause();
	}

	/*---
	 * On the back key, return to the previous list kept on the stack. 
	 * When the stack is empty, the default handling applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, any running fetch is cancelled and cover downloads are stopped before the
		// previous list is restored.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mGetNextDataTask != null && !mGetNextDataTask.isCancelled()) {
				mGetNextDataTask.cancel(true);
			}

			if (mCateAdapter != null) {
				mCateAdapter.stopBookImageUrlDownloadTask();
			}
			// The saved list is popped and redrawn through the handler. For example, after two
			// drill-downs the stack holds two lists, so the third back press falls through to the
			// default handling and closes the activity.
			if (!mNetDataStack.isEmpty()) {
				mData = mNetDataStack.pop();
				mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Loads the list for mCategory off the main thread and swaps it in on the main thread. If the
	 * task is cancelled, onPostExecute does not run, so mData and the list keep their current
	 * entries.
	 */
	private class GetNetDataTask extends AsyncTask<Void, Void, Void> {

		/**
		 * The task's own result, filled in the background and copied to mData only in
		 * onPostExecute, so the list shown is not replaced during the fetch.
		 */
		ManybookData manybookData = new ManybookData();

		@Override
		protected Void doInBackground(Void... params) {
			// Posted from the worker thread; the handler shows the dialog on the main thread.
			mHandler.sendEmptyMessage(MSG_SHOW_LOADING_DIALOG);
			try {
				// The list on screen is saved before the fetch so the back key can return to it.
				mNetDataStack.push(mData.clone());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			if (mCategory.getLink().contains("http://www.gutenberg.org")) {
				if (mCategory.getCategoryName().equals(GUTENBERG_CATEGORY_TOP_100)) {
					ArrayList<ManybooksCategory> cateArrayList = new ArrayList<ManybooksCategory>();
					cateArrayList.add(new ManybooksCategory(GUTENBERG_CATEGORY_TOP_100_EBOOKS_YESTERDAY,
							"http://www.gutenberg.org/browse/scores/top"));
					cateArrayList.add(new ManybooksCategory(GUTENBERG_CATEGORY_TOP_100_AUTHOR_YESTERDAY,
							"http://www.gutenberg.org/browse/scores/top"));
					cateArrayList.add(new ManybooksCategory(GUTENBERG_CATEGORY_TOP_100_EBOOKS_LAST_7_DAY,
							"http://www.gutenberg.org/browse/scores/top"));
					cateArrayList.add(new ManybooksCategory(GUTENBERG_CATEGORY_TOP_100_AUTHOR_LAST_7_DAY,
							"http://www.gutenberg.org/browse/scores/top"));
					cateArrayList.add(new ManybooksCategory(GUTENBERG_CATEGORY_TOP_100_EBOOKS_LAST_30_DAY,
							"http://www.gutenberg.org/browse/scores/top"));
					cateArrayList.add(new ManybooksCategory(GUTENBERG_CATEGORY_TOP_100_AUTHOR_LAST_30_DAY,
							"http://www.gutenberg.org/browse/scores/top"));

					manybookData.setData(cateArrayList);
					manybookData.setType(1);
				}
				if (mCategory.getCategoryName().equals(GUTENBERG_CATEGORY_RECENT_EBOOKS)) {
					manybookData = HtmlUtil.getBooksFromGutenberg(mCategory.getLink());
				} else if (mCategory.getCategoryName().equals(GUTENBERG_CATEGORY_RSS_FEED_OF_RECENT_EBOOKS)) {
					manybookData = HtmlUtil.getGutenbergBooksbookFromUrl(mCategory.getLink());
				} else if (mCategory.getCategoryName().equals(GUTENBERG_CATEGORY_TOP_100_EBOOKS_YESTERDAY)) {
					manybookData = HtmlUtil.getTOPBooksFromGutenberg(HtmlUtil.TOP_YESTERDAY);
				} else if (mCategory.getCategoryName().equals(GUTENBERG_CATEGORY_TOP_100_AUTHOR_YESTERDAY)) {
					manybookData = HtmlUtil.getTopAuthorFromGutenberg(HtmlUtil.TOP_YESTERDAY);
				} else if (mCategory.getCategoryName().equals(GUTENBERG_CATEGORY_TOP_100_EBOOKS_LAST_7_DAY)) {
					manybookData = HtmlUtil.getTOPBooksFromGutenberg(HtmlUtil.TOP_LAST_7_DAYS);
				} else if (mCategory.getCategoryName().equals(GUTENBERG_CATEGORY_TOP_100_AUTHOR_LAST_7_DAY)) {
					manybookData = HtmlUtil.getTopAuthorFromGutenberg(HtmlUtil.TOP_LAST_7_DAYS);
				} else if (mCategory.getCategoryName().equals(GUTENBERG_CATEGORY_TOP_100_EBOOKS_LAST_30_DAY)) {
					manybookData = HtmlUtil.getTOPBooksFromGutenberg(HtmlUtil.TOP_LAST_30_DAYS);
				} else if (mCategory.getCategoryName().equals(GUTENBERG_CATEGORY_TOP_100_AUTHOR_LAST_30_DAY)) {
					manybookData = HtmlUtil.getTopAuthorFromGutenberg(HtmlUtil.TOP_LAST_30_DAYS);
				}
				if (mCategory.getLink().contains("http://www.gutenberg.org/browse/authors/")) {
					manybookData = HtmlUtil.getBookByAuthorInGutenburg(mCategory.getLink(),
							HtmlUtil.formatAuthor(mCategory.getCategoryName().trim()));
				}
			} else if (mCategory.getLink().contains("xml")) {
				manybookData = HtmlUtil.getManyBooksbookFromUrl(mCategory.getLink());
			} else {
				manybookData = HtmlUtil.getManyBooksCategoriesFromUrl(mCategory.getLink());
			}
			// A failed fetch becomes an empty category list instead of null, so later calls to
			// getType on mData still work.
			if (manybookData == null) {
				manybookData = new ManybookData();
				manybookData.setType(1);
				manybookData.setData(new ArrayList<>());
			}
			return null;
		}

		/**
		 * Runs on the main thread: installs the new list and its listeners directly, then closes
		 * the loading dialog.
		 */
		@Override
		protected void onPostExecute(Void result) {
			mData = manybookData;
			mEmptyFrameLayout.setVisibility(View.INVISIBLE);
			mCateAdapter = new ManybooksAdapter(ManyBooksSiteActivity.this, mData);
			mListView.setAdapter(mCateAdapter);
			mListView.setOnItemClickListener(mOnItemClickListener);
			mListView.setOnScrollListener(mOnScrollListener);
			// Runs after setAdapter, so it has the last say over the empty view's visibility.
			mEmptyFrameLayout.setVisibility(View.INVISIBLE);
			// Closed here directly, not through MSG_DISMISS_LOADING_DIALOG; the null check covers
			// a dialog that was already dismissed.
			if (mLoadDialog != null && !isFinishing()) {
				mLoadDialog.dismiss();
				mLoadDialog = null;
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

	}


	/*---
	 * We unregister network state watcher.
	 */
	@Override
	protected void onDestroy() {
		// Matches the register call in onCreate so the watcher stops calling back into a destroyed
		// activity.
		mNetworkStateWatcher.unregister(this);
		super.onDestroy();
	}

	/*---
	 * When the book detail activity exits, we start the download book image task again. 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the detail screen's request code restarts cover downloads; the result code is
		// ignored.
		switch (requestCode) {
		case RESULT_SHOW_DETAIL:
			if (mCateAdapter != null) {
				mCateAdapter.startDownloadBookImageUrlTask();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	


	
	/**
	 * Cover downloads run only on book lists (type 2). They stop while the list is dragged or
	 * flung and restart when it comes to rest.
	 */
	private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mData.getType() == 2) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
						|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					if (mCateAdapter != null) {
						mCateAdapter.stopBookImageUrlDownloadTask();
					}
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (mCateAdapter != null) {
						mCateAdapter.startDownloadBookImageUrlTask();
					}
				}
			}
		}

		// Keeps the adapter told of the first visible row and the number of visible rows on every
		// scroll, whatever the list type.
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (mCateAdapter != null) {
				mCateAdapter.setFirstVisibleItem(firstVisibleItem);
				mCateAdapter.setVisibleCount(visibleItemCount);
			}
		}

	};
}
