/*
 * Hosts three scrollable tabs (library categories, bookshelf and an online site) and acts on the
 * intents that start or reach it. A TAB_TO_SHOW extra records a tab, and onPostResume switches to
 * it once the activity is running. A file URI in the intent data opens that book in the reader,
 * and an http URI hands the link to a background download service. onCreate and onNewIntent run
 * the same intent handling, so a fresh launch and a delivery to a running instance behave alike.
 * The back key asks for confirmation before finishing.
 */
package com.zalratec.books.talrarel.client.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.rentanix.android.ui.ScrollListener;
import com.rentanix.android.ui.ScrollableTabActivity;
import com.rentanix.android.ui.ScrollableTabHost;
import com.zalratec.books.talrarel.client.epub.FBReader;
import com.zalratec.books.talrarel.client.epub.UncaughtExceptionHandler;
import com.zalratec.books.talrarel.model.BookInfo;
import com.zalratec.books.talrarel.model.NetBookInfo;
import com.zalratec.books.talrarel.service.NetBookDownLoadService;
import com.zalratec.books.talrarel.ui.BookShelfActivity;
import com.zalratec.books.talrarel.ui.R;

import java.util.HashMap;

public class Main extends ScrollableTabActivity
        implements ScrollableTabHost.OnTabChangeListener {

	/**
	 * These indexes follow the order in which onCreate adds the tabs: library, shelf, then online.
	 */
	public final static int PAGE_LIBRARY=0;
	public final static int PAGE_SHELF=1;
	public final static int PAGE_ONLINE=2; 
	public static final String TAB_TO_SHOW = "tabtoshow";
	private ScrollableTabHost mTabHost;
	private int mCurrentTab = PAGE_SHELF;
	/**
	 * False while an intent has asked for a tab that onPostResume has not applied yet; true when
	 * no switch is pending.
	 */
	private boolean mIsBack = true;
	/**
	 * Makes the first onPostResume apply mCurrentTab even when the intent had no extras.
	 */
	private boolean mIsfirstTime = true;
    private static boolean mIsFirstLaunch = true;

	/**
	 * Assigned at the end of every onCreate, so it refers to the most recently created Main.
	 */
	public static Main Instance;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this)); 
        setContentView(R.layout.tabs);        
        mTabHost = getTabHost();
        setupTabLibrary();
		setupTabShelf();
		setupTabEbookOnline();
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
        	// getInt yields 0, the library page, when the bundle lacks the key, so extras without
        	// TAB_TO_SHOW still switch to the library tab.
        	mCurrentTab = bundle.getInt(TAB_TO_SHOW);
        	mIsBack = false;
      	}
        Uri epub_uri= getIntent().getData();
        if (epub_uri !=null){
    		String uriString = epub_uri.toString();
        	// The scheme test is a plain prefix match, so "https" links also start with "http" and
        	// take the download branch; data with any other scheme is ignored.
        	if (uriString.startsWith("file")){
        		BookInfo book=new BookInfo();
        		// For the path "/sdcard/books/Alice.epub" this gives "/Alice.epub" and then the
        		// name "/Alice", keeping the slash. A name without a dot is kept whole.
        		String filename=epub_uri.getPath().substring(epub_uri.getPath().lastIndexOf("/"));
    			int lastPoint=filename.lastIndexOf(".");
    			String bookName=lastPoint < 0 ? filename : filename.substring(0,lastPoint);
        		book.setBookName(bookName);
    			// The whole path is kept as the book's location and is parsed back into a Uri for
    			// the reader.
    			book.setBookDirPath(epub_uri.getPath());
    			startReadActivity(book);
        	}else if (uriString.startsWith("http")){
        		downloadBook(epub_uri);
        	}
    		
        }
        Instance=Main.this;
        mIsFirstLaunch=false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	
    	Bundle bundle = intent.getExtras();
        if(bundle != null) {
        	mCurrentTab = bundle.getInt(TAB_TO_SHOW);
        	mIsBack = false;
      	}
        Uri epub_uri= intent.getData();
        if (epub_uri !=null){
        	String uriString = epub_uri.toString();
        	if (uriString.startsWith("file")){
        		BookInfo book=new BookInfo();
        		// Same name derivation as in onCreate.
        		String filename=epub_uri.getPath().substring(epub_uri.getPath().lastIndexOf("/"));
    			int lastPoint=filename.lastIndexOf(".");
    			String bookName=lastPoint < 0 ? filename : filename.substring(0,lastPoint);
        		book.setBookName(bookName);
    			book.setBookDirPath(epub_uri.getPath());
    			startReadActivity(book);
        	}else if (uriString.startsWith("http")){
        		downloadBook(epub_uri);
        	}
    		
        }	
    }
    private void downloadBook(Uri book){
    	// The URL becomes the only link of a NetBookInfo, filed under the EPUB MIME type, and the
    	// service_type extra names the operation for the service.
    	NetBookInfo mBookForDownload=new NetBookInfo();
		HashMap<String, String> links=new HashMap<String, String>();
		links.put("application/epub+zip",book.toString());
		mBookForDownload.setLinks(links);
		Intent intent = new Intent(Main.this,
				NetBookDownLoadService.class);
		intent.putExtra("service_type",
				"downloadfromurl");
		intent.putExtra("bookForDownload",mBookForDownload);
		startService(intent);  
    }
    private void startReadActivity(BookInfo book){
		try {
			book.getBookName();
			Intent intent = new Intent(Main.this, FBReader.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setAction(Intent.ACTION_VIEW);
			// If no activity can handle this ACTION_VIEW intent, the catch below shows a toast
			// instead of letting the exception escape.
			intent.setData(Uri.parse(book.getBookDirPath()));
			startActivityForResult(intent, 0);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(
					Main.this,
					R.string.readeput_activity_not_found,
					Toast.LENGTH_LONG).show();		
		}
		
	}
    /**
     * Tabs take their indexes from the order they are added: this one is 0, the shelf 1 and the
     * online tab 2.
     */
    private void setupTabLibrary() {
		Intent intent = new Intent(this, LibCategoryActivity.class);
		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator("Tab1")
				.setContent(intent));
	}

	private void setupTabShelf() {
		Intent intent = new Intent(this, BookShelfActivity.class);
		mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator("Tab2")
				.setContent(intent));
    }
	
	
	private void setupTabEbookOnline() {
		Intent intent = new Intent(this,EpubWebsiteActivity.class);
		mTabHost.addTab(mTabHost.newTabSpec("tab3")
				.setIndicator("Tab3")
				.setContent(intent)
				.setScrollListener(new ScrollListener() {
					public boolean canScroll(int x, int y,
							int velocityX, int velocityY) {
						// True when y lies in the lower half of the display or within the top 200
						// pixels; on a display 800 pixels high, y=300 gives false and y=500 gives
						// true.
						return (y > getResources()
								.getDisplayMetrics().heightPixels / 2)
								|| (y < 200);
					}
				}));
	}    
    
    
    public void onTabChanged(String tabId) {
		View currentView = mTabHost.getCurrentView();
	
		// Keeps mCurrentTab in step with switches made by the user, and the new content view is
		// laid out again.
		mCurrentTab = mTabHost.getCurrentTab();
		if (currentView != null) {
			currentView.requestLayout();
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// The back key is always consumed here: the dialog's OK button finishes the activity,
		// Cancel leaves it open, and super never sees the key.
		case KeyEvent.KEYCODE_BACK:
			new AlertDialog.Builder(Main.this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.alert_dialog_exit_app_title)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Main.this.finish();
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create().show();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Runs on the first resume or after an intent has asked for a tab. The switch is posted to
		// the tab host so it runs later on the UI thread. Both flags are then reset so that later
		// resumes keep the tab the user last chose.
		if (mIsfirstTime || !mIsBack) {
			mTabHost.post(new Runnable() {
				public void run() {
					mTabHost.setCurrentTab(mCurrentTab);
				}
			});

			mIsBack = true;
			mIsfirstTime = false;
		}

	}

    public void flingToPage(int page) {
		// The page uses the same indexes as the PAGE_ constants.
		getTabHost().getTabContentView().flingToPage(page);
	}

    @Override
    protected void onDestroy() {
    	// The tabs are cleared before the superclass tears the activity down.
    	mTabHost.clearAllTabs();
		super.onDestroy();
	}

    @Override
	protected void onPause() {
		super.onPause();
	}
}
