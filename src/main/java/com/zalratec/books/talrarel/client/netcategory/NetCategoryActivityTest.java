/*
 * Lets the user browse book catalogue feeds from the net, starting at the URL passed in the
 * launching Intent, and open books for download. GetNetDataTask fetches and SAX-parses a feed with
 * FeedHandle off the UI thread, caches the result by URL in mNetDataInfoHashMap, and then either
 * shows it in the ListView or hands a non-Atom page to another app. Tapping a category pushes the
 * current URL on mRootURLStack and loads the child, and the back key pops it again. The footer row
 * starts GetNextDataTask, which appends the next page. Search runs refreshList on a plain thread.
 * All view changes go through mHandler messages or onPostExecute so that they run on the main
 * thread.
 */
package com.zalratec.books.talrarel.client.netcategory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.zalratec.books.talrarel.Utilities.SecurityUtil.SecurityUtil;
import com.talvaren.network.HttpClient;
import com.zalratec.books.talrarel.Utilities.tool.NetDataHelper;
import com.zalratec.books.talrarel.Utilities.tool.NetworkStateWatcher;
import com.zalratec.books.talrarel.Utilities.tool.SDcardIO;
import com.zalratec.books.talrarel.client.adapter.NetDataListAdapter;
import com.zalratec.books.talrarel.client.ui.ActivitySearchForBook;
import com.zalratec.books.talrarel.client.ui.Main;
import com.zalratec.books.talrarel.client.ui.NetBookShowDetailActivity;
import com.zalratec.books.talrarel.model.CateLogInfo;
import com.zalratec.books.talrarel.model.NetBookInfo;
import com.zalratec.books.talrarel.model.NetDataInfo;
import com.zalratec.books.talrarel.ui.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * this activity is to show the net data:including book catalog, book author, book type, to let user search the 
 * book on the net and download it to reading.
 */
public class NetCategoryActivityTest extends Activity {
	private static final String TAG       = "NetCategoryActivityTest";
	/**
	 * Used as the request code for NetBookShowDetailActivity, not as a result code.
	 * onActivityResult reads a "searchForBooks" extra when this request returns RESULT_OK.
	 */
	public static final int    RESULT_SHOW_DETAIL = 0;    //to download book for reading
	/**
	 * Request code for ActivitySearchForBook; its result carries the search key in the "name"
	 * extra.
	 */
	private static final int REQUEST_SEARCH_NET = 2;  //search books on the net
	/**
	 * Value 8 comes after the message codes 0 to 7 declared further down, so every case in
	 * mHandler's switch stays distinct.
	 */
	private static final int MSG_SHOW_DIALOG_NETEORK_NOT_AVAILABLE = 8; //network is not available

	/** server url define **/
	public static final String FEED_BOOKS_SERVER_ATOM = "http://www.feedbooks.com/catalog.atom";

	/**
	 * GetNetDataTask and onPostExecute match this host by substring to pick the SecurityUtil
	 * request path and to force list display.
	 */
	public static final String LOCAL_SERVER_ATOM = "http://www.bookhub.example/catalog.atom";

	/**
	 * searchBookOnNetRunnable appends "books/search.atom?query=" to this prefix when the current
	 * root URL contains it.
	 */
	public static final String LOCAL_SERVER = "http://www.bookhub.example/";

	public static final String LOCAL_SERVER_TEST = "http://www.bookhub.example/";

	// url type
	public static final String XML_TYPE = "/xml";
	/**
	 * XML_TYPE and ATOM_TYPE are the substrings checkContentTypeIsAtom looks for in an HTTP
	 * Content-Type. HTML_TYPE is not part of that check.
	 */
	public static final String ATOM_TYPE = "/atom";
	public static final String HTML_TYPE = "/html";

	/**
	 * Prefix that searchBookOnNetRunnable tests first, so a root URL containing it gets that
	 * server's search URL.
	 */
	public static final String FEED_BOOKS_SERVER = "http://www.feedbooks.com/";

	/**
	 * A new task is built for every navigation because an AsyncTask instance can execute only
	 * once. The reference is kept so that the progress dialog key listener can cancel it.
	 */
	GetNetDataTask mGetNetDataTask;    //retrieved net data from the net
	GetNextDataTask mGetNextDataTask;
	private NetDataListAdapter mAdapter;
	private ListView mListView;
	/**
	 * The single footer instance, shared by checkfooter, the handler cases and both tasks, which
	 * toggle its two child views between idle and loading.
	 */
	View mFootView;                                                                      //in case the list will not refreshed beyond the screen,we add foot view
	/**
	 * Set only by MSG_ADD_FOOTER_VIEW and cleared on removal. checkfooter adds the footer without
	 * touching this flag.
	 */
	boolean hasFooterView;
	FrameLayout     mEmptyFrameLayout;
	/**
	 * Parent catalogue URLs. A category tap pushes the current mRootURL, and the back key pops it
	 * to reload that page.
	 */
	private Stack<String> mRootURLStack;

	/**
	 * The data behind the visible list. It is replaced on the main thread by the tasks and the
	 * handler, and it is read by the item click and scroll listeners.
	 */
	private NetDataInfo mNetDataInfo;
	/**
	 * Keyed by the trimmed, space-to-plus URL. Entries are added after a successful parse and
	 * never evicted, so going back to a page reuses its data without a network request.
	 */
	private HashMap<String, NetDataInfo> mNetDataInfoHashMap;
	private String mRootURL;
	private Button mBtnSearch;
	private Button mBtnToShelf;

	/** for the no network remind **/
	private final NetworkStateWatcher mNetworkStateWatcher = new NetworkStateWatcher();

	private Context mContext;

	/**
	 * Built in onCreate but not shown there. MSG_SHOW_PROGRESS_DIALOG replaces it with a shown
	 * one, and it is set to null after dismissal so that the null checks prevent a second dismiss.
	 */
	private ProgressDialog mProfressDialog;  //loading the net data

	/**
	 * Written on the main thread in onActivityResult and read by searchBookOnNetRunnable on its
	 * own thread.
	 */
	private String mSearchResult;

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net_category);
		// Must run before checkSearchButton, because that method uses mBtnSearch, which is
		// assigned here.
		getView();

		SystemClock.setCurrentTimeMillis(222);
		File file = Environment.getExternalStorageDirectory();

		mContext = this;
		mNetDataInfo = new NetDataInfo();
		mRootURLStack = new Stack<String>();
		mNetDataInfoHashMap = new HashMap<String, NetDataInfo>();
		// The launching Intent must carry a "selectWebsite" string extra, because
		// checkSearchButton calls contains on the returned value.
		mRootURL = getExtraFromBundle();

		checkSearchButton(mRootURL);

		mNetworkStateWatcher.register(this); //regist for network state monitor
		mNetworkStateWatcher.setStateListener(mStateListener);

		// Only a placeholder dialog. GetNetDataTask asks the handler for a new one that is
		// actually shown.
		mProfressDialog = new ProgressDialog(mContext);
		mProfressDialog.setIndeterminate(true);
		mProfressDialog.setMessage("Loading...");
		mProfressDialog.setOnKeyListener(mProgressKeyListener);

		mNetworkStateWatcher.register(this); //regist for network state monitor
		mNetworkStateWatcher.setStateListener(mStateListener);
		// Without a connection nothing is fetched, and the alert offers wireless settings or
		// closes the activity. Otherwise the first page loads from mRootURL.
		boolean has = mNetworkStateWatcher.scanNetwork(this);
		if (!has) {
			mHandler.sendEmptyMessage(MSG_SHOW_DIALOG_NETEORK_NOT_AVAILABLE);
		} else {
			mGetNetDataTask = new GetNetDataTask();
			mGetNetDataTask.execute((Void)null);
		}

	} 

	public void checkSearchButton(String rootURL) {
		// Plain substring test: a root URL containing either host name shows the button, and any
		// other URL hides it but keeps its layout space.
		if (rootURL.contains("bookhub") || rootURL.contains("feedbooks")) {
			mBtnSearch.setVisibility(View.VISIBLE);
		} else {
			mBtnSearch.setVisibility(View.INVISIBLE);
		}
		
	}

	private void getView() {
		mEmptyFrameLayout = (FrameLayout) findViewById(R.id.empty_view);
		mListView = (ListView) findViewById(R.id.NetCategory_MainListView);
		mWebView = (WebView) findViewById(R.id.NetCategory_MainWebView);

		mWebView.setDownloadListener(mDownloadListener);
		// Each clicked link is loaded into mWebView itself, so the page does not leave for an
		// external browser.
		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		configWebView(mWebView);

		// The empty view is hidden at first. checkfooter makes it visible when it first adds the
		// footer.
		mListView.setEmptyView(mEmptyFrameLayout);
		mEmptyFrameLayout.setVisibility(View.GONE);

		// Inflated once with no parent so the same view can be added to and removed from the list
		// repeatedly.
		mFootView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		mFootView.setOnClickListener(mFooterOnClickListener);

		mBtnSearch = (Button) findViewById(R.id.NetSearchButton);
		mBtnToShelf = (Button) findViewById(R.id.NetToShelfButton);

		mBtnToShelf.setOnClickListener(mOnToShefBtnClickListener);
		mBtnSearch.setOnClickListener(mOnSearchBtnClickListener);
	}

	/**
	 * get the site url to enter the net store at first
	 * @return
	 */
	private String getExtraFromBundle() {
		Intent i = getIntent();
		// getExtras is null when the Intent has no extras, so the caller must always supply at
		// least the "selectWebsite" extra.
		return i.getExtras().getString("selectWebsite");
	}

	/**
	 * configuration the web view
	 * @param webView
	 */
	public void configWebView(WebView webView) {
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(true);
		// A scale of 0 leaves the initial zoom to the WebView default, which works together with
		// the wide viewport set below.
		webView.setInitialScale(0);

		WebSettings webSettings = webView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		// JavaScript is on, but scripts may not open new windows on their own.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setLightTouchEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setNavDump(true);
		webSettings.setPluginsEnabled(true);
		webSettings.setNeedInitialFocus(true);
	}

	private boolean checkContentTypeIsAtom(String contentType) {
		// Substring match, so "application/atom+xml; charset=utf-8" contains "/atom" and is true,
		// and "text/xml" is also true, while "text/html" is false.
		return (contentType.contains(XML_TYPE) || contentType.contains(ATOM_TYPE));
	}

	private void startWirelessSettings() {
		try {
			Intent wirelessIntent = new Intent();
			wirelessIntent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
			// Names the settings component explicitly. If a device lacks it, the
			// ActivityNotFoundException is caught and only logged, and the user stays on this
			// screen.
			wirelessIntent.setClassName("com.android.settings",
					"com.android.settings.WirelessSettings");
			startActivity(wirelessIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * check the foot view whether exist
	 */
	private void checkfooter() {
		// Decides on two facts, whether a footer is attached and whether a next-page URL exists.
		// For example, a first page with a next URL and no footer gets the footer, and a last page
		// with a footer loses every copy. An attached footer with a next URL is left as it is.
		if (mListView.getFooterViewsCount() == 0 && mNetDataInfo.getNextURL() != null) {
			mEmptyFrameLayout.setVisibility(View.VISIBLE);
			mListView.addFooterView(mFootView);
		} else if (mListView.getFooterViewsCount() == 0 && mNetDataInfo.getNextURL() == null) {
			mListView.removeFooterView(mFootView);
		} else if (mListView.getFooterViewsCount() > 0 && mNetDataInfo.getNextURL() != null) {
			mListView.getFooterViewsCount();
		} else if (mListView.getFooterViewsCount() > 0 && mNetDataInfo.getNextURL() == null) {
			int footCount = mListView.getFooterViewsCount();
			for (int i = 0; i < footCount; i++) {
				mListView.removeFooterView(mFootView);
			}
		}
	}

	/**
	 * according to the url to refresh the list
	 * @param rootUrlString
	 */
	public void refreshList(String rootUrlString) {
		// Blocking network call, run from searchBookOnNetRunnable on a worker thread. It follows
		// GetNetDataTask's fetch and parse steps but does not check the content type, and it
		// leaves the view update to MSG_REFRESH_LIST.
		String rootUrl = rootUrlString.trim();
		SAXParserFactory spf   = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true); // the handlers match on localName

		String str = SDcardIO.getRootPath() + File.separator + "NetDataCache"
				+ File.separator + rootUrl.hashCode();

		// A cache hit skips the whole fetch and goes straight to the refresh message.
		mNetDataInfo = mNetDataInfoHashMap.get(rootUrl);

		if (mNetDataInfo == null) {
			try {
				SAXParser parser = spf.newSAXParser();
				XMLReader xmlreader = parser.getXMLReader();
				FeedHandle theRssHandler = new FeedHandle();
				xmlreader.setContentHandler(theRssHandler);
				// Hosts other than the local server are streamed straight from the URL into the
				// SAX parser.
				if (rootUrl.contains("http://www.bookhub.example") == false)	{
					URL url  = new URL(rootUrl);
					InputSource is = new InputSource(url.openStream());
					xmlreader.parse(is);

					mNetDataInfo = new NetDataInfo();
					mNetDataInfo.setData(theRssHandler.getFeeds()) ;
					int itemSize = mNetDataInfo.data.size();
					mNetDataInfo.setType(theRssHandler.getType());

					mNetDataInfo.setNextURL(theRssHandler.getNextURL());
					mNetDataInfo.setType(theRssHandler.getType());

					// Walks backwards so that removing index i does not shift entries not yet
					// visited. For titles [A, Profile, Profile], i=2 and i=1 are removed and A
					// stays.
					for (int i = itemSize - 1; i >= 0; i--){
						if (mNetDataInfo.getType() == FeedHandle.TYPE_CATALOG &&
								((CateLogInfo)mNetDataInfo.data.get(i)).getTitle().trim().equals("Profile")) { //remove "Profile" from cate data
							mNetDataInfo.data.remove(i);
						}
					}
					// Only a successful parse is cached. Failures below are rebuilt on every call.
					mNetDataInfoHashMap.put(rootUrl, mNetDataInfo);

				} else {

					// The local server is read through SecurityUtil.HttpRequest as one string. A
					// null reply becomes an empty book list that is not cached, so the next
					// attempt asks again.
					String queryResponse = SecurityUtil.HttpRequest(rootUrl);

					if (queryResponse == null) {
						mNetDataInfo = new NetDataInfo();
						mNetDataInfo.setType(FeedHandle.TYPE_BOOK);
						mNetDataInfo.setData(new ArrayList());
					} else {
						// getBytes with no argument encodes in the platform default charset before
						// the parser reads the bytes back.
						InputSource is = new InputSource(new ByteArrayInputStream(queryResponse.getBytes()));
						xmlreader.parse(is);
						mNetDataInfo = new NetDataInfo();
						mNetDataInfo.setData(theRssHandler.getFeeds()) ;
						mNetDataInfo.setType(theRssHandler.getType());

						mNetDataInfo.setNextURL(theRssHandler.getNextURL());
						mNetDataInfo.setType(theRssHandler.getType());

						mNetDataInfoHashMap.put(rootUrl, mNetDataInfo);
					}
				} 
			} catch(Exception e) {
				// Any failure, whether a bad URL, IO or parse error, or a cast error in the
				// Profile filter, leaves an empty catalogue with no next URL. That empty catalogue
				// is shown rather than an error.
				ArrayList<CateLogInfo> mCategorys = new ArrayList<CateLogInfo>();
				mNetDataInfo = new NetDataInfo();
				mNetDataInfo.setType(FeedHandle.TYPE_CATALOG);
				mNetDataInfo.setData(mCategorys);
				mNetDataInfo.setNextURL(null);
			}
		}

		if (mNetDataInfo == null) {
			ArrayList<CateLogInfo> mCategorys = new ArrayList<CateLogInfo>();
			mNetDataInfo = new NetDataInfo();
			mNetDataInfo.setType(FeedHandle.TYPE_CATALOG);
			mNetDataInfo.setData(mCategorys);
			mNetDataInfo.setNextURL(null);
		}
		// The adapter and footer are rebuilt by the handler on the main thread, because this
		// method runs on a worker thread.
		mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
	}

	@Override
	protected void onPause() {

		if (mAdapter != null) {
			// Stops the adapter's background downloads while the activity is not in front.
			// onScrollStateChanged restarts them on the next idle scroll.
			mAdapter.stopDownloadTask();
		}
		super.onPause();
	}

	private String formatUrl(String url) {
		return url.trim().replace(" ", "+");
	}

	/**
	 *  in case the foot view exists and click the back to mRootURLStack.pop() as the current
	 *  show net data
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key walks up the catalogue history: it stops adapter downloads, drops the
		// footer, cancels a running next-page task and reloads the popped URL, usually from the
		// cache. With an empty stack the default handling finishes the activity.
		boolean isCaptured = false;

		if (KeyEvent.KEYCODE_BACK == keyCode) {

			if (mAdapter != null) {
				mAdapter.stopDownloadTask();
			}
			
			mHandler.sendEmptyMessage(MSG_REMOVE_FOOTER_VIEW);
			if (mRootURLStack.size() > 0) {
				mRootURL = mRootURLStack.pop();
				if(mGetNextDataTask != null) {
					mGetNextDataTask.cancel(true);
				}
				mGetNetDataTask = new GetNetDataTask();
				mGetNetDataTask.execute((Void)null);

				isCaptured = true; 
			} else {
				isCaptured = super.onKeyDown(keyCode, event);
			}
		} else {
			isCaptured = super.onKeyDown(keyCode, event);
		}
		return isCaptured;
	}

	// 读取一个对象到文件
	public NetDataInfo getNetDataInfoFromFile(String FilePath) {
		// Reads one Java-serialized NetDataInfo, so that class must implement Serializable. Any IO
		// or class error is logged and the method returns null.
		NetDataInfo netData = null;
		try {

			FileInputStream in = new FileInputStream(FilePath);
			ObjectInputStream objectIn = new ObjectInputStream(in);
			netData = (NetDataInfo) objectIn.readObject();
			in.close();
			objectIn.close();

		} catch (IOException e) {
			e.printStackTrace();

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return netData;

	}

	// 保存一个对象到文件
	public void saveNetDataInfoToFile(String FilePath, NetDataInfo netData) {
		try {
			// Writes netData with Java serialization and replaces any existing file at that path.
			// Errors are logged and not rethrown.
			FileOutputStream fileOut = new FileOutputStream(FilePath);
			ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(netData);
			objectOut.close();
			fileOut.close();

		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flurry statistic
	 */
	@Override
	public void onStart() {
		super.onStart();
		com.flurry.android.FlurryAgent.setCaptureUncaughtExceptions(true);
		// Starts an analytics session; onStop ends it, so the two calls stay paired per visible
		// period.
		com.flurry.android.FlurryAgent.onStartSession(this,
				"YOUR_FLURRY_API_KEY");
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setUserId("test_user");
		FlurryAgent.setReportLocation(true);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		com.flurry.android.FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		// Matches the register calls in onCreate so that the watcher no longer calls
		// mStateListener after the activity is gone.
		mNetworkStateWatcher.unregister(this); // stop monitor network

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both branches start searchBookOnNetRunnable on a new thread, because refreshList
		// performs blocking network I/O. The detail request also skips a null key, while the
		// search request checks only for an empty string.
		switch (requestCode) {
		case RESULT_SHOW_DETAIL:
			if (resultCode == RESULT_OK) {
				mSearchResult = data.getStringExtra("searchForBooks");
				if (mSearchResult == null || mSearchResult.equals("")) {
					break;
				}
				new Thread(searchBookOnNetRunnable).start();
			}
			break;

		case REQUEST_SEARCH_NET:
			if (resultCode == RESULT_OK) {
				mSearchResult = data.getExtras().getString("name");
				if (!mSearchResult.equals("")) {
					new Thread(searchBookOnNetRunnable).start();
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class GetNetDataTask extends AsyncTask<Void, Void, Void> {

		private String rootUrlString;
		/**
		 * Replaced in doInBackground by a cached entry, a freshly parsed page or an empty
		 * fallback, so onPostExecute never sees this initial object.
		 */
		private NetDataInfo netDataInfo = new NetDataInfo();
		/**
		 * Stays "" unless a direct HTTP fetch ran. Cache hits and the SecurityUtil path leave it
		 * unchanged.
		 */
		private String contentType = "";

		@Override
		protected Void doInBackground(Void... arg0) {
			// Posting to mHandler, which was created on the main thread, lets the background
			// thread show the dialog.
			mHandler.sendEmptyMessage(MSG_SHOW_PROGRESS_DIALOG);

			// The URL gets the same formatting as in refreshList, so both paths hit the same cache
			// keys.
			rootUrlString = formatUrl(mRootURL);
			rootUrlString = rootUrlString.trim();
			SAXParserFactory spf   = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true); // the handlers match on localName

			String str = SDcardIO.getRootPath() + File.separator + "NetDataCache"
					+ File.separator + rootUrlString.hashCode();

			netDataInfo = mNetDataInfoHashMap.get(rootUrlString);

			if (netDataInfo == null) {
				try {
					SAXParser parser = spf.newSAXParser();
					XMLReader xmlreader = parser.getXMLReader();
					FeedHandle theRssHandler = new FeedHandle();
					xmlreader.setContentHandler(theRssHandler);

					// URLs containing any of the three listed hosts go through
					// SecurityUtil.HttpRequest. All others use a plain HttpURLConnection.
					if ((rootUrlString.contains("http://www.bookhub.example") == false) && 
							(rootUrlString.contains("172.16.2.35") == false) &&
							(rootUrlString.contains("www.partnerbooks.example") == false))	{
						URL url  = new URL(rootUrlString);

						URL requrl = new URL(HttpClient.encodeUrlString(rootUrlString));
						
						HttpURLConnection http = (HttpURLConnection) url.openConnection();
						// 30 s is only the connect timeout. No read timeout is set here.
						http.setConnectTimeout(30000);
						http.setRequestProperty("characterSet", "UTF-8");
						// URLs containing "shucang" also get a custom User-Agent header.
						if(rootUrlString.contains("shucang") ) {
							http.setRequestProperty("User-Agent", "TalrarelReader"); 
						}

						InputStream in = http.getInputStream();
						contentType = http.getContentType();

						netDataInfo = new NetDataInfo();
						netDataInfo.setContentType(contentType);
						// A non-Atom reply is kept as an HTML string with TYPE_HTML and is not
						// cached. onPostExecute then opens the URL in another app.
						if (checkContentTypeIsAtom(contentType) == false) {

							netDataInfo.setType(FeedHandle.TYPE_HTML);

							String htmlStr = NetDataHelper.convertInputStreamToString(in);
							netDataInfo.setHtmlStr(htmlStr);

						} else {

							InputSource is = new InputSource(in);
							xmlreader.parse(is);

							netDataInfo.setData(theRssHandler.getFeeds());
							int itemSize = netDataInfo.data.size();
							netDataInfo.setType(theRssHandler.getType());

							netDataInfo.setNextURL(theRssHandler.getNextURL());
							netDataInfo.setType(theRssHandler.getType());

							for (int i = itemSize - 1; i >= 0; i--){
								if (netDataInfo.getType() == FeedHandle.TYPE_CATALOG &&
										((CateLogInfo)netDataInfo.data.get(i)).getTitle().trim().equals("Profile")) { //remove "Profile" from cate data
									netDataInfo.data.remove(i);
								}
							}
							// Only parsed Atom or XML pages are cached. HTML pages are fetched
							// again each time.
							mNetDataInfoHashMap.put(rootUrlString, netDataInfo);
						}
					} else {

						String queryResponse = SecurityUtil.HttpRequest(rootUrlString);

						if (queryResponse == null) {
							netDataInfo = new NetDataInfo();
							// A null reply shows as an empty book list rather than a catalogue.
							netDataInfo.setType(FeedHandle.TYPE_BOOK);
							netDataInfo.setData(new ArrayList());
						} else {
							InputSource is = new InputSource(new ByteArrayInputStream(queryResponse.getBytes()));
							xmlreader.parse(is);
							netDataInfo = new NetDataInfo();
							netDataInfo.setData(theRssHandler.getFeeds()) ;
							netDataInfo.setType(theRssHandler.getType());

							netDataInfo.setNextURL(theRssHandler.getNextURL());
							netDataInfo.setType(theRssHandler.getType());

							mNetDataInfoHashMap.put(rootUrlString, netDataInfo);
						}
					} 
				} catch(Exception e) {
					// Any exception gives an empty catalogue with no next URL, which removes the
					// footer in checkfooter.
					ArrayList<CateLogInfo> mCategorys = new ArrayList<CateLogInfo>();
					netDataInfo = new NetDataInfo();
					netDataInfo.setType(FeedHandle.TYPE_CATALOG);
					netDataInfo.setData(mCategorys);
					netDataInfo.setNextURL(null);
				}
			}

			if (netDataInfo == null) {
				ArrayList<CateLogInfo> mCategorys = new ArrayList<CateLogInfo>();
				netDataInfo = new NetDataInfo();
				netDataInfo.setType(FeedHandle.TYPE_CATALOG);
				netDataInfo.setData(mCategorys);
				netDataInfo.setNextURL(null);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// List mode is used when the stored content type is XML or Atom, or when the URL names
			// one of the two listed hosts. Any other page is passed to the system as a view
			// Intent.
			if ((contentType != null && checkContentTypeIsAtom(netDataInfo.getContentType())) ||
					(rootUrlString.contains("http://www.bookhub.example")) ||
					(rootUrlString.contains("http://www.partnerbooks.example")) ) {
				mListView.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);

				// Only here does the fetched page become the current data that the click, scroll
				// and next-page code read.
				mNetDataInfo = netDataInfo;
				if (hasFooterView) {
					mListView.removeFooterView(mFootView);
					hasFooterView = false;
				}

				if (mNetDataInfo == null) {
					mNetDataInfo = new NetDataInfo();
					mNetDataInfo.setType(FeedHandle.TYPE_BOOK);
					mNetDataInfo.setData(new ArrayList());
				} 

				// Both known types build the same adapter. Any other type keeps the previous
				// mAdapter.
				switch (mNetDataInfo.getType()) {
				case FeedHandle.TYPE_CATALOG:
					mAdapter = new NetDataListAdapter(NetCategoryActivityTest.this, mNetDataInfo);
					break;
				case FeedHandle.TYPE_BOOK:
					mAdapter = new NetDataListAdapter(NetCategoryActivityTest.this, mNetDataInfo);
					break;
				}

				// checkfooter runs before setAdapter because older Android versions accept footer
				// views only before an adapter is set.
				checkfooter();
				mListView.setAdapter(mAdapter);
				mListView.setOnItemClickListener(onItemClickListener);
				mListView.setOnScrollListener(mOnScrollListener);

				if (mProfressDialog != null && mProfressDialog.getContext() != null && !isFinishing()) {
					// Setting the field to null after dismissal makes the shared guard skip it if
					// the dismiss message arrives later.
					mProfressDialog.dismiss();
					mProfressDialog = null;
				}

				// restore the foot view
				mFootView.setEnabled(true);
				// Puts the footer back in its idle state in case a next-page load was interrupted.
				mFootView.findViewById(R.id.list_footer_main).setVisibility(View.VISIBLE);
				mFootView.findViewById(R.id.loading_foot).setVisibility(View.INVISIBLE);

			} else {

				Uri uri = Uri.parse(rootUrlString);
				// The user leaves for whichever app handles the URL. The list and mNetDataInfo
				// keep the previous page.
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);

				if (mProfressDialog != null && mProfressDialog.getContext() != null && !isFinishing()) {
					mProfressDialog.dismiss();
					mProfressDialog = null;
				}
			}
			super.onPostExecute(result);
		}
	}

	//load the next page of net data when the foot view is clicked
	private class GetNextDataTask extends AsyncTask<Void, Void, Void> {

		/**
		 * If clone throws, this empty object remains. Its next URL then fails to parse, and
		 * onPostExecute installs it.
		 */
		NetDataInfo netDataInfo = new NetDataInfo();

		@Override
		protected Void doInBackground(Void... arg0) {
			mHandler.sendEmptyMessage(MSG_SHOW_LOADING_FOOT);

			try {
				// Works on the object returned by clone and installs it only in onPostExecute.
				netDataInfo = (NetDataInfo)mNetDataInfo.clone(); //get the net data which may not the all data. get the next url for 
				//get the rest data 
			} catch (CloneNotSupportedException e) {
			} 

			SAXParserFactory spf   = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true); // the handlers match on localName

			if (netDataInfo != null) {

				String url = netDataInfo.getNextURL();
				String nextURL;

				try {
					URL rssUrl  = new URL(url);
					SAXParser parser = spf.newSAXParser();
					XMLReader xmlreader = parser.getXMLReader();
					FeedHandle theRssHandler = new FeedHandle();
					xmlreader.setContentHandler(theRssHandler);

					InputSource isource = new InputSource(rssUrl.openStream()); 
					isource.setEncoding("utf-8");

					// The three listed host substrings go through SecurityUtil.HttpRequest, the
					// rest through a direct stream. The host list differs from the one in
					// GetNetDataTask.
					if ((url.contains("bookhub") == false) && 
							(url.contains("172.16.2.35") == false) &&
							(url.contains("catalog2.example") == false))	{
						InputSource is = new InputSource(rssUrl.openStream());
						xmlreader.parse(is);
						//after parser, if cancel is true, then discard the parser data and return
						if (isCancelled() == false) {
							nextURL = theRssHandler.getNextURL();
							// A page of another type is not appended, but the next URL still
							// advances here, so the footer moves past it.
							if(netDataInfo.getType() == theRssHandler.getType()){
								netDataInfo.data.addAll(theRssHandler.getFeeds());
							}

							netDataInfo.setNextURL(nextURL);
						}
					} else {
						String queryResponse = SecurityUtil.HttpRequest(url);
						if (queryResponse == null) {
							// no answer: the pages loaded so far stay, and the footer can ask again
						} else {
							InputSource is = new InputSource(new ByteArrayInputStream(queryResponse.getBytes()));
							xmlreader.parse(is);
							if (isCancelled() == false) {
								nextURL = theRssHandler.getNextURL();
								// On this path the next URL advances only when the types match.
								if(netDataInfo.getType() == theRssHandler.getType()){
									netDataInfo.data.addAll(theRssHandler.getFeeds());
									netDataInfo.setNextURL(nextURL);
								}
							}
						}
					} 

				} catch (ParserConfigurationException e) {  
					// Errors are only logged. netDataInfo keeps the pages loaded so far, so
					// onPostExecute redraws the same list.
					e.printStackTrace();
				} catch (SAXException e) {  
					e.printStackTrace();
				} catch (IOException e) {  
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			mNetDataInfo = netDataInfo;
			// A fresh adapter is built over the grown data because the list's adapter is replaced
			// rather than notified.
			mAdapter     = new NetDataListAdapter(mContext, mNetDataInfo);
			checkfooter();
			mListView.setAdapter(mAdapter);
			// Jumps back 25 rows from the end. With 75 rows the list lands on row 50.
			mListView.setSelection(mAdapter.getCount() - 25);

			// Re-enables the footer that MSG_SHOW_LOADING_FOOT disabled, so the user can ask for
			// the following page.
			mFootView.setEnabled(true);
			mFootView.findViewById(R.id.list_footer_main).setVisibility(View.VISIBLE);
			mFootView.findViewById(R.id.loading_foot).setVisibility(View.INVISIBLE);

			mNetDataInfoHashMap.remove(mRootURL);
			// Stores all loaded pages under mRootURL, so coming back to this catalogue shows them
			// without reloading.
			mNetDataInfoHashMap.put(mRootURL, mNetDataInfo);

			super.onPostExecute(result);
		}
	} 


	//#################################### Constant Field Define #############################
	public static final int    MSG_SHOW_PROGRESS_DIALOG = 0;
	/**
	 * Message codes for mHandler start at MSG_SHOW_PROGRESS_DIALOG = 0 above and run to 7.
	 * MSG_SHOW_DIALOG_NETEORK_NOT_AVAILABLE = 8 is declared with the other top fields.
	 */
	public static final int    MSG_DISMISS_PROGRESS_DIALOG = 1;
	public static final int    MSG_REFRESH_LIST = 2;
	public static final int    MSG_ADD_FOOTER_VIEW = 3;
	public static final int    MSG_REMOVE_FOOTER_VIEW = 4;
	public static final int    MSG_SHOW_LOADING_FOOT = 5;
	public static final int    MSG_DISMISS_LOADING_FOOT = 6;
	public static final int    MSG_NOTIFY_DATA_LIST_CHANGE = 7;
	//when the progress dialog is showing, if the user press the back key, 
	//the download net data task will be canceled
	DialogInterface.OnKeyListener mProgressKeyListener = new DialogInterface.OnKeyListener() {
		// Any key pressed while the loading dialog is up cancels both tasks with interruption.
		// Returning false lets the dialog handle the key as well, so back still dismisses it.
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if ((mGetNetDataTask != null) && (!mGetNetDataTask.isCancelled())) {
				mGetNetDataTask.cancel(true);
			}
			if ((mGetNextDataTask != null) && (!mGetNextDataTask.isCancelled())) {
				mGetNextDataTask.cancel(true);
			}
			return false; 
		}
	};



	//#################################### State Listener Define #############################	
	private final NetworkStateWatcher.StateListener mStateListener = new NetworkStateWatcher.StateListener() {
		@Override
		public void onNetworkStateChange(boolean connectivity) {
			// Only a loss of connectivity reacts, with the same alert as in onCreate. Regaining it
			// does not reload anything.
			if (!connectivity) {
				mHandler.sendEmptyMessage(MSG_SHOW_DIALOG_NETEORK_NOT_AVAILABLE);
			}
		}
	};


	//#################################### Function Handler Define #############################	
	Handler            mHandler    = new Handler() {

		// Created as a field while the activity is constructed on the main thread, so background
		// code posts here and every view change runs on that thread.
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_SHOW_PROGRESS_DIALOG:
				// A new dialog is built for each load and replaces the field, since the previous
				// one was set to null when dismissed.
				mProfressDialog = new ProgressDialog(NetCategoryActivityTest.this);
				mProfressDialog.setIndeterminate(true);
				mProfressDialog.setMessage("Loading...");
				mProfressDialog.show();
				mProfressDialog.setOnKeyListener(mProgressKeyListener); 
				break;    

			case MSG_DISMISS_PROGRESS_DIALOG:
				if (mProfressDialog != null && mProfressDialog.getContext() != null && !isFinishing()) {
					mProfressDialog.dismiss();
					mProfressDialog = null;
				}
				break;

			case MSG_REFRESH_LIST:
				// Used after refreshList. mNetDataInfo has already been set on the worker thread,
				// and this case rebuilds the adapter from it.
				if (hasFooterView) {
					mListView.removeFooterView(mFootView);
					hasFooterView = false;
				}

				switch (mNetDataInfo.getType()) {
				case FeedHandle.TYPE_CATALOG:
					mAdapter = new NetDataListAdapter(NetCategoryActivityTest.this, mNetDataInfo);
					break;
				case FeedHandle.TYPE_BOOK:
					mAdapter = new NetDataListAdapter(NetCategoryActivityTest.this, mNetDataInfo);
					break;
				}

				checkfooter();
				mListView.setAdapter(mAdapter);
				mListView.setOnItemClickListener(onItemClickListener);
				mListView.setOnScrollListener(mOnScrollListener);

				break;

			case MSG_ADD_FOOTER_VIEW:
				if (!hasFooterView) {
					mListView.addFooterView(mFootView);
					hasFooterView = true;
				}
				break;

			case MSG_REMOVE_FOOTER_VIEW:
				if (hasFooterView) {
					mListView.removeFooterView(mFootView);
					hasFooterView = false;
				}
				break;

			case MSG_SHOW_LOADING_FOOT:
				// Disabling the footer during a load stops a second click from starting another
				// GetNextDataTask on the same data.
				mFootView.setEnabled(false);
				mFootView.findViewById(R.id.list_footer_main).setVisibility(View.INVISIBLE);
				mFootView.findViewById(R.id.loading_foot).setVisibility(View.VISIBLE);
				break;

			case MSG_DISMISS_LOADING_FOOT:
				mFootView.setEnabled(true);
				mFootView.findViewById(R.id.list_footer_main).setVisibility(View.VISIBLE);
				mFootView.findViewById(R.id.loading_foot).setVisibility(View.INVISIBLE);
				break;
			case MSG_NOTIFY_DATA_LIST_CHANGE:
				// Rebuilds the list after mNetDataInfo was grown in place, then scrolls as
				// GetNextDataTask does.
				mAdapter = new NetDataListAdapter(mContext, mNetDataInfo);
				checkfooter();
				mListView.setAdapter(mAdapter);
				mListView.setSelection(mAdapter.getCount() - 25);
				break;

				/** Show a network not available remind dialog **/
			case MSG_SHOW_DIALOG_NETEORK_NOT_AVAILABLE:
				// OK opens the wireless settings and leaves the activity running. Cancel closes
				// the dialog and finishes the activity.
				new AlertDialog.Builder(NetCategoryActivityTest.this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(R.string.warning)
				.setMessage(R.string.network_not_available_tips)
				.setNegativeButton(R.string.alert_dialog_cancel,
						onNoNetworkDialogClickLIstener)
						.setPositiveButton(R.string.alert_dialog_ok,
								onNoNetworkDialogClickLIstener).show();
				break;
			}

			super.handleMessage(msg);
		}
	};

	//#################################### Listener Define #############################



	private final DialogInterface.OnClickListener onNoNetworkDialogClickLIstener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				startWirelessSettings();
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				finish();
				break;

			}
		}
	};


	// the list item click listener
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
			// check the net is available or not
			boolean has = mNetworkStateWatcher.scanNetwork(NetCategoryActivityTest.this);
			if (!has) {
				mHandler.sendEmptyMessage(MSG_SHOW_DIALOG_NETEORK_NOT_AVAILABLE);
			} else if (mNetDataInfo == null) {
				Toast.makeText(NetCategoryActivityTest.this, "Get net data failed", Toast.LENGTH_LONG).show();
			} else if (FeedHandle.TYPE_BOOK == mNetDataInfo.getType() && (position < mNetDataInfo.data.size())) {
				/** To start activity for downloading book to reading **/
				Intent intent = new Intent(NetCategoryActivityTest.this, NetBookShowDetailActivity.class);
				Bundle data = new Bundle();
				// The tapped book is passed serialized to the detail screen, whose result comes
				// back through onActivityResult.
				data.putSerializable("bookForDownload", (NetBookInfo)parent.getItemAtPosition(position));
				/* 将data传递给intent */
				intent.putExtras(data); 
				/* 使intent传送data数据 */
				startActivityForResult(intent, RESULT_SHOW_DETAIL);

				FlurryAgent.onEvent("UserOperation");
				HashMap<String,String> map = new HashMap<String, String>();
				map.put("1", "ssss");
				// The same key is written twice, so the map sent has one entry, "1" mapped to
				// "111".
				map.put("1", "111");
				FlurryAgent.onEvent("1", map);

			} else if (FeedHandle.TYPE_CATALOG == mNetDataInfo.getType() && (position < mNetDataInfo.data.size())) {
				// Pushed before mRootURL is replaced so that back returns to this catalogue.
				mRootURLStack.push(mRootURL);

				mRootURL = ((CateLogInfo)parent.getItemAtPosition(position)).getLink();

				if (mRootURL != null) {
					// Only links starting with "http:" are used as they are. Others, including
					// relative ones, are resolved in the else branch.
					if (mRootURL.trim().startsWith("http:")) {
						mGetNetDataTask = new GetNetDataTask();
						mGetNetDataTask.execute((Void)null);
					} else {
						// a link of another scheme, or a relative one: resolved against the catalogue it is in
						try {
							mRootURL = new URL(new URL(mRootURLStack.peek().trim()), mRootURL.trim()).toString();
						} catch (MalformedURLException e) {
							// On a malformed link the raw link stays in mRootURL, and the task
							// below still runs with it.
							e.printStackTrace();
						}
						mGetNetDataTask = new GetNetDataTask();
						mGetNetDataTask.execute((Void)null);
					}
				}
			}   
		}
	};

	// the foot view click function
	View.OnClickListener mFooterOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// A new task for each click. The footer is disabled while it runs, which prevents
			// overlapping loads.
			mGetNextDataTask = new GetNextDataTask();
			mGetNextDataTask.execute();
		}
	};


	DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

			// Cancels only a running next-page task, and only for the back key. Returning false
			// keeps the dialog's default key handling.
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (mGetNextDataTask != null) && !mGetNextDataTask.isCancelled()) {
				mGetNextDataTask.cancel(true);
			}
			return false;
		}
	};


	Runnable mLoadingNextNetDataRunnable = new Runnable() {
		@Override
		public void run() {
			// Locks the object current at start and appends pages to it in place, unlike
			// GetNextDataTask, which swaps in a copy.
			synchronized (mNetDataInfo) {
				mHandler.sendEmptyMessage(MSG_SHOW_LOADING_FOOT);

				SAXParserFactory spf   = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true); // the handlers match on localName
				String nextURL = mNetDataInfo.getNextURL();

				try {
					URL url = new URL(nextURL);
					SAXParser parser = spf.newSAXParser();
					XMLReader xmlreader = parser.getXMLReader();
					FeedHandle theRssHandler = new FeedHandle();
					xmlreader.setContentHandler(theRssHandler);
					InputSource is = new InputSource(url.openStream());
					xmlreader.parse(is);
					nextURL = theRssHandler.getNextURL();
					if(mNetDataInfo.getType() == theRssHandler.getType()){
						mNetDataInfo.data.addAll(theRssHandler.getFeeds());
					}
					mNetDataInfo.setNextURL(nextURL);

				} catch (ParserConfigurationException e) {  
					e.printStackTrace();
				} catch (SAXException e) {  
					e.printStackTrace();
				} catch (IOException e) {  
					e.printStackTrace();
				}

				// Both messages run on the main thread in this order: the list is rebuilt, then
				// the footer returns to idle.
				mHandler.sendEmptyMessage(MSG_NOTIFY_DATA_LIST_CHANGE);
				mHandler.sendEmptyMessage(MSG_DISMISS_LOADING_FOOT);
			}
		}
	};

	// search the books on the server of the current catalog with the key from the search activity
	private final Runnable searchBookOnNetRunnable = new Runnable() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(MSG_SHOW_PROGRESS_DIALOG);
			String searchKey = mSearchResult;
			String searchURL = "";
			// Picks the search endpoint by the first substring found in the current root URL. For
			// the key "war and peace", URLEncoder gives "war+and+peace" after
			// "search.atom?query=".
			if (mRootURL.trim().contains(FEED_BOOKS_SERVER)) {
				searchURL = FEED_BOOKS_SERVER + "books/search.atom?query=" + URLEncoder.encode(searchKey);
			} else if (mRootURL.trim().contains(LOCAL_SERVER)) {
				searchURL = LOCAL_SERVER + "books/search.atom?query=" + URLEncoder.encode(searchKey);
			} else if (mRootURL.trim().contains("172.16.2.242/BookHub")) {
				searchURL = "http://172.16.2.242/BookHub/books/search.atom?query=" + URLEncoder.encode(searchKey);
			} else if (mRootURL.trim().contains("catalog1.example")) {
				searchURL = "http://catalog1.example/BookHub/books/search.atom?query="
						+ URLEncoder.encode(searchKey);
			}
			// mRootURL and the stack stay unchanged, so back moves relative to the catalogue the
			// search started from.
			refreshList(formatUrl(searchURL));
			// refreshList posted MSG_REFRESH_LIST before this, and the queue keeps that order, so
			// the list is rebuilt before the dialog closes.
			mHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS_DIALOG);
		}
	};

	private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		public void onScroll(AbsListView view,
				int firstVisibleItem,
				int visibleItemCount,
				int totalItemCount){
			// Gives the adapter the current visible window so that its downloads can target rows
			// on screen.
			if (mAdapter != null) {
				mAdapter.setFirstVisibleItem(firstVisibleItem);
				mAdapter.setVisibleCount(visibleItemCount);
			}
		}
		public void onScrollStateChanged(AbsListView view, int scrollState){

			// Only book lists react: downloads pause while the list is dragged or flung and resume
			// once it comes to rest.
			if (mNetDataInfo != null && mNetDataInfo.getType() == FeedHandle.TYPE_BOOK) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || 
						scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					if (mAdapter != null) {
						mAdapter.stopDownloadTask();
					}
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (mAdapter != null) {
						mAdapter.startDownloadTask();
					}
				}
			}
		}
	};


	private final View.OnClickListener mOnSearchBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// CLEAR_TOP brings back an existing search screen, and the key returns through
			// onActivityResult under REQUEST_SEARCH_NET.
			Intent intent = new Intent(NetCategoryActivityTest.this, ActivitySearchForBook.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, REQUEST_SEARCH_NET);
		}
	};

	private final View.OnClickListener mOnToShefBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(NetCategoryActivityTest.this, Main.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Main is asked to show tab 1, and this activity finishes so that back does not return
			// to the catalogue.
			intent.putExtra("tabtoshow", 1);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Attached to mWebView in getView, so the WebView reports download links here instead of
	 * handling them itself.
	 */
	DownloadListener mDownloadListener = new DownloadListener() {
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		}
	};
}
