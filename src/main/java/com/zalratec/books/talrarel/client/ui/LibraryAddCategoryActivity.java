/*
 * Shows the library's books as a checklist marking which belong to one category, loads them off
 * the main thread and writes the user's changes back to the database. onCreate reads the action
 * type and category from the launching Intent and queues a load message. The handler then starts
 * either the all-books loader or the keyword-search loader, and each loader replaces mBooks before
 * posting back to build the list adapter. Row taps and Select All flip each book's flag, record
 * the book in mItemsModified and set mChanged. Saving runs on its own thread, then a handler
 * message closes the activity.
 */
package com.zalratec.books.talrarel.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zalratec.books.talrarel.Utilities.tool.SDcardIO;
import com.zalratec.books.talrarel.client.adapter.LibraryaddCategoryListAdapter;
import com.zalratec.books.talrarel.client.epub.UncaughtExceptionHandler;
import com.zalratec.books.talrarel.manager.DatabaseManager;
import com.zalratec.books.talrarel.model.BookInfo;
import com.zalratec.books.talrarel.model.LibCategoryInfo;
import com.zalratec.books.talrarel.ui.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * This Activity lets the user choose which books of the
 *         Library belong to a category
 */

public class LibraryAddCategoryActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "LibraryActivity";
	private static final int DELETE_BOOK_DIALOG = 1;
	private static final int SDCARD_NO_EXISTED_DIALOG = 0;
	private static String mDeleteBookName;
	private static String mDeleteBookMarkName;
	private static final int EXIT_DIALOG = 3;
	// Request code for open activity
	private static final int REQUEST_SEARCH = 4;
	/**
	 * Shares one handler switch with the STATUS_ and MSG_ constants below, so all six message
	 * values must stay distinct; the menu and dialog ids live in separate spaces.
	 */
	private static final int MSG_LOAD_BOOKS        = 3;
    private static final int MSG_FINISH_LOADING_BOOKS        = 4;
    private static final int MENU_SORT_BY_TIME   = 1;
    private static final int MENU_SORT_BY_ALPHA   = 2;
    
    private ProgressDialog mProgressDialog;
    

	private static final int STATUS_INIT_LOADING_LIBRARYBOOKS = 1;
	private static final int STATUS_INIT_FINISH_LIBRARYBOOKS = 2;

	private static final int ANIMATION_TIME = 500;
	
	private static final int MSG_START_SAVING = 5;
	private static final int MSG_END_SAVING = 6;
	
	
	private String mSearchString;

	private String mActionType;
	private String mSelectCateName;
	
	private Context mContext;

	private ArrayList<BookInfo> mBooks = new ArrayList<BookInfo>();

	// Views and it's adapters
	private ListView mListView;
    private FrameLayout mListEmptyView;
	private boolean mIsRootPath = false;
	LibraryaddCategoryListAdapter mAdapter;
	private Button mBtnHome;
	private Button mBtnDone;
	private CheckBox mCBoxSelectAll;

	// Search button
	private Button mLiCategorySearchButton;

	private LinearLayout mContainerSelectAll;
	
	
	private Animation mDelayAnimationForRemoveImageView;
	

	private Toast mToast;

	/**
	 * True means a change of the Select All box came from the user and should mark every book.
	 * Code that only syncs the box to the rows sets it false around setChecked.
	 */
	private boolean mIsClickedSelectAll = true;
	
	/**
	 * Set by any row tap or Select All change and never cleared. Back, Home and Done use it to
	 * decide whether to ask about or start saving.
	 */
	private boolean mChanged = false;
	/**
	 * Books whose flag the user touched; only these are written by save(). Membership uses
	 * BookInfo's equals and hashCode, so a book toggled twice is stored once and saved with its
	 * final flag.
	 */
	private HashSet<BookInfo> mItemsModified = new HashSet<BookInfo>();

	DatabaseManager mDatabaseManager;
	/**
	 * Set when Home opens the save dialog, so that MSG_END_SAVING also calls goHome() after a
	 * confirmed save.
	 */
	private boolean mIsGoingHome = false;

	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mChanged) {
				openSaveChangeDialog();
				mIsGoingHome = true;
			}else {
				goHome();
			}
		}
	};
	

	private final CompoundButton.OnCheckedChangeListener mOnSelectAllListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			
			// Every book in mBooks gets the box's state and is queued for saving, even books whose
			// flag already matched.
			if (mIsClickedSelectAll) {
				List<BookInfo> books = mBooks;
				int size = books.size();
				for (int i = 0; i < size; i++) {
					books.get(i).setIsbelongToACategory(isChecked);
					mItemsModified.add(books.get(i));
				}
				mChanged = true;
			}
			// Runs whether or not the flag is set, so rows redraw after both a user tap and a
			// programmatic sync. Before a search has shown its books the list has no adapter yet.
			BaseAdapter adapter = (BaseAdapter) mListView.getAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	};

	/**
	 * List item click listener.
	 */
	private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			mChanged = true;
			
			// The tapped row's own checkbox is toggled first, and its new state is copied to the
			// mBooks entry at the same position; the adapter's item at that position is what goes
			// into mItemsModified.
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.onShelfCheckBox01);
			checkBox.setChecked(!checkBox.isChecked());
			BookInfo bookInfo = (BookInfo) mAdapter.getItem(position);
			mBooks.get(position).setIsbelongToACategory(checkBox.isChecked());
			mItemsModified.add(bookInfo);
			// Keeps the Select All box in step with the rows without triggering the mark-all
			// branch of mOnSelectAllListener.
			mIsClickedSelectAll = false;
			mCBoxSelectAll.setChecked(isAllBooksSelected());
			mIsClickedSelectAll = true;
			mChanged = true;
		}
	};

	

	/**
	 * The library handler.
	 */
	Handler mLibraryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread; the loader and saver threads only post here, so all dialogs
			// and list views are touched from this thread.
			switch (msg.what) {
			case STATUS_INIT_LOADING_LIBRARYBOOKS:
                // The first load message marks the root path, so from then on Back takes the
                // save-or-leave branch in onKeyDown.
                mListEmptyView.setVisibility(View.GONE);
                mIsRootPath = true;
				if (SDcardIO.isSDcardPrepare()) {
					// When the card is ready but the root folder is missing, the folder is created
					// and the list hidden; no load starts and no finish message follows.
					if (!SDcardIO.isRootFileExist()) {
						SDcardIO.makeRootDir();
						mListView.setVisibility(View.GONE);
					} else {
						if(mActionType.equals("add_book_to_category")){
							// The progress dialog message is queued before the loader thread
							// starts, and the loader ends with MSG_FINISH_LOADING_BOOKS, which
							// dismisses it. The search path shows no progress and posts
							// STATUS_INIT_FINISH_LIBRARYBOOKS directly.
							mLibraryHandler.sendEmptyMessage(MSG_LOAD_BOOKS);
							new Thread(mLoadBooksFromALLCategoryRunnable).start();
						}else if(mActionType.equals("show_search_books")){
							new Thread(mSearchBookByKeyRunnable).start();
						}
					}
				} else {
					showDialog(SDCARD_NO_EXISTED_DIALOG);
				}
				break;
			case STATUS_INIT_FINISH_LIBRARYBOOKS:
				if (mBooks.size() > 0) {
					// A fresh adapter is built on every finished load, so a reload always shows
					// the current mBooks list.
					mAdapter = new LibraryaddCategoryListAdapter(mContext,
							mBooks);
					mListView.setAdapter(mAdapter);
					mListView.setOnItemClickListener(mOnItemClickListener);
					// Syncs Select All to the loaded flags without marking anything modified.
					// Example: three books with two in the category leave the box unchecked.
					mIsClickedSelectAll = false;
					mCBoxSelectAll.setChecked(isAllBooksSelected());
					mIsClickedSelectAll = true;
				} else {
					// With zero books the Select All row is hidden, since isAllBooksSelected()
					// would report true for an empty list.
					mContainerSelectAll.setVisibility(View.GONE);
				}
				break;
			case MSG_LOAD_BOOKS:
                mProgressDialog = ProgressDialog.show(LibraryAddCategoryActivity.this, "", 
                        "Loading...");
				break;
            case MSG_FINISH_LOADING_BOOKS:
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                mLibraryHandler.sendEmptyMessage(STATUS_INIT_FINISH_LIBRARYBOOKS);
				break;
			case MSG_START_SAVING:
				try{
					// If the progress dialog cannot be shown, the activity finishes instead; the
					// save thread keeps running regardless.
					mProgressDialog = ProgressDialog.show(LibraryAddCategoryActivity.this, "", "Saving...");
				}catch(Exception e){
					finish();
				}

				break;
			case MSG_END_SAVING:
				try{
					if (mProgressDialog != null) {
	                    mProgressDialog.dismiss();
	                    mProgressDialog = null;
	                }
				}catch(Exception e) {
					finish();
				}

				// Reached after save() returns. Home-triggered saves go to the shelf page before
				// this activity finishes.
				if(mIsGoingHome){
					goHome();
				}
				finish();
				break;
				
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Loads books by category background.
	 */
	Runnable mLoadBooksFromALLCategoryRunnable = new Runnable() {
		@Override
		public void run() {
			if(mDatabaseManager == null)
                mDatabaseManager = DatabaseManager.getInstance(mContext);
			// Keeps the list on screen so unsaved edits survive a reload.
			ArrayList<BookInfo> shown = mBooks;
			mBooks = mDatabaseManager.queryBooksByCategoryName("All");
			ArrayList<BookInfo> booksBuf = new ArrayList<BookInfo>();
			ArrayList<String> booksName = mDatabaseManager.queryBookNameListByCategoryName(mSelectCateName); 
			for(int i = 0; i < mBooks.size();i++) {
				BookInfo bookInfo = mBooks.get(i);
				// Membership comes from the category's book-name list in the database, matched by
				// trimmed book name.
				bookInfo.setIsbelongToACategory(isBookListContainTheBook(mBooks.get(i).getBookName(), booksName));
				// A reload (Sort by Time) keeps the book the user changed and has not saved yet.
				if (mItemsModified.contains(bookInfo) && shown.contains(bookInfo))
					bookInfo = shown.get(shown.indexOf(bookInfo));
				booksBuf.add(bookInfo);
			}
			mBooks = booksBuf;
            mLibraryHandler.sendEmptyMessage(MSG_FINISH_LOADING_BOOKS);
		}
	};

	/**
	 * Searches book background.
	 */
	Runnable mSearchBookByKeyRunnable = new Runnable() {

		@Override
		public void run() {
			if(mDatabaseManager == null)
                mDatabaseManager = DatabaseManager.getInstance(mContext);
			ArrayList<BookInfo> shown = mBooks;
			// Same merge as the all-books loader, but the rows come from a keyword query on
			// mSearchString.
			mBooks = mDatabaseManager.queryBookByKeyWord(mSearchString);
			ArrayList<BookInfo> booksBuf = new ArrayList<BookInfo>();
			ArrayList<String> booksName = mDatabaseManager.queryBookNameListByCategoryName(mSelectCateName); 
			for(int i = 0; i < mBooks.size();i++) {
				BookInfo bookInfo = mBooks.get(i);
				bookInfo.setIsbelongToACategory(isBookListContainTheBook(mBooks.get(i).getBookName(), booksName));
				if (mItemsModified.contains(bookInfo) && shown.contains(bookInfo))
					bookInfo = shown.get(shown.indexOf(bookInfo));
				booksBuf.add(bookInfo);
			}
			mBooks = booksBuf;
			mLibraryHandler.sendEmptyMessage(STATUS_INIT_FINISH_LIBRARYBOOKS);		
		}
	};

	private Runnable mSaverRunnable = new Runnable(){

		@Override
		public void run() {
			// save() runs on this worker thread; MSG_END_SAVING then lets the main thread dismiss
			// the progress dialog and finish.
			save();
			mLibraryHandler.sendEmptyMessage(MSG_END_SAVING);
		}};
	
	/**
	 * 保存更改对话框监听
	 */
	
	private final DialogInterface.OnClickListener mOnExitDialogClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			// Yes starts the background save, and No finishes without saving. In both cases Main
			// is then opened on the library page without waiting for the save to end.
			switch (whichButton) {
			case DialogInterface.BUTTON_POSITIVE:
				startSaving();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				finish();
				break;
			}
			Intent intent=new Intent(LibraryAddCategoryActivity.this, Main.class);
			intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(Main.TAB_TO_SHOW, Main.PAGE_LIBRARY);
			startActivity(intent);		
		}
	};

	/**
	 * Create a dialog box.
	 * 
	 * @param id
	 *            The id indicates the type of the dialog box
	 * @return the created dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Tapping OK finishes the activity, because no books can be loaded without the card.
		case SDCARD_NO_EXISTED_DIALOG:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.sdcard_no_existed_dialog_title)
					.setMessage(R.string.sdcard_no_existed_dialog_message)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).create();
			break;
		case DELETE_BOOK_DIALOG:
			dialog = new AlertDialog.Builder(LibraryAddCategoryActivity.this)
					.setTitle(R.string.delete_book_dialog_title).setMessage(
							R.string.delete_book_dialog_message).setPositiveButton(
							R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Sorting by name and by time are added to the option menu
	 * 
	 * @param menu
	 *            : the option menu
	 * @return true if the menu is created successfully
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Sort By Time reloads from the database in the order the query returns. Sort By a-z
        // reorders mBooks in place.
        menu.add(0, MENU_SORT_BY_ALPHA, 0, "Sort By a-z").setIcon(android.R.drawable.ic_menu_sort_alphabetically);
        menu.add(0, MENU_SORT_BY_TIME, 1, "Sort By Time").setIcon(android.R.drawable.ic_menu_recent_history);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Respond to the menu item selected
	 * 
	 * @param item
	 *            The menu item to response to
	 * @return true if the event is handled sucessfully
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Taken before the switch. The adapter is refreshed only when there are books to show and
		// it is set (a search still running has none yet).
		LibraryaddCategoryListAdapter adapter = (LibraryaddCategoryListAdapter) mListView.getAdapter();
		switch (item.getItemId()) {
		case MENU_SORT_BY_TIME:
			mLibraryHandler.sendEmptyMessage(STATUS_INIT_LOADING_LIBRARYBOOKS);
			break;
		case MENU_SORT_BY_ALPHA:
			sortBooksAlphabetically();
			break;
			
		default:
			break;
		}
		// For Sort By Time this refresh happens before the reload finishes; the reload's finish
		// message then installs a new adapter.
		if (mBooks == null || mBooks.size() == 0)
			return super.onOptionsItemSelected(item);
		else if (adapter != null)
			adapter.notifyDataSetChanged();
		return super.onOptionsItemSelected(item);
	}

	// Insertion sort of the books by name, ignoring case
	private void sortBooksAlphabetically() {
		List<BookInfo> booksTemp = mBooks;
		if(booksTemp == null || booksTemp.size() == 0) return;
		int in, out;
		int size = booksTemp.size();
		BookInfo temp;
        for (out = 1; out < size; out++) {
        	temp = booksTemp.get(out);
        	in = out;
        	// Stable insertion sort: books whose names compare equal ignoring case keep their
        	// order. Example: b, A, c becomes A, b, c after one shift at out = 1; c is not less
        	// than b, so it stays put.
        	while (in > 0 && temp.getBookName().compareToIgnoreCase(booksTemp.get(in-1).getBookName()) < 0 ) {
        		BookInfo tempinfo = booksTemp.get(in-1);
        		booksTemp.set(in, tempinfo);
        		--in;
        	}
        	// Places the held book in the gap left by the shifted books.
        	booksTemp.set(in, temp);
        }
        
	}



	/**
	 * The key down event
	 * 
	 * @param keyCode
	 *            : The keyCode that is pressed
	 * @param event
	 *            : The key event
	 * @return true if everything is done successfully
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			// The Search key behaves like the search button and opens the search screen.
			onClick(mLiCategorySearchButton);

			return true;
		case KeyEvent.KEYCODE_BACK:
			// After the first load message sets mIsRootPath, this branch only triggers a reload if
			// Back arrives before that message is handled.
			if (!mIsRootPath) {
				mLibraryHandler.sendEmptyMessage(STATUS_INIT_LOADING_LIBRARYBOOKS);
				return true;
			} else {
				// With unsaved changes Back is consumed and the save dialog is shown; otherwise
				// the default Back handling closes the activity.
				if(mChanged) {
					openSaveChangeDialog();
					return true;
				}
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}



	/**
	 * On click event.
	 * 
	 * @param view
	 *            to perform event
	 */

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.LibrarySearchButton:
			Intent intentRqst = new Intent(this,
					ActivitySearchForBook.class);
			intentRqst.setFlags(intentRqst.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intentRqst, REQUEST_SEARCH);
			break;		
		case R.id.ButtonDone:
			// Done with no changes does nothing. With changes it starts the save and opens Main's
			// library page right away, while the save still runs.
			if(mChanged) {
				startSaving();
				Intent intent=new Intent(LibraryAddCategoryActivity.this, Main.class);
				intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(Main.TAB_TO_SHOW, Main.PAGE_LIBRARY);
				startActivity(intent);
			}
			break;

		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case REQUEST_SEARCH:
			if (resultCode == RESULT_OK) {
				// On RESULT_OK the returned Intent is expected to carry extras. The key and the
				// current category name are passed to ShowSearchResult.
				String key = intent.getExtras().getString(ActivitySearchForBook.KEY_NAME);
				ShowSearchResult.showSearchResultForCategory(this, key,mSelectCateName);
				
			}
			break;
		}
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		// Installed before anything else so that failures during setup also reach this handler.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library);
		mContext = this;
		
		Intent intent = this.getIntent();
		// The launching Intent must carry extras with a non-null action_type, or equals throws. An
		// unknown action type leaves mSelectCateName and mSearchString null.
		mActionType = intent.getExtras().getString("action_type");
		if(mActionType.equals("add_book_to_category")){
			mSelectCateName = intent.getExtras().getString("select_category_name");
		}else 	if(mActionType.equals("show_search_books")){
			mSearchString = intent.getExtras().getString("search_string");
			mSelectCateName = intent.getExtras().getString("select_category_name");
		}
		init_setup();
		init_show();           
		
	}

	/**
	 * initial
	 */

	void init_setup() {
        mListView = (ListView) findViewById(R.id.LibraryListView);
        mListEmptyView = (FrameLayout)findViewById(R.id.empty_view);
        // The empty view is tied to the list but hidden until the first load state is handled.
        mListView.setEmptyView(mListEmptyView);
        mListEmptyView.setVisibility(View.GONE);
		mLiCategorySearchButton = (Button) findViewById(R.id.LibrarySearchButton);
		mLiCategorySearchButton.setOnClickListener(this);
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		
		mBtnHome=(Button)findViewById(R.id.ButtonHome);
		mBtnHome.setOnClickListener(mOnClickListener);
		mBtnDone = (Button) findViewById(R.id.ButtonDone);
		mCBoxSelectAll = (CheckBox) findViewById(R.id.CheckBoxSelectAll);
		mContainerSelectAll = (LinearLayout) findViewById(R.id.LinearLayoutSelectAll);
		
		mBtnDone.setOnClickListener(this);
		mCBoxSelectAll.setOnCheckedChangeListener(mOnSelectAllListener);
	}

	void init_show() {
		// Posted rather than run directly, so loading starts after onCreate returns and the views
		// are set up.
		mLibraryHandler.sendEmptyMessage(STATUS_INIT_LOADING_LIBRARYBOOKS);
		mDelayAnimationForRemoveImageView = AnimationUtils.loadAnimation(this, R.anim.ainm_delay01);
		// Every callback of this listener is empty, so the animation triggers no work here.
		mDelayAnimationForRemoveImageView.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
				
			}});
	}
	
	
	private void openSaveChangeDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Talrarel");
			builder .setIcon(R.drawable.alert_dialog_icon);
			builder.setMessage("Save your changes?");
			// Both buttons share one listener, which tells them apart by the button code.
			builder.setPositiveButton("Yes", mOnExitDialogClickListener);
			builder.setNegativeButton("No", mOnExitDialogClickListener);
			builder.show();
		}

	private void goHome() {
		// CLEAR_TOP reuses an existing Main in the task. Home opens the shelf page, while Done and
		// the dialog open the library page.
		Intent intent1 = new Intent(this, Main.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent1.putExtra(Main.TAB_TO_SHOW, Main.PAGE_SHELF);
		startActivity(intent1);
	}

	/**
	 * Returns true for an empty list, because the loop never runs; callers only use it with books
	 * loaded.
	 */
	private boolean isAllBooksSelected() {
		List<BookInfo> books = mBooks;
		int size = books.size();
		for (int i = 0; i < size; i++) {
			if (!books.get(i).getIsbelongToACategory())
				return false;
		}
		return true;
	}
	
	private void startSaving() {
		// The start message is queued before the thread starts. Both messages go through the same
		// handler queue, so the progress dialog is shown before MSG_END_SAVING dismisses it.
		mLibraryHandler.sendEmptyMessage(MSG_START_SAVING);
		new Thread(mSaverRunnable).start();
	}
	
	public static boolean isBookListContainTheBook(String bookName, ArrayList<String> booksName) {
		// Scans the whole list without stopping early. Only bookName is trimmed, so a stored name
		// with extra spaces never matches; an empty list returns false, and a null bookName throws
		// at trim.
		boolean contains = false;
		for(int i = 0; i < booksName.size(); i++) {
			String name = booksName.get(i);
			if(bookName.trim().equals(name)) {
				contains = true;
			}
		}
		return contains;
	}
	
	private void save() {
		DatabaseManager databaseManager = DatabaseManager.getInstance(mContext);
		// The category is looked up by name on the worker thread at save time.
		LibCategoryInfo category = databaseManager.getCategoryByName(mSelectCateName);
		HashSet<BookInfo> books = mItemsModified;
		// Each modified book is added or removed by its final flag, so a book checked and then
		// unchecked before saving is removed. Set order is unspecified.
		for (BookInfo bookInfo : books) {
			if(bookInfo.getIsbelongToACategory()) {
				databaseManager.addBookToCategory(bookInfo, category);
			}else {
				databaseManager.removeBookFromCategory(bookInfo, category);
			}
		}
	}
	
    @Override
    protected void onPause() {
        super.onPause();
        // mAdapter exists only after a load finished with at least one book.
        if (mAdapter != null)
            mAdapter.clearCache();
    }

}
