/*
 * Shows the online catalog screen, which has two parts: a first-run settings panel of checkboxes
 * that fills the site table, and a main view with a recommendation gallery loaded from an Atom
 * feed above a list of catalog sites read from the database. Worker threads do the network fetch
 * and the first database query, then send what-codes to mEpubWebsiteHandle, which swaps adapters
 * and the loading, failed and success panels on the UI thread. User sites are added and edited
 * through dialogs and deleted from a context menu; each change re-queries the database and
 * rebuilds the list adapter. A shared-preferences flag decides whether the settings panel shows at
 * launch, and it is cleared once the panel is confirmed.
 */
package com.zalratec.books.talrarel.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentanix.widget.ConvertHelper;
import com.rentanix.widget.Panel;
import com.zalratec.books.talrarel.Utilities.SecurityUtil.SecurityUtil;
import com.zalratec.books.talrarel.Utilities.tool.SDcardIO;
import com.zalratec.books.talrarel.client.adapter.EpubWebsitListAdapter;
import com.zalratec.books.talrarel.client.adapter.TodayImageAdapter;
import com.zalratec.books.talrarel.client.epub.UncaughtExceptionHandler;
import com.zalratec.books.talrarel.client.manybookssite.ManyBooksSiteActivity;
import com.zalratec.books.talrarel.client.netcategory.FeedHandle;
import com.zalratec.books.talrarel.client.netcategory.NetCategoryActivityTest;
import com.zalratec.books.talrarel.manager.DatabaseManager;
import com.zalratec.books.talrarel.model.NetBookInfo;
import com.zalratec.books.talrarel.model.NetDataInfo;
import com.zalratec.books.talrarel.model.WebsiteInfo;
import com.zalratec.books.talrarel.ui.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Holds all screen state in fields shared between the UI thread and two worker runnables;
 * mWebsites and mNetDataInfo are replaced by workers and read by the handler only after the
 * matching message arrives.
 */
public class EpubWebsiteActivity extends Activity implements Panel.OnPanelListener {

    public static final String TAG = "EpubWebsiteActivity";

    // epub website setting
    private LinearLayout mSettingsLinearLayout;
    private Button mToShelfButton;

    // epub website list
    private ArrayList<WebsiteInfo> mWebsites = new ArrayList<WebsiteInfo>();
    /**
     * Site last picked in the context menu; the edit dialog and updateWebsiteToDb read its name,
     * URI, summary and id, so it must be set before EDIT_WEBSITE_DIALOG is shown.
     */
    private WebsiteInfo mSelectWebSite;
    private EpubWebsitListAdapter mAdapter;
    private ListView mListView;
    /**
     * Both database fields come from DatabaseManager.getInstance; manager serves list queries and
     * deletes, mDatabaseManager serves inserts and updates.
     */
    private DatabaseManager manager;
    private DatabaseManager mDatabaseManager;

    /**
     * Set to this at the very start of onCreate, before any worker starts, because the runnables
     * use it to reach the database.
     */
    public Context mContext;

    private LinearLayout mMainLinearLayout;
    private Button mSettingConfirm;
    private CheckBox mFeedbooksCheckBox;
    private CheckBox mBlazerCheckBox;
    private CheckBox mManybooksCheckBox;
    private CheckBox mGutenbergCheckBox;
    private CheckBox mAvayewnCheckBox;

    // textview
    private TextView mTodayNetStateTextView;

    // today recommendation
    private Gallery mTodayGallery;
    private TextView mBookNameTextView;
    private TextView mBookAuthorTextView;
    private TextView mBookProfileTextView;
    private View mHasDataView;
    private View mNotHasDataView;
    private ProgressBar mTodayLoadProgressBar;
    private ImageView mTodayLoadFailedImageView;
    private Button mTodayRefreshButton;

    /**
     * Result of the last recommendation fetch; it starts empty in getView, is replaced by the
     * worker in refreshTodaysRecommendationList, and is read by the handler and by the gallery
     * selection runnable.
     */
    NetDataInfo mNetDataInfo;

    private boolean mIsShowMoreButtonChecked = false;
    /**
     * Lets initSetupMainView start the database load once per activity instance, while the
     * recommendation fetch runs on every call.
     */
    private boolean mFirstInit = true;

    ConvertHelper convertHelper = new ConvertHelper();

    // keys
    private static final String WEBSITE_COUNT = "website_count";
    /**
     * Bundle key under which a site URI is passed to NetCategoryActivityTest.
     */
    public static final String SELECT_WEBSITE = "selectWebsite";
    /**
     * Intent extra key carrying the start address for ManyBooksSiteActivity.
     */
    public static final String BOOK_SITE = "book_site";

    /**
     * Base address; the Gutenberg list entry appends a browse path to it before passing it under
     * BOOK_SITE.
     */
    public static final String GUTENBERG_WEBSITE = "http://www.gutenberg.org/";
    public static final String MANYBOOKS_WEBSITE = "http://manybooks.net/rss/";
    public static final String MANY_BOOKS_WEBSITE = "http://manybooks.net/rss/";

    // animation
    private static final int ANIMATION_TIME = 500;

    // status
    private static final int STATUS_INIT_FINISH_WEBSITES = 0;
    private static final int STATUS_FINISH_INSERT_WEB_TO_DB = 1;
    private static final int STATUS_FINISH_GET_TODAY_RECOMMENDATION_FROM_BLAZER = 2;
    /**
     * What-codes for mEpubWebsiteHandle, and each must stay distinct because handleMessage
     * switches on them; the two loading-bar codes fall into empty cases.
     */
    private static final int MSG_SHOW_LOADING_BAR = 3;
    private static final int MSG_DISMISS_LOADING_BAR = 4;
    private static final int MSG_SHOW_TODAY_LOADING_STATE = 5;
    private static final int MSG_SHOW_TODAY_LOAD_FAILED_STATE = 6;

    // dialogs
    private static final int ADD_WEBSITE_DIALOG = 0;
    /**
     * Ids for showDialog and onCreateDialog; removeDialog with the same id drops the cached
     * dialog, so the next showDialog builds it again.
     */
    private static final int FAULT_WEBSITE_DIALOG = 1;
    private static final int EDIT_WEBSITE_DIALOG = 2;
    private static final int DOWN_PRO_VERSION_DIALOG = 3;

    /**
     * Context-menu item ids, matched again in onContextItemSelected.
     */
    private static final int MENU_DELETE = 0;
    private static final int MENU_EDIT = 1;

    public static final int RESULT_SHOW_DETAIL = 0;

    // epub_website setting show
    boolean isShowSettingView = false;

    /**
     * Built together with the activity, so it is bound to the main looper and every case below
     * runs on the UI thread, in the order the workers sent their messages.
     */
    Handler mEpubWebsiteHandle = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
            // Sent by the database runnable and by the delete item after mWebsites was replaced;
            // binds a new adapter to the current list and wires item clicks and the context menu,
            // which later rebinds through STATUS_FINISH_INSERT_WEB_TO_DB keep.
            case STATUS_INIT_FINISH_WEBSITES:

                mAdapter = new EpubWebsitListAdapter(EpubWebsiteActivity.this, mWebsites);
                mListView.setAdapter(mAdapter);
                mListView.setOnItemClickListener(mOnItemClickListener);
                mListView.setOnCreateContextMenuListener(onContextMenuListener);
                break;
            // Sent after a dialog adds or updates a site; re-queries every site on the UI thread
            // and binds a fresh adapter, keeping the listeners set earlier.
            case STATUS_FINISH_INSERT_WEB_TO_DB:
                if (manager == null) {
                    manager = DatabaseManager.getInstance(mContext);
                }
                if (mWebsites.size() != 0) {
                    mWebsites.clear();
                }
                manager = DatabaseManager.getInstance(EpubWebsiteActivity.this);
                mWebsites = manager.queryAllWebsites();
                mAdapter = new EpubWebsitListAdapter(EpubWebsiteActivity.this, mWebsites);
                mListView.setAdapter(mAdapter);
                break;
            case STATUS_FINISH_GET_TODAY_RECOMMENDATION_FROM_BLAZER:
                // A null holder, a null list or an empty list all count as no data; on the failure
                // path the failed state was already requested, so this repeats it with the same
                // result.
                if (mNetDataInfo == null || mNetDataInfo.data == null || mNetDataInfo.data.size() == 0) {
                    // not have data
                    showTodayRecFailedState();
                } else {
                    // has data
                    showTodayRecLoadSuccessState();
                    // Screen width is handed to the adapter and sets the gallery spacing: a
                    // 480-pixel display gives 480 / 40 = 12 pixels between items.
                    int width = getWindowManager().getDefaultDisplay().getWidth();
                    TodayImageAdapter imageAdapter = new TodayImageAdapter(mContext, mNetDataInfo, width);
                    mTodayGallery.setAdapter(imageAdapter);
                    mTodayGallery.setUnselectedAlpha(0.9f);
                    mTodayGallery.setHorizontalFadingEdgeEnabled(false);
                    mTodayGallery.setHapticFeedbackEnabled(false);
                    mTodayGallery.setSpacing(width / 40);
                    mTodayGallery.setOnItemClickListener(mOnItemClickListenerRecommendation);
                    mTodayGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

                            // The text update runs in a runnable posted to this same handler, so
                            // it happens after the current selection callback returns.
                            Runnable updateInfoRunnable = new Runnable() {
                                public void run() {
                                    int size = 0;
                                    if (mNetDataInfo != null && mNetDataInfo.data != null) {
                                        size = mNetDataInfo.data.size();
                                    }
                                    if (size != 0) {
                                        // The modulo keeps any gallery position inside the data:
                                        // with 5 books, position 7 maps to index 2. A size of zero
                                        // skips the update instead of dividing by zero.
                                        int index = position % size;
                                        NetBookInfo book = (NetBookInfo) mNetDataInfo.data.get(index);
                                        mBookNameTextView.setText(book.getTitle());
                                        mBookAuthorTextView.setText("Author:" + book.getAuthorName());
                                        mBookProfileTextView.setText("Profile:" + book.getSummary());
                                    }

                                }
                            };
                            post(updateInfoRunnable);

                        }

                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }
                break;
            case MSG_SHOW_LOADING_BAR:
                break;
            case MSG_DISMISS_LOADING_BAR:
                break;
            case MSG_SHOW_TODAY_LOADING_STATE:

                showTodayRecLoadState();
                break;
            case MSG_SHOW_TODAY_LOAD_FAILED_STATE:
                showTodayRecFailedState();
                break;
            default:
                break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Only the left-arrow button is handled; it asks Main.Instance to fling back to PAGE_SHELF
     * rather than finishing this activity.
     */
    View.OnClickListener mOnClickListener =new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ButtonArrowLeft:
				Main.Instance.flingToPage(Main.PAGE_SHELF);
				break;
			default:
				break;
			}
		}
	};
    
    
    private final AdapterView.OnItemClickListener mOnItemClickListener =
            new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The two mobile-site entries are matched by exact, case-sensitive trimmed
                    // name and open the ManyBooks or Gutenberg browser. Every other entry opens the catalog
                    // activity with its URI under "selectWebsite", the same key as SELECT_WEBSITE.
                    if (mWebsites.get(position).getWebName().trim().equals("Gutenberg Mobile Site")) {

                        Intent intent = new Intent(EpubWebsiteActivity.this, ManyBooksSiteActivity.class).putExtra(BOOK_SITE, GUTENBERG_WEBSITE + "browse/scores/top");
                        startActivity(intent);
                    } else if (mWebsites.get(position).getWebName().trim().equals("ManyBooks Mobile Site")) {

                        Intent intent = new Intent(EpubWebsiteActivity.this, ManyBooksSiteActivity.class).putExtra(BOOK_SITE, MANYBOOKS_WEBSITE);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(EpubWebsiteActivity.this, NetCategoryActivityTest.class);
                        Bundle bundle = new Bundle();
                        bundle.putString(SELECT_WEBSITE, mWebsites.get(position).getUri());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            };

    /**
     * Runs on a worker thread and sends the loading state, then (on failure) the failed state,
     * then the finish message, so the last message that changes panels always matches
     * mNetDataInfo.
     */
    Runnable mRefreshTodayRecommendationRunnable = new Runnable() {
        public void run() {
            // show progress dialog
            mEpubWebsiteHandle.sendEmptyMessage(MSG_SHOW_LOADING_BAR);
            mEpubWebsiteHandle.sendEmptyMessage(MSG_SHOW_TODAY_LOADING_STATE);
        	// Blocks this worker for the whole HTTP request and parse, which is why it runs off
        	// the UI thread.
        	refreshTodaysRecommendationList("http://www.blazerbook.com/books/recommended.atom");
            mEpubWebsiteHandle.sendEmptyMessage(MSG_DISMISS_LOADING_BAR);
        }
    };

    /**
     * Queries all sites off the UI thread, replaces mWebsites, then sends
     * STATUS_INIT_FINISH_WEBSITES so the adapter is built on the UI thread from the new list.
     */
    Runnable mLoadWebsiteFromDBRunnable = new Runnable() {

        public void run() {

            if (manager == null) {
                manager = DatabaseManager.getInstance(mContext);
            }
            if (mWebsites.size() != 0) {
                mWebsites.clear();
            }

            Message msg = new Message();
            Bundle data = new Bundle();

            manager = DatabaseManager.getInstance(EpubWebsiteActivity.this);
            mWebsites = manager.queryAllWebsites();
            int count = mWebsites.size();

            data.putInt(WEBSITE_COUNT, count);
            msg.setData(data);
            msg.what = STATUS_INIT_FINISH_WEBSITES;

            mEpubWebsiteHandle.sendMessage(msg);

        }
    };
    
    /**
     * Installs the app's uncaught-exception handler first, then inflates the layout before getView
     * looks up views. On first run the settings panel is shown and initSetupMainView waits until
     * the user confirms it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
        mContext = this ;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epub_website);
        getView();
        checkSettingView();
        if (!isShowSettingView) {
            initSetupMainView();
        }
    }
     
    protected void onResume() {
        mBookNameTextView.setFocusable(true);
        mBookNameTextView.requestFocus();
        super.onResume();
    }

    /**
     * Starts the recommendation fetch on every call but the site-list load only on the first, so
     * repeated calls reload only the recommendations.
     */
    private void initSetupMainView() {
        // load today recommendation
        new Thread(mRefreshTodayRecommendationRunnable).start();
        // load website
        if (mFirstInit) {
            new Thread(mLoadWebsiteFromDBRunnable).start();
            mFirstInit = false;
        }

    }

    /**
     * Looks up every view and attaches listeners. checkSettingView must come after the two layout
     * lookups because it toggles their visibility. The recommendation area starts in the no-data
     * panel until the handler reports a result.
     */
    private void getView() {

        mMainLinearLayout = (LinearLayout) findViewById(R.id.EpubWebsiteOnline);
        mSettingsLinearLayout = (LinearLayout) findViewById(R.id.EpubwebsiteSetting);        
        mToShelfButton = (Button) findViewById(R.id.ButtonArrowLeft);
        mToShelfButton.setOnClickListener(mOnClickListener);
        checkSettingView();
        // Starts with an empty result so mNetDataInfo is non-null before the first fetch finishes.
        mNetDataInfo = new NetDataInfo();
        mListView = (ListView) findViewById(R.id.EpubWebsitListView);
        mTodayGallery = (Gallery) findViewById(R.id.TodayGallery);
        mBookNameTextView = (TextView) findViewById(R.id.BookNameTextView);
        mBookAuthorTextView = (TextView) findViewById(R.id.BookAuthorTextView);
        mBookProfileTextView = (TextView) findViewById(R.id.BookProfileTextView);
        mHasDataView = (LinearLayout) findViewById(R.id.HasDataLinearLayout);
        mNotHasDataView = (RelativeLayout) findViewById(R.id.NotHasDataRelativeLayout);
        mHasDataView.setVisibility(View.GONE);
        mNotHasDataView.setVisibility(View.VISIBLE);

        mTodayLoadProgressBar = (ProgressBar) findViewById(R.id.TodayLoadProgressBar);
        mTodayNetStateTextView = (TextView) findViewById(R.id.TodayNetStateTextView);
        mTodayLoadFailedImageView = (ImageView) findViewById(R.id.TodayLoadFailedImageView);
        mTodayRefreshButton = (Button) findViewById(R.id.TodayButtonRefresh);
        mTodayRefreshButton.setOnClickListener(mRefreshToday);

        // setting
        mFeedbooksCheckBox = (CheckBox)findViewById(R.id.feedbooksCheckbox);
        mBlazerCheckBox = (CheckBox)findViewById(R.id.blazerCheckbox);
        mManybooksCheckBox = (CheckBox)findViewById(R.id.ManybooksCheckbox);
        mGutenbergCheckBox = (CheckBox)findViewById(R.id.GutenbergCheckbox);
        mAvayewnCheckBox = (CheckBox)findViewById(R.id.AvayewnCheckbox);
        mSettingConfirm =  (Button)findViewById(R.id.EpubwebsiteConfirm);
        mSettingConfirm.setOnClickListener(mConfirmClickListener);
    }

    /**
     * Fetches the feed at rootUrlString with a blocking request, parses it with FeedHandle, and
     * stores the books, the type and the next-page URL in a new mNetDataInfo. A null response or
     * any exception leaves an empty TYPE_BOOK list and sends the failed state; every path ends by
     * sending the finish message.
     */
    public void refreshTodaysRecommendationList(String rootUrlString) {

        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true); // the handlers match on localName
        String fileName = new StringBuilder().append(SDcardIO.getRootPath()).append(File.separator).append("NetDa"
                + "taC" + "ache").append(File.separator).append(rootUrlString.hashCode()).toString();

        try {
            SAXParser sp = spf.newSAXParser();
            XMLReader xmlreader = sp.getXMLReader();
            // the feed comes from the network, so external entities are not resolved
            xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            FeedHandle theRssHandler = new FeedHandle();
            xmlreader.setContentHandler(theRssHandler);
            // A null return is handled below as a network error.
            String xmlString = SecurityUtil.HttpRequest(rootUrlString);
            if (xmlString != null) {
                InputSource is = new InputSource(new ByteArrayInputStream(xmlString.getBytes()));
                xmlreader.parse(is);
                mNetDataInfo = new NetDataInfo();
                // Books, type and next-page URL are copied from the handler only after parse has
                // returned.
                mNetDataInfo.setData(theRssHandler.getFeeds());
                mNetDataInfo.setType(theRssHandler.getType());
                theRssHandler.getNextURL();
                mNetDataInfo.setNextURL(theRssHandler.getNextURL());
                mNetDataInfo.setType(theRssHandler.getType());
            } else {
                // network error
                mNetDataInfo = new NetDataInfo();
                mNetDataInfo.setType(FeedHandle.TYPE_BOOK);
                mNetDataInfo.setData(new ArrayList<NetBookInfo>());
                mEpubWebsiteHandle.sendEmptyMessage(MSG_SHOW_TODAY_LOAD_FAILED_STATE);
            }
        } catch (Exception e) {
            // Any request or parse exception gives the same empty result as a network error, so
            // the handler shows the failed panel with its refresh button.
            mNetDataInfo = new NetDataInfo();
            mNetDataInfo.setType(FeedHandle.TYPE_BOOK);
            mNetDataInfo.setData(new ArrayList<NetBookInfo>());
            // finish
            mEpubWebsiteHandle.sendEmptyMessage(MSG_SHOW_TODAY_LOAD_FAILED_STATE);
        }
        // send finish message to handler
        mEpubWebsiteHandle.sendEmptyMessage(STATUS_FINISH_GET_TODAY_RECOMMENDATION_FROM_BLAZER);
    }

    /**
     * Adds one item with id 0, which onOptionsItemSelected maps to the add-site dialog.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.addSubMenu(0, 0, 0, "Custom Catalog").setIcon(R.drawable.menu_website);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 0:
            showDialog(ADD_WEBSITE_DIALOG);
            break;
        }
        return super.onOptionsItemSelected(item);
    };

    /**
     * Builds each dialog on its first showDialog; Activity caches it after that, which is why
     * callers that need fresh contents call removeDialog first.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {
        // add website
        case ADD_WEBSITE_DIALOG:
            LayoutInflater factory1 = LayoutInflater.from(this);
            final View textEntryView1 = factory1.inflate(R.layout.alert_dialog_text_entry_website, null);
            final EditText websiteNameText = (EditText) textEntryView1.findViewById(R.id.WebsiteNameEditText);
            final EditText websiteUriText = (EditText) textEntryView1.findViewById(R.id.WebsiteUriEditText);
            final EditText websiteSummaryText = (EditText) textEntryView1.findViewById(R.id.WebsiteSummaryEditText);

            return new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(R.string.alert_dialog_text_entry_addwebsite).setView(
                    textEntryView1).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // add new website to sqlite and insert the list
                    String urlsString = websiteUriText.getText().toString().trim();
                    if (URLUtil.isNetworkUrl(urlsString)) {
                        addWebsiteToDb(websiteNameText.getText().toString().trim(), urlsString, websiteSummaryText
                                .getText().toString().trim());
                        removeDialog(EDIT_WEBSITE_DIALOG);
                        // The handler re-queries the database and rebinds the list, so the new
                        // site appears.
                        mEpubWebsiteHandle.sendEmptyMessage(STATUS_FINISH_INSERT_WEB_TO_DB);
                    } else {
                        if (!urlsString.startsWith("http://")) {
                            urlsString = "http://" + urlsString;
                            if (URLUtil.isNetworkUrl(urlsString)) {
                                addWebsiteToDb(websiteNameText.getText().toString().trim(), urlsString, websiteSummaryText
                                        .getText().toString().trim());
                                removeDialog(EDIT_WEBSITE_DIALOG);
                                mEpubWebsiteHandle.sendEmptyMessage(STATUS_FINISH_INSERT_WEB_TO_DB);
                            } else {
                                showDialog(FAULT_WEBSITE_DIALOG);
                                removeDialog(EDIT_WEBSITE_DIALOG);
                            }
                        } else {
                            showDialog(FAULT_WEBSITE_DIALOG);
                            removeDialog(EDIT_WEBSITE_DIALOG);
                        }
                    }
                }
            }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).create();
        // Has only a title and an OK button that closes it.
        case FAULT_WEBSITE_DIALOG:
            return new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(R.string.fault_website_string).setPositiveButton(
                    R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).create();
        case EDIT_WEBSITE_DIALOG:
            LayoutInflater factory2 = LayoutInflater.from(this);
            final View textEntryView2 = factory2.inflate(R.layout.alert_dialog_text_entry_website, null);
            final EditText websiteNameText1 = (EditText) textEntryView2.findViewById(R.id.WebsiteNameEditText);
            final EditText websiteUriText1 = (EditText) textEntryView2.findViewById(R.id.WebsiteUriEditText);
            final EditText websiteSummaryText1 = (EditText) textEntryView2.findViewById(R.id.WebsiteSummaryEditText);

            // Fields are filled only when the dialog is created. The edit menu item drops the
            // cached dialog before showing it, so each edit shows the newly selected site.
            // mSelectWebSite must be set before showDialog.
            websiteNameText1.setText(mSelectWebSite.getWebName());
            websiteUriText1.setText(mSelectWebSite.getUri());
            websiteSummaryText1.setText(mSelectWebSite.getWebSummary());

            return new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(R.string.alert_dialog_text_entry_editwebsite).setView(
                    textEntryView2).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // update the website in sqlite and refresh the list
                    String urlsString1 = websiteUriText1.getText().toString().trim();
                    if (URLUtil.isNetworkUrl(urlsString1)) {
                        updateWebsiteToDb(websiteNameText1.getText().toString().trim(), urlsString1, websiteSummaryText1
                                .getText().toString().trim());
                        removeDialog(EDIT_WEBSITE_DIALOG);
                        mEpubWebsiteHandle.sendEmptyMessage(STATUS_FINISH_INSERT_WEB_TO_DB);
                    } else {
                        if (!urlsString1.startsWith("http:://")) {
                            urlsString1 = "http://" + urlsString1;
                            if (URLUtil.isNetworkUrl(urlsString1)) {
                                updateWebsiteToDb(websiteNameText1.getText().toString().trim(),
                                        urlsString1, websiteSummaryText1.getText().toString().trim());
                                removeDialog(EDIT_WEBSITE_DIALOG);
                                mEpubWebsiteHandle.sendEmptyMessage(STATUS_FINISH_INSERT_WEB_TO_DB);
                            } else {
                                showDialog(FAULT_WEBSITE_DIALOG);
                                removeDialog(EDIT_WEBSITE_DIALOG);
                            }
                        } else {
                            showDialog(FAULT_WEBSITE_DIALOG);
                            removeDialog(EDIT_WEBSITE_DIALOG);
                        }
                    }
                }
            }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Cancelling also drops the dialog, so the next edit rebuilds it with the
                    // newly selected site.
                    removeDialog(EDIT_WEBSITE_DIALOG);
                }
            }).create();        

         // Opened from a gallery tap; the positive button opens the app's store page through an
         // ACTION_VIEW intent.
         case DOWN_PRO_VERSION_DIALOG:
             return new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle("Talrarel").setMessage(R.string.down_pro_tip).setPositiveButton(
                 R.string.donate, new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int whichButton) {
                             startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zalratec.talrarel")));
                         }
                     }).setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int whichButton) {
                         }
                     }).create();

        default:
            return super.onCreateDialog(id);
        }

    }

    /**
     * Writes the edited fields as a user-defined site (flag 1) under the id of mSelectWebSite, so
     * it depends on the context menu having set that field.
     */
    private void updateWebsiteToDb(String webName, String webUrl, String webSummary) {

        mDatabaseManager = DatabaseManager.getInstance(mContext);
        WebsiteInfo websiteInfo = new WebsiteInfo();
        websiteInfo.setId(mSelectWebSite.getId());
        websiteInfo.setUri(webUrl);
        websiteInfo.setWebName(webName);
        websiteInfo.setWebSummary(webSummary);
        websiteInfo.setIsUserdefine(1);
        mDatabaseManager.updateWebsite(websiteInfo);
        try {
            finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a new user-defined site (flag 1) without setting an id; the caller then sends
     * STATUS_FINISH_INSERT_WEB_TO_DB to show it.
     */
    private void addWebsiteToDb(String webName, String webUrl, String webSummary) {
    	mDatabaseManager = DatabaseManager.getInstance(mContext);
        WebsiteInfo websiteInfo = new WebsiteInfo();
        websiteInfo.setUri(webUrl);
        websiteInfo.setWebName(webName);
        websiteInfo.setWebSummary(webSummary);
        websiteInfo.setIsUserdefine(1);
        mDatabaseManager.insertWebsite(websiteInfo);
        try {
            finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete runs on the UI thread: it removes the row by id, re-queries mWebsites and sends
     * STATUS_INIT_FINISH_WEBSITES so the list rebinds to the shorter list. Edit stores the site
     * and rebuilds the edit dialog so its fields show that site.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_DELETE:
            AdapterView.AdapterContextMenuInfo delinfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int position = delinfo.position;
            mSelectWebSite = mWebsites.get(position);
            manager = DatabaseManager.getInstance(EpubWebsiteActivity.this);
            manager.deleteEpubWebsiteByID(mWebsites.get(position).getId());
            Message msg = new Message();
            mWebsites = manager.queryAllWebsites();
            msg.what = STATUS_INIT_FINISH_WEBSITES;
            mEpubWebsiteHandle.sendMessage(msg);
   
            break;
        case MENU_EDIT:
            AdapterView.AdapterContextMenuInfo editinfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int editPosition = editinfo.position;
            mSelectWebSite = mWebsites.get(editPosition);
            removeDialog(EDIT_WEBSITE_DIALOG);
            showDialog(EDIT_WEBSITE_DIALOG);
            break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Sets mSelectWebSite when the menu opens. Delete and edit are enabled only for user-defined
     * entries (flag above 0) whose trimmed name differs from the tested string; entries with flag
     * 0 get both items disabled.
     */
    View.OnCreateContextMenuListener onContextMenuListener = new View.OnCreateContextMenuListener() {
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

            menu.setHeaderIcon(R.drawable.icon);

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

            int position = info.position;
            mSelectWebSite = mWebsites.get(position);
            menu.setHeaderTitle("Talrarel");

            WebsiteInfo websiteInfo = mWebsites.get(position);
            if ((websiteInfo.getIsUserdefine() > 0) && (!websiteInfo.getWebName().trim().equals("Gutenberg Mobile site"))) {
                menu.add(0, MENU_DELETE, 0, getString(R.string.string_delete)).setEnabled(true);
                menu.add(0, MENU_EDIT, 0, getString(R.string.string_edit)).setEnabled(true);
            } else {
                menu.add(0, MENU_DELETE, 0, getString(R.string.string_delete)).setEnabled(false);
                menu.add(0, MENU_EDIT, 0, getString(R.string.string_edit)).setEnabled(false);
            }

        }
    };

    /**
     * Back returns to the shelf page inside Main instead of closing the activity, and the search
     * key is swallowed; all other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Main.Instance.flingToPage(Main.PAGE_SHELF);
            res = true;
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // search key is consumed
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    /**
     * Tapping a recommendation does not open the book; it rebuilds and shows the pro-version
     * dialog.
     */
    AdapterView.OnItemClickListener mOnItemClickListenerRecommendation =
            new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // offer the pro version
                    removeDialog(DOWN_PRO_VERSION_DIALOG);
                    showDialog(DOWN_PRO_VERSION_DIALOG);
                }

            };
            
    View.OnClickListener mConfirmClickListener = new View.OnClickListener() {
        public void onClick(View v) {

        	dealWithEpubWebsiteCheckBox();
        	
        }
    };

    /**
     * The refresh button restarts the fetch on a new worker, and the runnable first switches the
     * panel back to the loading state.
     */
    View.OnClickListener mRefreshToday = new View.OnClickListener() {
        public void onClick(View v) {
            new Thread(mRefreshTodayRecommendationRunnable).start();
        }

    };

    public void onPanelClosed(Panel panel) {
        getResources().getResourceEntryName(panel.getId());

    }

    public void onPanelOpened(Panel panel) {
        getResources().getResourceEntryName(panel.getId());

    }

    private void showTodayRecLoadState() {
        mHasDataView.setVisibility(View.GONE);
        mNotHasDataView.setVisibility(View.VISIBLE);
        mTodayNetStateTextView.setText(R.string.loading);
        mTodayLoadProgressBar.setVisibility(View.VISIBLE);
        mTodayLoadFailedImageView.setVisibility(View.GONE);
        mTodayRefreshButton.setVisibility(View.GONE);
    }

    /**
     * The failed state swaps the progress bar for the failure icon and shows the refresh button so
     * the user can retry.
     */
    private void showTodayRecFailedState() {
        mHasDataView.setVisibility(View.GONE);
        mNotHasDataView.setVisibility(View.VISIBLE);
        mTodayNetStateTextView.setText(R.string.loading_failed);
        mTodayLoadProgressBar.setVisibility(View.GONE);
        mTodayLoadFailedImageView.setVisibility(View.VISIBLE);
        mTodayRefreshButton.setVisibility(View.VISIBLE);
    }

    /**
     * Success shows only the data panel; the loading widgets keep their last state inside the
     * hidden no-data panel.
     */
    private void showTodayRecLoadSuccessState() {
        mHasDataView.setVisibility(View.VISIBLE);
        mNotHasDataView.setVisibility(View.GONE);
    }
    
    /**
     * Reads the first-run flag, which defaults to true when unset, and shows either the settings
     * panel or the main panel. The file name and key must match the ones written in showMainView.
     */
    private void checkSettingView() {
	    //get preference
        SharedPreferences sharedPreferences = getSharedPreferences("SHARE_PREF_NAME", MODE_PRIVATE);
        isShowSettingView = sharedPreferences.getBoolean("IsShowSetingView", true);
        if (isShowSettingView) {
            mSettingsLinearLayout.setVisibility(View.VISIBLE);
            mMainLinearLayout.setVisibility(View.GONE);
        } else {
            mSettingsLinearLayout.setVisibility(View.GONE);
            mMainLinearLayout.setVisibility(View.VISIBLE);
        }
    }
    
    
    /**
     * Leaves the settings panel, starts the loads and clears the first-run flag with commit, which
     * writes synchronously, so later launches go straight to the main view.
     */
    private void showMainView() {
    	
    	mSettingsLinearLayout.setVisibility(View.GONE);
    	mMainLinearLayout.setVisibility(View.VISIBLE);
    	initSetupMainView();
    	// now is not show  settingView
        SharedPreferences sharedPreferences = getSharedPreferences("SHARE_PREF_NAME", MODE_PRIVATE);
    	SharedPreferences.Editor editor = sharedPreferences.edit(); 
	    //把用户数据存储到preferences中
	    editor.putBoolean("IsShowSetingView", false);
	    editor.commit();
    }
    
    /**
     * Rebuilds the site table from the checkboxes. It snapshots every row, deletes them all,
     * inserts each checked built-in site, then re-inserts only the user-defined rows from the
     * snapshot, so unchecked built-ins disappear while custom sites survive. The snapshot must be
     * taken before deleteAllEpubWebsite.
     */
    private void dealWithEpubWebsiteCheckBox() {
    	
        // when user enter epub website uncheck or uncheck some website
         DatabaseManager databaseManager = DatabaseManager.getInstance(this);
         //first get all website;
         List<WebsiteInfo> websiteList = databaseManager.queryAllWebsites();
         databaseManager.deleteAllEpubWebsite();
         
         // This checkbox adds two catalogs: public-domain books and original books.
         if (mFeedbooksCheckBox.isChecked()) {
              WebsiteInfo publicDomainWebsite = new WebsiteInfo();
              publicDomainWebsite.setWebName("Public Domain Books");
              publicDomainWebsite.setWebSummary("Free classics CC-licensed books on feedbooks");
              publicDomainWebsite.setUri("http://www.feedbooks.com/publicdomain/catalog.atom");
              // Built-in entries use flag 0; the context menu reads it to disable delete and edit,
              // and it keeps them out of the re-insert loop at the end.
              publicDomainWebsite.setIsUserdefine(0);
              
              WebsiteInfo originalBookWebsite = new WebsiteInfo();
              originalBookWebsite.setWebName("Original Books");
             originalBookWebsite.setWebSummary("Self-Published on Feedbooks");
             originalBookWebsite.setUri("http://www.feedbooks.com/original/catalog.atom");

              originalBookWebsite.setIsUserdefine(0);
               databaseManager.insertWebsite(publicDomainWebsite);
               databaseManager.insertWebsite(originalBookWebsite);
         }
         
         if (mBlazerCheckBox.isChecked()) {
               WebsiteInfo blazerWebsite = new WebsiteInfo();
              blazerWebsite.setWebName("Blazer");
              blazerWebsite.setWebSummary(getString(R.string.blazer_description));
              blazerWebsite.setUri("http://www.blazerbook.com/BlazerBook/catalog/catalog.atom");
              blazerWebsite.setIsUserdefine(0);
             databaseManager.insertWebsite(blazerWebsite);
         }
         
         if (mManybooksCheckBox.isChecked()) {
              WebsiteInfo manybooksWebsite = new WebsiteInfo();
              // This name and the Gutenberg name below must equal the exact strings the list click
              // handler compares, or these entries would open the catalog activity instead of the
              // mobile-site browser.
              manybooksWebsite.setWebName("ManyBooks Mobile Site");
              manybooksWebsite.setWebSummary(getString(R.string.manybooks_description));
              manybooksWebsite.setUri("http://manybooks.net/m/");
              manybooksWebsite.setIsUserdefine(0);
              databaseManager.insertWebsite(manybooksWebsite);
         }
         
         if (mGutenbergCheckBox.isChecked()) {
              WebsiteInfo gutenbergWebsite = new WebsiteInfo();
              gutenbergWebsite.setWebName("Gutenberg Mobile Site");
              gutenbergWebsite.setWebSummary("Categories on Gutenberg");
              gutenbergWebsite.setUri("http://m.gutenberg.org/");
               gutenbergWebsite.setIsUserdefine(0);
               databaseManager.insertWebsite(gutenbergWebsite);
         }
         
        if (mAvayewnCheckBox.isChecked()) {
             WebsiteInfo avayewnWebsite = new WebsiteInfo();
             avayewnWebsite.setWebName("Avayewn");
             avayewnWebsite.setWebSummary(getString(R.string.avayewn_description));
             avayewnWebsite.setUri("http://www.avayewn.com/precatalog/catalog.atom");
              avayewnWebsite.setIsUserdefine(0);
              databaseManager.insertWebsite(avayewnWebsite);
        }       
         
         
         // now insert exist epub website(by user add) to the database;
         
         for (WebsiteInfo websiteInfo : websiteList) {
             // A flag above 0 marks sites added through the dialogs, and only these rows are
             // carried over from the snapshot.
             if (websiteInfo.getIsUserdefine() > 0) {
                  databaseManager.insertWebsite(websiteInfo);
             }          
         }
         
        // re init view
         showMainView();

         
    } 
}
