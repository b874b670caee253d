/*
 * Shows the details of one online book passed in the launching intent and lets the user download
 * its epub through NetBookDownLoadService. onCreate reads the book, then getView binds the views
 * and sets the download controls by checking whether the epub already exists on storage, and then
 * initView fills in the text and picks a cover from a cache file, an adapter's in-memory cache or
 * a background download. Starting a download registers mProgressListener with the service, shows a
 * progress dialog and starts the service; the listener's callbacks update the dialog and button,
 * and onDestroy unregisters it. The search button opens a search screen, and a non-empty search
 * name is passed back to this screen's caller.
 */
package com.zalratec.books.talrarel.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.BitmapFactory;
import com.zalratec.books.talrarel.Utilities.tool.NetDataHelper;
import com.zalratec.books.talrarel.Utilities.tool.NetworkStateWatcher;
import com.zalratec.books.talrarel.Utilities.tool.SDcardIO;
import com.zalratec.books.talrarel.client.adapter.NetDataListAdapter;
import com.zalratec.books.talrarel.client.adapter.TodayImageAdapter;
import com.zalratec.books.talrarel.client.epub.UncaughtExceptionHandler;
import com.zalratec.books.talrarel.client.manybookssite.ManybooksAdapter;
import com.zalratec.books.talrarel.model.NetBookInfo;
import com.zalratec.books.talrarel.service.DownloadTask;
import com.zalratec.books.talrarel.service.NetBookDownLoadService;
import com.zalratec.books.talrarel.service.ProgressListener;
import com.zalratec.books.talrarel.ui.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class NetBookShowDetailActivity extends Activity {
	
	private final String TAG = NetBookShowDetailActivity.class.getSimpleName();
	
	private TextView mBookNameTextView;
	private TextView mAuthorTextView;
	private TextView mLanguageTextView;
	private TextView mCategoryTextView;
	private TextView mSummaryTextView;
	
	private Button mDownLoadButton;
	private Button mBtnSearch;
	private Button mBtnHome;
	
	private ImageView mCoverImageView;
	private CheckBox mCBoxShowOnShelf;
	private LinearLayout mContainerShowOnShelf;
	
	private Intent intent;
	/**
	 * Written by downloadCoverRunnable on a worker thread and read by mHandler on the thread that
	 * created it, which is how a downloaded cover reaches the view.
	 */
	private Bitmap mCoverBitmap;
	private NetBookInfo mNetBookInfo;
	/**
	 * This field and the two after it are created only when a download starts, so they are null
	 * until then; downloadFail and onStop check the dialog for null for that reason.
	 */
	private AlertDialog mProgressDialog;
	private TextView mProgressTextView;
	private ProgressBar mDownloadProgressBar;
	
	/**
	 * Extra key under which onActivityResult hands the chosen search name back to this screen's
	 * caller.
	 */
	public static final String KEY_SEARCH_NAME = "searchForBooks";
	private static final int REQUEST_SEARCH = 3;
	public static final int RESULT_SEARCH = 61680;
	/**
	 * Boolean extra. When true, the search button is hidden and the cover is looked up in
	 * TodayImageAdapter's cache, with a network fallback.
	 */
	public static final String IS_FROM_TODAY_REC_EXTRA = "is_from_today_extra";
	private boolean isFromTodayRecExtra = false;
	public static final int MSG_REFRESH_COVER_IMAGE = 1;
	/**
	 * Created with the no-argument constructor while the activity is being built, so messages run
	 * on that thread's looper. This lets the worker thread in downloadCoverRunnable hand the view
	 * update back instead of touching the view itself.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_COVER_IMAGE:
				mCoverImageView.setImageDrawable(new BitmapDrawable(
						mCoverBitmap));
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private final int ANIMATION_TIME = 500;

	/**
	 * Started on a new thread by initView. It fetches the "image/jpeg" link and falls back to the
	 * default cover resource when the download returns null. Only a successful bitmap is cached,
	 * by URL, as a weak reference in NetDataListAdapter.iconCachMap, so the cache does not keep it
	 * alive.
	 */
	private final Runnable downloadCoverRunnable = new Runnable() {
		public void run() {

			// Holds the shared cache map's lock for both the download and the put, so other code
			// synchronizing on this map waits until both are done.
			synchronized (NetDataListAdapter.iconCachMap) {
				String url = mNetBookInfo.getLinks().get("image/jpeg");
				mCoverBitmap = NetDataHelper.downloadImage(url);
				if (mCoverBitmap == null) {
					mCoverBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.default_book_cover);
				} else {
					NetDataListAdapter.iconCachMap.put(url, new WeakReference<Bitmap>(mCoverBitmap));

				}
				// Sent in both branches, so the view always ends up showing either the downloaded
				// cover or the default one.
				mHandler.sendEmptyMessage(MSG_REFRESH_COVER_IMAGE);
			}

		}
	};
	
	/**
	 * Registered with NetBookDownLoadService for this book when a download starts. The service
	 * reports progress and the outcome through these methods.
	 */
	private final ProgressListener mProgressListener = new ProgressListener() {
		
		public void notifyProgressChange(int progress, int max) {
			// The max is set before the progress so that the progress is measured against the new
			// max.
			mDownloadProgressBar.setMax(max);
			mDownloadProgressBar.setProgress(progress);
			if(max>0){
				// Example: progress 250 and max 1000 give 250*100/1000 = 25, shown as "25%". A
				// negative result is shown as 0.
				int progressPercent = progress*100/max;
				mProgressTextView.setText(String.valueOf((progressPercent<0?0:progressPercent)) + "%");
			}else{
				// When max is zero or negative, the code skips the division and shows 0%.
				mProgressTextView.setText("0%");
			}
		}
		
		// Re-enables the button and the shelf option so the user can try again. onClick also calls
		// this directly when no network is available.
		public void downloadFail() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mDownLoadButton.setText("DownLoad");
			mDownLoadButton.setEnabled(true);
			mContainerShowOnShelf.setEnabled(true);
			mCBoxShowOnShelf.setEnabled(true);
		}
		
		// Leaves the controls in the same disabled "DownLoaded" state that getView sets when the
		// epub is already on storage.
		public void downloadComplete() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mDownLoadButton.setText("DownLoaded");
			mDownLoadButton.setEnabled(false);
			mContainerShowOnShelf.setEnabled(false);
			mCBoxShowOnShelf.setEnabled(false);
		}
		
		public void currentTask(DownloadTask downloadTask) {
		}
	};
	
	/**
	 * One handler for the download, search, shelf-row and home buttons. onKeyDown also calls it
	 * for the search key.
	 */
	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			if (v.getId() == R.id.NetBookDownLoadButton) {
				// The controls are disabled before the network check so a second tap cannot start
				// another download. If there is no network, downloadFail re-enables them.
				mDownLoadButton.setText("Downloading");
				mDownLoadButton.setEnabled(false);
				mContainerShowOnShelf.setEnabled(false);
				mCBoxShowOnShelf.setEnabled(false);
				
				boolean networkAvailable = NetworkStateWatcher
						.isNetworkAvailable(NetBookShowDetailActivity.this);

				if (networkAvailable) {
					/* build the progress dialog */
					NetBookDownLoadService.addProgressListener(mNetBookInfo, mProgressListener);
					LayoutInflater inflater = LayoutInflater.from(NetBookShowDetailActivity.this);
	                View view = inflater.inflate(R.layout.download_progressbar, null);
	                view.findViewById(R.id.book_name).setVisibility(View.GONE);
	                mDownloadProgressBar = (ProgressBar) view.findViewById(R.id.customProgressBar);
	                mDownloadProgressBar.setProgress(0);
	                mProgressTextView = (TextView)view.findViewById(R.id.progress);
	                mProgressTextView.setTextColor(Color.WHITE);
	                // The positive button only closes the dialog. The listener stays registered
	                // and keeps updating these views until onDestroy removes it.
	                mProgressDialog = new AlertDialog.Builder(NetBookShowDetailActivity.this)
	                .setView(view)
	                .setTitle(R.string.download_title)
	                .setPositiveButton("Run in background", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }
	                })
	                .show();
					
					/* start the download service */
					Intent downLoadServiceIntent = new Intent(			
							NetBookShowDetailActivity.this,
							NetBookDownLoadService.class);
					
					// service_type selects the service's path, bookForDownload carries the book,
					// and downloadtoshelf carries the checkbox state as it is at click time.
					downLoadServiceIntent.putExtra("service_type",
							"downBookFromNetBookFromShowDetail");
					downLoadServiceIntent.putExtra("bookForDownload",
							mNetBookInfo);
					downLoadServiceIntent.putExtra("downloadtoshelf",mCBoxShowOnShelf.isChecked());
					startService(downLoadServiceIntent);
				} else {
					mProgressListener.downloadFail();
					// Lets the user jump to the wireless settings through startWirelessSettings.
					// Cancel only closes the alert.
					new AlertDialog.Builder(NetBookShowDetailActivity.this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.warning)
					.setMessage(R.string.network_not_available_tips)
					.setNegativeButton(
							R.string.alert_dialog_cancel,
							null)
					.setPositiveButton(
							R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {								
									startWirelessSettings();
								}
							})
				    .show();
				}
			} else if (v.getId() == R.id.ShelfSearchButton) {
				// The result comes back through onActivityResult under REQUEST_SEARCH.
				Intent intent_search = new Intent(
						NetBookShowDetailActivity.this,
						ActivitySearchForBook.class).setFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent_search, REQUEST_SEARCH);
			}else if (v.getId() == R.id.RelativeLayoutShownOnShelf) {
				// Tapping anywhere on the row flips the checkbox.
				mCBoxShowOnShelf.setChecked(!mCBoxShowOnShelf.isChecked());

			}else if (v.getId() == R.id.ButtonHome) {
				// With CLEAR_TOP, an existing Main in the task is brought forward and the
				// activities above it are finished. TAB_TO_SHOW selects the shelf page.
				Intent intent = new Intent(NetBookShowDetailActivity.this,
						Main.class);
				intent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(Main.TAB_TO_SHOW, Main.PAGE_SHELF);
				startActivity(intent);
			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		// The search key goes to the same handler as the search button, and it does so even when
		// getView has hidden that button.
		case KeyEvent.KEYCODE_SEARCH:
			onClickListener.onClick(mBtnSearch);
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	protected void onCreate(Bundle savedInstanceState) {
		// Installed before any other setup, so a crash later in onCreate reaches this process-wide
		// handler.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(
					this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net_book_show_detail);
		intent = getIntent();
		
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			mNetBookInfo = (NetBookInfo) bundle
					.getSerializable("bookForDownload");
			isFromTodayRecExtra = bundle.getBoolean(IS_FROM_TODAY_REC_EXTRA);
			if (mNetBookInfo != null) {
				// The title is replaced by SDcardIO.checkBookName's result before anything reads
				// it. The displayed title and the path built by bookExists therefore both use this
				// form.
				mNetBookInfo.setTitle(SDcardIO.checkBookName(mNetBookInfo.getTitle()));
			}
		}
		// Without a book the screen finishes before any views are bound, so getView and initView
		// can assume mNetBookInfo is set.
		if (mNetBookInfo == null) {
			finish();
			return;
		}
		getView();
		initView();

	}

	/**
	 * Looks for <root>/<title>/<title>.epub using the trimmed title. For example, the title " Emma
	 * " gives root/Emma/Emma.epub. An empty file counts as absent.
	 */
	private boolean bookExists(){
		File bookDir = new File(SDcardIO.getTalrarelRootPath() + File.separator
				+ mNetBookInfo.getTitle().trim());
		File bookFile = new File(bookDir + File.separator
				+ mNetBookInfo.getTitle().trim() + ".epub");
		if (bookFile.exists() && bookFile.length() != 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Must run before initView, which uses the views bound here. It also sets the initial enabled
	 * state of the download controls from bookExists.
	 */
	public void getView() {
		mBtnSearch = (Button) findViewById(R.id.ShelfSearchButton);

		mCoverImageView = (ImageView) findViewById(R.id.NetBookCoverImageView);
		mBookNameTextView = (TextView) findViewById(R.id.NetBookNameTextView);
		mAuthorTextView = (TextView) findViewById(R.id.NetBookAuthorTextView);
		mLanguageTextView = (TextView) findViewById(R.id.NetBookLanguageTextView);
		mCategoryTextView = (TextView) findViewById(R.id.NetBookCategoryTextView);

		mDownLoadButton = (Button) findViewById(R.id.NetBookDownLoadButton);
		mSummaryTextView = (TextView) findViewById(R.id.NetBookSummaryTextView);
		mBtnHome=(Button) findViewById(R.id.ButtonHome);
		
		mContainerShowOnShelf = (LinearLayout) findViewById(R.id.RelativeLayoutShownOnShelf);
		mCBoxShowOnShelf = (CheckBox) findViewById(R.id.CheckBoxShowOnShelf);
		mContainerShowOnShelf.setOnClickListener(onClickListener); 

		if (bookExists()) {
			mDownLoadButton.setEnabled(false);
			mContainerShowOnShelf.setEnabled(false);
			mCBoxShowOnShelf.setEnabled(false);
			mDownLoadButton.setText("DownLoaded");
		} else {
			mDownLoadButton.setEnabled(true);
			mContainerShowOnShelf.setEnabled(true);
			mCBoxShowOnShelf.setEnabled(true);
			mDownLoadButton.setText("DownLoad");
		}

		String bookDownLoadUrl = mNetBookInfo.getLinks().get("application/epub+zip");
		// The search button shows only when the book did not come from today's recommendations and
		// its epub link contains "blazer" or "feedbooks".
		if(!isFromTodayRecExtra && (bookDownLoadUrl.contains("blazer")||bookDownLoadUrl.contains("feedbooks"))){
			mBtnSearch.setVisibility(View.VISIBLE);	
		}else{
			mBtnSearch.setVisibility(View.GONE);
		}			
	}

	/**
	 * Fills in the text fields and chooses a cover source in this order: the cache file on disk,
	 * then TodayImageAdapter's cache, then the list adapters' caches. It attaches the click
	 * listeners last.
	 */
	public void initView() {
		
		mBookNameTextView.setText(mNetBookInfo.getTitle().trim());
		mAuthorTextView.setText(mNetBookInfo.getAuthorName().trim());
		mLanguageTextView.setText("Language : "
				+ mNetBookInfo.getLanguage().trim());

		String categoryStr = "";
		ArrayList<String> categories = mNetBookInfo.getCategories();
		int categoriesSize = categories.size();
		// Categories are joined with no separator, so ["Fiction", "Drama"] is shown as
		// "FictionDrama".
		for (int i = 0; i < categoriesSize; i++) {
			categoryStr = categoryStr + categories.get(i);
		}
		mCategoryTextView.setText(getString(R.string.category) + "："
				+ categoryStr);

		// The ImageGetter returns the app icon for every image in the summary HTML, so no image
		// source is ever loaded.
		mSummaryTextView.setText(Html.fromHtml(
				mNetBookInfo.getSummary()
				,
				new Html.ImageGetter() {

					public Drawable getDrawable(String source) {
						Drawable drawable = null;
						drawable = getResources()
								.getDrawable(R.drawable.icon);
						return drawable;
					}
				}, null));

		Map<String, String> links = mNetBookInfo.getLinks();
		String url = links.get("image/jpeg");
		// The cache file's location is derived from the cover URL by NetDataHelper.
		String cacheFileShortLocation = NetDataHelper.formatCacheImageName(url);
		File coverFile = new File(
				NetDataHelper.getImageCacheFilePath(NetDataHelper
						.getImageCacheFilePath(cacheFileShortLocation)));
		if (coverFile.exists() && coverFile.isFile()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(coverFile);
				mCoverBitmap = BitmapFactory.decodeStream(fis);
				// decodeStream returns null when it cannot decode the data, and the default cover
				// is used in that case.
				if (mCoverBitmap != null) {
					mCoverImageView.setBackgroundDrawable(new BitmapDrawable(
							mCoverBitmap));
				} else {
					mCoverImageView
							.setBackgroundResource(R.drawable.default_book_cover);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				mCoverImageView
						.setBackgroundResource(R.drawable.default_book_cover);
			}

		}else if(isFromTodayRecExtra){
			
			String url_today_img = mNetBookInfo.getLinks().get("image/jpeg");
			WeakReference<Bitmap> coverRef = TodayImageAdapter.iconCachMap.get(url_today_img);
			if (coverRef != null && coverRef.get() != null) {
				mCoverBitmap = coverRef.get();
				if (mCoverBitmap == null) {
					mCoverImageView
							.setBackgroundResource(R.drawable.default_book_cover);
				} else {
					mCoverImageView.setBackgroundDrawable(new BitmapDrawable(
							mCoverBitmap));
				}
			}else{
				new Thread(downloadCoverRunnable).start();
			}

		}else {

			// ManybooksAdapter's cache is checked only when NetDataListAdapter has no entry at
			// all. If neither cache yields a live bitmap, no cover is set here and the view keeps
			// its layout background.
			WeakReference<Bitmap> coverRef = NetDataListAdapter.iconCachMap.get(mNetBookInfo.getLinks().get("image/jpeg"));
			if(coverRef == null){
				coverRef = ManybooksAdapter.iconCachMap.get(mNetBookInfo.getLinks().get("image/jpeg"));
				if (coverRef != null && coverRef.get() != null) {
					mCoverBitmap = coverRef.get();
					if (mCoverBitmap == null) {
						mCoverImageView
								.setBackgroundResource(R.drawable.default_book_cover);
					} else {
						mCoverImageView.setBackgroundDrawable(new BitmapDrawable(
								mCoverBitmap));
					}
				}
			}else {
				// The entry exists but its bitmap has been collected. This path shows the default
				// cover and does not download.
				if (coverRef.get() == null) {
					mCoverImageView.setBackgroundResource(R.drawable.default_book_cover);
				} else {
					mCoverImageView
							.setBackgroundDrawable(new BitmapDrawable(coverRef.get()));
				}
			}
		}
		mDownLoadButton.setOnClickListener(onClickListener);
		mBtnSearch.setOnClickListener(onClickListener);
		mBtnHome.setOnClickListener(onClickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_SEARCH:
			if (resultCode == RESULT_OK) {
				String name = data.getExtras().getString(ActivitySearchForBook.KEY_NAME);
				if (!name.equals("")) {
					Intent intent = new Intent();
					intent.putExtra(KEY_SEARCH_NAME, name);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			break;
		}
	}

	@Override
	protected void onStop() {
		// Only the dialog is closed here. mProgressListener stays registered until onDestroy.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		
		super.onStop();
	}

	/**
	 * Targets the settings app's WirelessSettings class directly. If that activity cannot be
	 * found, the exception is printed and nothing else happens.
	 */
	private void startWirelessSettings() {
		try {
			Intent wirelessIntent = new Intent();
			wirelessIntent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
			wirelessIntent
					.setClassName("com.android.settings",
							"com.android.settings.WirelessSettings");
			startActivity(wirelessIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Removes the listener registered for this book, so the service stops calling into this
		// screen's views.
		NetBookDownLoadService.removeProgressListener(mNetBookInfo);
		super.onDestroy();
	}	

}
