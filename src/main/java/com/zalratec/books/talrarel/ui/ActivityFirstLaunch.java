/*
 * Runs the first-launch flow. It picks internal or external storage, then uses stored preferences
 * and the package versionCode to decide between going straight to the main screen, resuming
 * pending book updates, or building a ViewFlipper wizard of licence, option, source and progress
 * pages. Wizard choices lead to doDownLoad, which fills the shared mAllBooks list. A worker thread
 * then copies covers, pages through an online catalogue, records an update task for each matching
 * title and starts NetBookDownLoadService. The service reports through two ProgressListener
 * objects, worker threads reach the views through mHandler, and goForward stores the versionCode
 * and opens the help or main activity.
 */
package com.zalratec.books.talrarel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talrarel.ads.util.LogHelper;
import com.talrarel.ads.util.ServicesHelper;
import com.zalratec.books.talrarel.Utilities.tool.NetDataHelper;
import com.zalratec.books.talrarel.Utilities.tool.OldDataBaseHelper;
import com.zalratec.books.talrarel.Utilities.tool.SDcardIO;
import com.zalratec.books.talrarel.Utilities.tool.StorageHelper;
import com.zalratec.books.talrarel.client.epub.UncaughtExceptionHandler;
import com.zalratec.books.talrarel.client.ui.HelpActivity;
import com.zalratec.books.talrarel.client.ui.Main;
import com.zalratec.books.talrarel.manager.DatabaseManager;
import com.zalratec.books.talrarel.model.BookInfo;
import com.zalratec.books.talrarel.model.LibCategoryInfo;
import com.zalratec.books.talrarel.model.NetBookInfo;
import com.zalratec.books.talrarel.service.DownloadTask;
import com.zalratec.books.talrarel.service.NetBookDownLoadService;
import com.zalratec.books.talrarel.service.ProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Serves as the click listener for every wizard button and as the checkbox listener that gates the
 * licence button.
 */
public class ActivityFirstLaunch extends Activity implements View.OnClickListener, CheckBox.OnCheckedChangeListener {

	// Download sources
	public static final int LIBRARY = 0;
	/**
	 * doDownLoad(int) uses SHELF to call queryAllBooksOnShelf and LIBRARY to call queryAllBooks;
	 * any other value leaves mAllBooks as it was.
	 */
	public static final int SHELF = 1;

	// Preference keys
	private static final String VERSION_CODE = "versionCode";
	// Whether it is the first time open the app
	private static final String IS_FIRST_TIME = "IS_FIRST_TIME";
	private static final String IS_3_TO_3 = "is3to3";
	/**
	 * init() reads this with IS_FIRST_TIME to sort returning users into paths, and goForward sets
	 * both to false.
	 */
	private static final String IS_OLD_FIRST_TIME = "isfirsttime";

	private static final String TAG = "ActivityFirstLaunch";
	/**
	 * copyBookCover only handles cover paths that contain this segment, and cuts each path just
	 * after it to build the destination.
	 */
	private static final String MAIN_FOLDER = "/TalrarelBooks/";

	/**
	 * Codes that worker threads send to mHandler, so that view changes run on the thread that
	 * created the handler.
	 */
	private static final int MSG_COPYING_COVERS = 0;
	private static final int MSG_FETCHING_BOOKS_INFO = 1;
	private static final int MSG_INIT_FINISHED = 2;
	private static final int MSG_PREPARE_FINISHED = 3;
	private static final int MSG_PREPARE_STARTED = 4;
	private static final int MSG_SKIPTO_UPDATE_FRAME = 5;
	private static final int MSG_SKIPTO_LICENCE_FRAME = 6;

	/**
	 * Catalogue feed that downOldBooksRunnable reads one page at a time to match local titles.
	 */
	private static final String LOCAL_SERVER_OLD_BOOKS_URL = "http://www.shelfserver.example/books/olderbooks.atom";
	/**
	 * Shared by all instances. The Talrarel II scan appends to it, and doDownLoad(int) replaces it
	 * with a database query.
	 */
	private static List<BookInfo> mAllBooks = new ArrayList<BookInfo>();

	/**
	 * Set in init() when OldDataBaseHelper.ensureDataBaseExist returns false; a new user leaves
	 * the wizard from the licence page.
	 */
	private boolean mIsNewUser;
	/**
	 * Installed versionCode, or -1 if the lookup fails; it is compared with the stored
	 * VERSION_CODE to spot the first run of this version.
	 */
	private int mVersionCode;

	private boolean mIsTalrarelIIToTalrarel = true;
	/**
	 * When true, init() adds only the option and progress pages, and choosing download on the
	 * option page starts the SD card scan.
	 */
	private boolean mIsTalrarelIIIToTalrarelIII;

	/**
	 * goForward opens HelpActivity instead of Main only while this is still true and the stored
	 * versionCode differs.
	 */
	private boolean mShowHelp = true;

	/**
	 * Set in initOrGotoMain for a known version, otherwise near the end of init(); holds the
	 * update tasks used by the download flow.
	 */
	private DatabaseManager mDBManager;
	private OldDataBaseHelper mHelper;

	private SharedPreferences mSetting;
	private LayoutInflater mInflater;
	private ViewFlipper mFlipperMain;

	private View mPage1;
	private View mPage2;
	private View mPage3;
	private View mPage4;

	private Button mBtnBegin;
	private Button mBtnNextStep;
	private Button mUpdateSkip;
	private Button mBtnPage2NextStep;
	private TextView mTxtTip;

	private Button mBtnRunInBackground;
	private Button mCancelBtn;
	private Button mRetryBtn;
	private Button mAbandonBtn;

	private View mDownloadingFrame;
	private View mDownloadFailFrame;
	private View mFailTaskDetail;

	private TextView mTotalProgressText;
	private ProgressBar mTotalProgressBar;
	private TextView mCurrentProgressText;
	private ProgressBar mCurrentProgressBar;
	private TextView mCurrentTask;
	private TextView mFailTaskList;
	private TextView mInitTips;

	private RadioButton mRadioBtnDownload;
	private RadioButton mRadioBtnSkip;
	private RadioGroup mGroupOption;
	private RadioGroup mGroupDownLoadWhat;

	private FrameLayout mFrameLayoutWarning;
	private CheckBox mCheckBoxAgreement;

	/**
	 * Created with the main thread's looper, so messages from worker threads are handled on the UI
	 * thread. MSG_COPYING_COVERS and MSG_PREPARE_STARTED disable the background and cancel buttons
	 * until MSG_INIT_FINISHED enables them again.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_COPYING_COVERS) {
				mInitTips.setVisibility(View.VISIBLE);
				mInitTips.setText(getString(R.string.copy_book_covers));
				mBtnRunInBackground.setEnabled(false);
				mCancelBtn.setEnabled(false);
			} else if (msg.what == MSG_FETCHING_BOOKS_INFO) {
				mInitTips.setVisibility(View.VISIBLE);
				mInitTips.setText(getString(R.string.fetching_online_books_info));
			} else if (msg.what == MSG_INIT_FINISHED) {
				mInitTips.setVisibility(View.GONE);
				mInitTips.setText("");
				mBtnRunInBackground.setEnabled(true);
				mCancelBtn.setEnabled(true);
			} else if (msg.what == MSG_PREPARE_FINISHED) {
				// The SD card scan is done, so the cover copy and catalogue fetch start on a new
				// thread.
				doDownLoad();
			} else if (msg.what == MSG_PREPARE_STARTED) {
				mInitTips.setVisibility(View.VISIBLE);
				mInitTips.setText(getString(R.string.search_Laputaii_books));
				mBtnRunInBackground.setEnabled(false);
				mCancelBtn.setEnabled(false);
			} else if (msg.what == MSG_SKIPTO_UPDATE_FRAME) {
				// do nothing
			} else if (msg.what == MSG_SKIPTO_LICENCE_FRAME) {
				// LIBRARY is 0, so this shows the first page added in init(): page 1, or page 2 on
				// the Talrarel III path.
				mFlipperMain.setDisplayedChild(LIBRARY);
			}
			super.handleMessage(msg);
		}
	};

	// mTotalProgressListener reports the total download progress
	private final ProgressListener mTotalProgressListener = new ProgressListener() {
		public void downloadFail() {
			// On failure the downloading frame is swapped for the failure frame, which lists every
			// update task still in the database.
			mDownloadingFrame.setVisibility(View.GONE);
			mDownloadFailFrame.setVisibility(View.VISIBLE);
			mFailTaskDetail.setVisibility(View.VISIBLE);
			mFailTaskList.setText(getFailTaskListString());
		}

		public void downloadComplete() {
			// Once all tasks complete, the activity leaves through goForward.
			goForward();
		}

		public void notifyProgressChange(int progress, int max) {
			mTotalProgressBar.setMax(max);
			mTotalProgressBar.setProgress(progress);
			// The total shows a count such as 3/10; the per-book line shows a percentage instead.
			mTotalProgressText.setText(new StringBuilder().append(progress).append("/").append(max).toString());
		}

		public void currentTask(DownloadTask downloadTask) {
			mCurrentTask.setText(downloadTask.mNetBookInfo.getTitle());

		}
	};

	// mCurrentProgressListener use to feed back the downlad progress
	private final ProgressListener mCurrentProgressListener = new ProgressListener() {
		public void downloadFail() {
			mCurrentProgressBar.setVisibility(View.INVISIBLE);
			mCurrentProgressText.setVisibility(View.INVISIBLE);
		}

		public void downloadComplete() {
			mCurrentProgressBar.setVisibility(View.INVISIBLE);
			mCurrentProgressText.setVisibility(View.INVISIBLE);
		}

		public void notifyProgressChange(int progress, int max) {
			mCurrentProgressBar.setVisibility(View.VISIBLE);
			mCurrentProgressText.setVisibility(View.VISIBLE);
			mCurrentProgressBar.setMax(max);
			mCurrentProgressBar.setProgress(progress);
			mCurrentProgressText.setText(getProgressText(progress, max));
		}

		public void currentTask(DownloadTask downloadTask) {
		}
	};

	/**
	 * Runs on its own thread from the option page on the mIsTalrarelIIIToTalrarelIII path. If the
	 * root folder is missing it sends no message, so doDownLoad is not reached from here.
	 */
	private final Runnable prepareDownloading = new Runnable() {
		public void run() {
			String rootPath = SDcardIO.getTalrarelRootPath();
			File rootfile = new File(rootPath);
			if (rootfile.exists()) {
				// Disables the background and cancel buttons while the scan runs.
				mHandler.sendEmptyMessage(MSG_PREPARE_STARTED);
				// Find Talrarel II books (folders with bookinfo.xml and a .txt)
				findTalrarelIIBooksOnsdcard(rootfile);
				// Drop books that already have an epub
				checkExistingOfListedBooks();

				// The handler answers by starting downOldBooksRunnable, which reads mAllBooks as
				// the scan left it.
				mHandler.sendEmptyMessage(MSG_PREPARE_FINISHED);
			}
		}

	};

	// Download asynchronously
	private final Runnable downOldBooksRunnable = new Runnable() {
		public void run() {
			// Each phase is announced before it starts, so the tip text matches the work in
			// progress.
			mHandler.sendEmptyMessage(MSG_COPYING_COVERS);
			// Copy the pic.png to "TalrarelBooks" as the book cover
			copyBookCover();
			mHandler.sendEmptyMessage(MSG_FETCHING_BOOKS_INFO);
			// Get book info from talrarel web site
			List<NetBookInfo> booksList = new ArrayList<NetBookInfo>();
			// Pages start at 1. The loop runs at least once and goes on while
			// NetDataHelper.hasNextBookPage is true after a fetch; a null page is skipped but
			// still advances the page number.
			int pageNumber = 1;
			// Loop for get net books infos
			do {
				ArrayList<NetBookInfo> books = NetDataHelper.getBooksFromURL(LOCAL_SERVER_OLD_BOOKS_URL.trim(),
						pageNumber);
				if (books != null) {
					// A shallow clone of each page is appended, so later changes to the returned
					// list don't reach booksList.
					booksList.addAll((Collection<NetBookInfo>) books.clone());
				}
				pageNumber++;
			} while (NetDataHelper.hasNextBookPage);
			// Each local book whose name matches a catalogue title gets one update task, and books
			// with no match are left out. For example, a local "Emma " matches a catalogue title
			// "EMMA".
			List<BookInfo> allBooks = mAllBooks;
			int size = allBooks.size();
			// Loop for add update task
			for (int i = 0; i < size; i++) {
				BookInfo book = allBooks.get(i);
				int index = getIndex(book.getBookName().trim(), booksList);
				if (index > -1) {
					NetBookInfo netBookInfo = booksList.get(index);
					mDBManager.insertUpdateTask(netBookInfo);
				}
			}
			// UI feed back
			NetBookDownLoadService.setTotalProgressListenr(mTotalProgressListener);
			NetBookDownLoadService.setCurrentTaskListener(mCurrentProgressListener);
			Intent downloadIntent = new Intent(ActivityFirstLaunch.this, NetBookDownLoadService.class);
			downloadIntent.putExtra("service_type", "downBookFromFirstActivity");
			startService(downloadIntent);
			// Enables the background and cancel buttons again after the service has been started.
			mHandler.sendEmptyMessage(MSG_INIT_FINISHED);
		}
	};

	/**
	 * Storage comes first: if /emmc reports a positive size it becomes the root, otherwise
	 * external storage must be mounted. The cache folders are then made under the root on every
	 * path, including the ones where the activity has already been told to finish.
	 */
	public void onCreate(Bundle savedInstanceState) {
		// Regist uncaught exception handler
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));

		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android requires window features to be
		// requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.first_time_main);

		ServicesHelper.start(this);
		LogHelper.setLog(false);

		if (checkDisk() > 0) {
			SDcardIO.setRootStoragePath("/emmc");
			initOrGotoMain();
		} else {
			if (checkSDCard())
				initOrGotoMain();
		}

		// ImageCache gets a .nomedia file so media scanners skip the cached images; NetDataCache
		// is made alongside it.
		File imageCacheFile = new File(SDcardIO.getRootPath() + File.separator + "ImageCache");
		File imageCacheNoMediaFile = new File(SDcardIO.getRootPath() + File.separator + "ImageCache"
				+ File.separator + ".nomedia");
		File netDataCacheFile = new File(SDcardIO.getRootPath() + File.separator + "NetDataCache");

		if (!imageCacheFile.exists() || !imageCacheFile.isDirectory()) {
			imageCacheFile.mkdir();
		}

		if (imageCacheFile.exists() && !imageCacheNoMediaFile.exists() && !imageCacheNoMediaFile.isDirectory()) {
			try {
				imageCacheNoMediaFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (!netDataCacheFile.exists() || !netDataCacheFile.isDirectory()) {
			netDataCacheFile.mkdir();
		}
	}

	/**
	 * Registers the bundled "Holy Bible" book on the first run of a version. The folder, its
	 * .nomedia file and the asset pic.png cover are written only when the folder is new. The
	 * record and its "All" category link are inserted only when isBookExist doesn't find the book.
	 * The stored path names an epub that this method doesn't write; the download URL is recorded
	 * with it.
	 */
	private void copyDirectionBookOnSDCard() {
		File folderFile = new File(SDcardIO.getTalrarelRootPath() + "/" + "Holy Bible");
		DatabaseManager databaseManager = DatabaseManager.getInstance(this);
		BookInfo bookInfo = new BookInfo();
		bookInfo.setBookDownLoadURL("http://www.shelfserver.example/site/BookStorage/622.epub");
		bookInfo.setBookName("Holy Bible");
		bookInfo.setBookAuthor("Unknown");
		bookInfo.setBookSource("http://www.shelfserver.example/");
		bookInfo.setIs_book_on_shelf(1);
		if (!folderFile.exists()) {
			if (folderFile.mkdirs()) {
				AssetManager manager = getAssets();
				File file = new File(folderFile + File.separator + ".nomedia");
				try {
					file.createNewFile();
					InputStream in = manager.open("pic.png");
					FileOutputStream out = new FileOutputStream(folderFile + File.separator + "pic.png");

					byte[] buffer = new byte[1024 * 4];
					int length = 0;
					// Copies in 4 KB chunks until read returns -1 at end of stream.
					while ((length = in.read(buffer)) >= 0) {
						out.write(buffer, 0, length);
					}
					out.flush();
					in.close();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Gives <root>/Holy Bible/Holy Bible.epub as the book's file path.
		String epubFilePath = folderFile.getPath() + File.separator
				+ "Holy Bible" + ".epub";
		bookInfo.setBookDirPath(epubFilePath);
		bookInfo.setBookCoverFullPath(folderFile + File.separator + "pic.png");
		if (!databaseManager.isBookExist(bookInfo)) {
			databaseManager.insertBook(bookInfo);
			LibCategoryInfo info = new LibCategoryInfo();
			info.setName("All");
			databaseManager.addBookToCategory(bookInfo, info);
		}
	}

	/**
	 * Returns -1 when the package can't be found. If nothing is stored either, the -1 default in
	 * initOrGotoMain then matches and the wizard is skipped.
	 */
	private int getVersionCode() {
		PackageManager manager = this.getPackageManager();
		String name = this.getPackageName();
		int code = -1;
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(name, 0);
			code = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return code;
		}
		return code;
	}

	/**
	 * With a matching stored version, pending update tasks show the progress page and start the
	 * service; with no tasks the activity goes straight on. With a new version the wizard is
	 * built, sent to its first page and the bundled book is registered.
	 */
	private void initOrGotoMain() {
		mVersionCode = getVersionCode();
		mSetting = getSharedPreferences("firstTimePref", Context.MODE_PRIVATE);
		// If the user has accepted the license agreement and thus will be 
		// directed to the main activity when starting the app
		if (mVersionCode == mSetting.getInt(VERSION_CODE, -1)) {
			mDBManager = DatabaseManager.getInstance(this);
			// Check whether need to update the book
			int updateTaskCount = mDBManager.queryUpdateTaskCount();
			// If so, goto mainActivity after starting
			// to update the book
			if (updateTaskCount > 0) {
				// init() inflates the progress views that both listeners write to, so it must run
				// before the service starts reporting. When it returns false it has gone on itself.
				boolean wizard = init();
				startUpdateService();
				if (wizard) {
					goForward();
				}
			} else {
				goForward();
			}
		} else if (init()) {
			mHandler.sendEmptyMessage(MSG_SKIPTO_LICENCE_FRAME);
			copyDirectionBookOnSDCard();
		}
	}

	/**
	 * Uses the same listeners and service_type extra as the download runnable and the retry
	 * button.
	 */
	private void startUpdateService() {
		// UI feed back
		NetBookDownLoadService.setTotalProgressListenr(mTotalProgressListener);
		NetBookDownLoadService.setCurrentTaskListener(mCurrentProgressListener);
		Intent downloadIntent = new Intent(ActivityFirstLaunch.this, NetBookDownLoadService.class);
		downloadIntent.putExtra("service_type", "downBookFromFirstActivity");
		startService(downloadIntent);
	}

	/**
	 * Returns the total size of /emmc in bytes as block size times block count; for example, 4096
	 * × 1000 gives 4,096,000. Any exception, such as a missing path, leaves -1, so the caller
	 * falls back to external storage.
	 */
	private long checkDisk() {
		long result = -1;
		try {
			StatFs stat = new StatFs("/emmc");
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			result = blockSize * totalBlocks;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * When storage isn't mounted, it shows a dialog whose OK button finishes the activity and
	 * returns false, so no wizard is built.
	 */
	private boolean checkSDCard() {
		// first check sdcard
		if (!"mounted".equals(StorageHelper.getExternalStorageState())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("SDCard not mounted! program will not start.");
			builder.setPositiveButton(this.getString(R.string.alert_dialog_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ActivityFirstLaunch.this.finish();
						}
					});
			builder.show();
			return false;
		}
		return true;
	}

	/**
	 * Inflates all four pages and finds every view first, so the listeners and handler have
	 * targets even on the paths that return early. It then sorts returning users by the two
	 * preference flags. Returns true when pages were added to the flipper, and false after it has
	 * already called goForward.
	 */
	private boolean init() {
		mInflater = LayoutInflater.from(this);
		mPage1 = mInflater.inflate(R.layout.first_time_page_1, null);
		mPage2 = mInflater.inflate(R.layout.first_time_page_2, null);
		mPage3 = mInflater.inflate(R.layout.first_time_page_3, null);
		mPage4 = mInflater.inflate(R.layout.first_time_page_4, null);

		// Page 1
		mBtnNextStep = (Button) mPage1.findViewById(R.id.ButtonNextStep);
		// Page 2
		mBtnPage2NextStep = (Button) mPage2.findViewById(R.id.ButtonPage2Next);
		mTxtTip = (TextView) mPage2.findViewById(R.id.TextViewFirstTimeTip);
		mRadioBtnDownload = (RadioButton) mPage2.findViewById(R.id.RadioButtonDownLoad);
		mRadioBtnSkip = (RadioButton) mPage2.findViewById(R.id.RadioButtonSkip);
		mGroupOption = (RadioGroup) mPage2.findViewById(R.id.RadioGroupLoadOption);
		// Page 3
		mBtnBegin = (Button) mPage3.findViewById(R.id.ButtonBegin);
		mFrameLayoutWarning = (FrameLayout) mPage3.findViewById(R.id.FrameLayoutFirstTimeWarning);
		// Page 4
		mTotalProgressBar = (ProgressBar) mPage4.findViewById(R.id.total_download_progress);
		mTotalProgressText = (TextView) mPage4.findViewById(R.id.total_progress_text);
		mCurrentTask = (TextView) mPage4.findViewById(R.id.current_download_task);
		mCurrentProgressBar = (ProgressBar) mPage4.findViewById(R.id.current_download_progress);
		mCurrentProgressText = (TextView) mPage4.findViewById(R.id.current_progress_text);
		mBtnRunInBackground = (Button) mPage4.findViewById(R.id.background_running);
		mCancelBtn = (Button) mPage4.findViewById(R.id.cancel);
		mRetryBtn = (Button) mPage4.findViewById(R.id.retry);
		mAbandonBtn = (Button) mPage4.findViewById(R.id.abandon);
		mDownloadingFrame = mPage4.findViewById(R.id.downloading_frame);
		mDownloadFailFrame = mPage4.findViewById(R.id.download_fail_frame);
		mFailTaskDetail = mPage4.findViewById(R.id.fail_task_detail);
		mFailTaskList = (TextView) mPage4.findViewById(R.id.fail_task_list);
		mInitTips = (TextView) mPage4.findViewById(R.id.init_tips);
		mUpdateSkip = (Button) mPage4.findViewById(R.id.update_skip);

		mCheckBoxAgreement = (CheckBox) mPage1.findViewById(R.id.CheckBoxAgreement);
		mGroupDownLoadWhat = (RadioGroup) mPage3.findViewById(R.id.RadioGroupLoadFrom);
		mFlipperMain = (ViewFlipper) findViewById(R.id.ViewFlipperMain);

		// No older database means a new user, who skips the flag checks and gets the full wizard
		// with help.
		mIsNewUser = !OldDataBaseHelper.ensureDataBaseExist(this);
		// Old user
		if (!mIsNewUser) {
			// if it is the first time open the app
			if (mSetting.getBoolean(IS_OLD_FIRST_TIME, true)) {
				// Old users are split by two flags. Both still true means an upgrade from Talrarel
				// II, which gets the full wizard. IS_OLD_FIRST_TIME true with IS_FIRST_TIME false
				// goes straight on without help when the stored versionCode is at least 20.
				if (mSetting.getBoolean(IS_FIRST_TIME, true)) {
					mIsTalrarelIIToTalrarel = true;
					mIsTalrarelIIIToTalrarelIII = false;
				} else if (mSetting.getInt(VERSION_CODE, 20) >= 20) {
					mShowHelp = false;
					goForward();
					return false;
				}
				// if it is not the first time to open the app
			} else {
				// IS_OLD_FIRST_TIME false with IS_FIRST_TIME true is the Talrarel III path: no help
				// page, and only pages 2 and 4 are shown. With both false, a stored versionCode of
				// at least 20 goes straight on. A missing versionCode reads as 20, so it also
				// skips the wizard.
				if (mSetting.getBoolean(IS_FIRST_TIME, true)) {
					mIsTalrarelIIToTalrarel = false;
					mIsTalrarelIIIToTalrarelIII = true;
					mShowHelp = false;
				} else {
					if (mSetting.getInt(VERSION_CODE, 20) >= 20) {
						goForward();
						return false;
					}
				}
			}
		}

		// Still null only when reached from the new-version branch of initOrGotoMain.
		if (mDBManager == null) {
			mDBManager = DatabaseManager.getInstance(this);
		}

		// Page 4 buttons
		mBtnRunInBackground.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
		mRetryBtn.setOnClickListener(this);
		mAbandonBtn.setOnClickListener(this);
		mUpdateSkip.setOnClickListener(this);

		// Page order fixes where showNext lands. The full path is licence, option, source, then
		// progress. The Talrarel III path goes from the option page straight to progress.
		if (!mIsTalrarelIIIToTalrarelIII) {
			mFlipperMain.addView(mPage1);
			mFlipperMain.addView(mPage2);
			mFlipperMain.addView(mPage3);
		} else {
			mFlipperMain.addView(mPage2);
			mTxtTip.setText(R.string.first_time_sorry_info);
			mRadioBtnDownload.setText(getString(R.string.need_download_former_books));
			mRadioBtnSkip.setText(getString(R.string.i_dont_need));

		}
		// The progress page is always added last, so the final showNext before a download lands on
		// it.
		mFlipperMain.addView(mPage4);
		mBtnPage2NextStep.setOnClickListener(this);
		mBtnNextStep.setOnClickListener(this);
		mBtnBegin.setOnClickListener(this);
		mCheckBoxAgreement.setOnCheckedChangeListener(this);
		// Starts unchecked, so the agreement must be ticked again each time; onCheckedChanged then
		// enables the button.
		mCheckBoxAgreement.setChecked(false);
		mBtnNextStep.setEnabled(false);
		// New users go straight on after accepting the license agreement,
		// so the text on the button is "start" instead of "next step"
		mBtnNextStep.setText(mIsNewUser ? getString(R.string.start) : getString(R.string.next_step));

		return true;
	}

	/**
	 * Removes pic.png from the "Directions for Use" folder under the root; if the file is missing,
	 * nothing happens.
	 */
	private void deleteDefaultCover() {
		String defaultCoverPath = SDcardIO.getTalrarelRootPath() + File.separator
				+ "Directions for Use" + File.separator + "pic.png";
		File defaultCover = new File(defaultCoverPath);
		if(defaultCover.exists()){
			defaultCover.delete();
		}
	}
	
	/**
	 * When the stored versionCode differs, this is the first finish for this version. It clears
	 * the flags and stores the code, so later launches skip the wizard, then deletes the default
	 * cover and opens help or Main depending on mShowHelp. Otherwise it opens Main. Each path
	 * finishes this activity.
	 */
	private void goForward() {
		// while updating the app, one needs to be directed to the first time
		// reading help page instead of the main activity
		SharedPreferences.Editor editor = mSetting.edit();
		if (mVersionCode != mSetting.getInt(VERSION_CODE, -1)) {
			editor.putBoolean(IS_OLD_FIRST_TIME, false);
			editor.putBoolean(IS_FIRST_TIME, false);
			editor.putBoolean(IS_3_TO_3, false);
			editor.putInt(VERSION_CODE, mVersionCode);
			// commit writes the values to disk before it returns.
			editor.commit();
			deleteDefaultCover();
			if (mShowHelp) {
				Intent intent = new Intent(ActivityFirstLaunch.this, HelpActivity.class);
				intent.putExtra("TAG", true);
				ActivityFirstLaunch.this.startActivity(intent);
			} else {
				Intent intent = new Intent(ActivityFirstLaunch.this, Main.class);
				ActivityFirstLaunch.this.startActivity(intent);
			}
		} else {
			Intent intent = new Intent(ActivityFirstLaunch.this, Main.class);
			ActivityFirstLaunch.this.startActivity(intent);
		}
		this.finish();

	}

	public void onClick(View v) {

		switch (v.getId()) {
			// The licence page button, enabled only while the agreement box is checked.
			case R.id.ButtonNextStep:
				// new user
				if (mIsNewUser) {
					goForward();
				} else {
					mFlipperMain.showNext();
				}
				break;

			case R.id.ButtonPage2Next:
				// On the Talrarel II path the next page is the source choice. On the Talrarel III path
				// it is the progress page, and the SD card scan feeds the download.
				if (mGroupOption.getCheckedRadioButtonId() == R.id.RadioButtonDownLoad) {
					mFlipperMain.showNext();
					if (mIsTalrarelIIIToTalrarelIII) {
						new Thread(prepareDownloading).start();
					}
				} else {
					goForward();
				}
				break;

			case R.id.ButtonBegin:
				// The book list is loaded on the main thread before the page turns.
				// RadioButtonInLibrary picks every book in the database; any other choice picks
				// only books on the shelf.
				doDownLoad(mGroupDownLoadWhat.getCheckedRadioButtonId() == R.id.RadioButtonInLibrary
						? LIBRARY
						: SHELF);
				mFlipperMain.showNext();
				break;

			case R.id.background_running:
				goForward();
				break;

			case R.id.cancel:

				// Cancels through the service's static method, then leaves.
				NetBookDownLoadService.cancelDownload();
				goForward();
				break;

			case R.id.retry: {
				// Restores the downloading frame and clears the failure list before starting the
				// service again with the same listeners.
				mDownloadingFrame.setVisibility(View.VISIBLE);
				mDownloadFailFrame.setVisibility(View.GONE);
				mFailTaskDetail.setVisibility(View.INVISIBLE);
				mFailTaskList.setText("");
				// UI feed back
				NetBookDownLoadService.setTotalProgressListenr(mTotalProgressListener);
				NetBookDownLoadService.setCurrentTaskListener(mCurrentProgressListener);
				Intent downloadIntent = new Intent(ActivityFirstLaunch.this, NetBookDownLoadService.class);
				downloadIntent.putExtra("service_type", "downBookFromFirstActivity");
				startService(downloadIntent);
				break;
			}
			case R.id.abandon: {
				// Only Yes deletes every update task and leaves; No just closes the dialog.
				new AlertDialog.Builder(this)
						.setTitle(R.string.warning)
						.setMessage(getString(R.string.message_deal_with_failed_task))
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										mDBManager.deleteAllUpdateTask();
										goForward();
									}
								}).setNegativeButton(R.string.No, null).show();
				break;
			}
			case R.id.update_skip: {
				goForward();
				break;
			}
			default: {

			}
		}
	}

	/**
	 * A folder counts as a Talrarel II book when it directly holds both bookinfo.xml and a .txt
	 * file. The book is named after the folder, and the cover is expected at pic.png inside it.
	 * Subfolders are searched as they come up in the listing.
	 */
	private void findTalrarelIIBooksOnsdcard(File rootFile) {
		// Any exception, such as a null listing for an unreadable folder, silently ends the scan
		// of that folder.
		try {
			// The two flags apply to this folder only. Once both are set the book is added and the
			// method returns, so the folder's later entries, including subfolders, are not
			// visited.
			boolean findInfo = false;
			boolean findTxt = false;
			//文件列表
			String[] childList = rootFile.list();
			//文件目录
			String rootFilePath = rootFile.getPath() + File.separator;
			//遍历所有文件
			for (String childName : childList) {
				File childFile = new File(rootFilePath + childName);
				if (childFile.isDirectory()) {
					// Recurses before checking the remaining files, so nested books are added
					// ahead of the folder that holds them.
					findTalrarelIIBooksOnsdcard(childFile);
				} else {
					String name = childFile.getName();
					// found "bookinfo.xml"
					if (name.equals("bookinfo.xml")) {
						findInfo = true;
						// found txt
					} else if (name.endsWith(".txt")) {
						findTxt = true;
					}

					if (findInfo && findTxt) {
						BookInfo info = new BookInfo();
						info.setBookName(rootFile.getName());
						info.setBookCoverFullPath(rootFile.getPath() + File.separator + "pic.png");
						mAllBooks.add(info);
						return;
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Only folders directly under the Talrarel root are checked. The first .epub found in one
	 * removes that name from the list.
	 */
	private void checkExistingOfListedBooks() {
		// mAllBooks is read and changed here on the scan thread, before MSG_PREPARE_FINISHED is
		// sent.
		String talrarelRootFolder = SDcardIO.getTalrarelRootPath();
		File talrarelRootFile = new File(talrarelRootFolder);
		if (talrarelRootFile.exists()) {
			String[] childList = talrarelRootFile.list();
			for (String childName : childList) {
				File childFile = new File(talrarelRootFile.getPath() + File.separator + childName);
				if (childFile.isDirectory()) {
					String[] childChildList = childFile.list();
					for (String entry : childChildList) {
						if (entry.endsWith(".epub")) {
							BookInfo info = new BookInfo();
							info.setBookName(childFile.getName());
							// List.remove matches with BookInfo.equals, so a scanned entry is
							// removed only if equals treats two books with the same name as equal.
							mAllBooks.remove(info);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * The licence button follows the agreement checkbox.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		mBtnNextStep.setEnabled(isChecked);
	}

	/**
	 * Moves the cover copy, the catalogue fetch and the service start off the main thread.
	 */
	private void doDownLoad() {
		new Thread(downOldBooksRunnable).start();
	}

	/**
	 * Replaces the shared list with a database query, dropping anything an earlier scan added.
	 */
	private void doDownLoad(int where) {
		switch (where) {
			case LIBRARY:
				mAllBooks = mDBManager.queryAllBooks();
				break;
			case SHELF:
				mAllBooks = mDBManager.queryAllBooksOnShelf();
				break;
			default:
		}
		doDownLoad();
	}

	private void copyBookCover() {
		List<BookInfo> allBooks = mAllBooks;
		byte[] buffer = new byte[1024 * 4];
		// Runs on the download thread; only the first occurrence of MAIN_FOLDER in each path is
		// used.
		for (int i = 0; i < allBooks.size(); i++) {
			BookInfo bookInfo = allBooks.get(i);
			String path = bookInfo.getBookCoverFullPath();
			String bookName = bookInfo.getBookName();
			// A book with no cover (such as an imported one) has an empty path: nothing to copy.
			if (path.indexOf(MAIN_FOLDER) < 0) {
				continue;
			}
			// The destination keeps the source path up to and including MAIN_FOLDER. For example,
			// "/sdcard/TalrarelBooks/Old/pic.png" for the book "Emma" gives
			// "/sdcard/TalrarelBooks/Emma/pic.png".
			String destPath = path.substring(0, path.indexOf(MAIN_FOLDER, 0) + MAIN_FOLDER.length())
					+ bookName + "/pic.png";
			String destFolderPath = path.substring(0, path.indexOf(MAIN_FOLDER, 0) + MAIN_FOLDER.length())
					+ bookName + "/";
			File destFolder = new File(destFolderPath);
			// A book whose destination folder already exists is skipped, so an existing cover is
			// never overwritten.
			if (!destFolder.exists()) {
				destFolder.mkdirs();
				try {
					FileInputStream is = new FileInputStream(path);
					FileOutputStream out = new FileOutputStream(destPath);
					int length = 0;
					// Stops when read returns -1 at end of stream.
					while ((length = is.read(buffer)) > 0) {
						out.write(buffer, 0, length);
					}
					out.flush();
					is.close();
					out.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds one block per remaining update task: the title, a line with its epub link, and a
	 * blank line.
	 */
	private String getFailTaskListString() {
		StringBuilder sb = new StringBuilder();
		List<NetBookInfo> failList = mDBManager.queryAllUpdateTask();
		for (int i = 0; i < failList.size(); i++) {
			NetBookInfo failTask = failList.get(i);
			sb.append(failTask.getTitle());
			sb.append("\n");
			sb.append("Fail At " + failTask.getLinks().get("application/epub+zip"));
			sb.append("\n\n");
		}
		return sb.toString();
	}

	/**
	 * Gives an integer percentage; for example, 37 of 120 is 3700 / 120 = 30%. When max is 0 or
	 * progress is outside 0..max, it shows 0%.
	 */
	private String getProgressText(int progress, int max) {
		int percent = 0;
		if (max > 0 && progress >= 0 && progress <= max) {
			percent = progress * 100 / max;
		}
		return new StringBuilder().append(String.valueOf(percent)).append("%").toString();
	}

	/**
	 * Returns the first catalogue position whose trimmed, lowercased title equals the local name
	 * after the same steps, or -1 if none does.
	 */
	private int getIndex(String bookName, List<NetBookInfo> booksList) {
		int index = -1;
		String oldName = bookName.trim().toLowerCase();
		// deal with "'"
		oldName = dealWithChineseChar(oldName);
		String newName;
		for (int i = 0; i < booksList.size(); i++) {
			newName = booksList.get(i).getTitle().trim().toLowerCase();
			if (newName.equals(oldName)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Replaces each typographic right single quote with an ASCII apostrophe; for example, "don’t"
	 * becomes "don't". Names without one are returned unchanged.
	 */
	private String dealWithChineseChar(String name) {
		if (name.indexOf("’") != -1) {
			String newName = name.replace('’', '\'');
			return newName;
		} else {
			return name;
		}
	}

	private void printList(List<BookInfo> list) {
		for (BookInfo bookInfo : list) {
		}
	}

	private void printNetList(List<NetBookInfo> list) {
		int i = 0;
		for (NetBookInfo info : list) {
		}
	}

	/**
	 * Consumes the search key so it does nothing on this screen; other keys keep their default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Clears both listeners from the service's static hooks set earlier.
	 */
	protected void onDestroy() {
		if (mHelper != null) {
			mHelper.close();
		}
		NetBookDownLoadService.removeTotalProgressListener();
		NetBookDownLoadService.removeCurrentTaskListener();
		super.onDestroy();
	}
}
