/*
 * Shows the list of authors from the database and opens a screen of that author's books when one
 * is tapped, with search and home buttons alongside. onCreate installs a crash handler, shows a
 * loading dialog and wires the views and listeners. It then calls initView, which queries all
 * authors on the calling thread, dismisses the dialog and attaches the adapter. A search started
 * by the button or the hardware search key returns a caption through onActivityResult, which
 * passes it on to ShowSearchResult.
 */
package com.zalratec.books.talrarel.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zalratec.books.talrarel.client.adapter.LibAuthorListAdapter;
import com.zalratec.books.talrarel.client.epub.UncaughtExceptionHandler;
import com.zalratec.books.talrarel.manager.DatabaseManager;
import com.zalratec.books.talrarel.model.AuthorInfo;
import com.zalratec.books.talrarel.ui.R;

import java.util.ArrayList;

public class LibraryAuthorActivity extends Activity{
	
	private static final int REQUEST_SEARCH=4;
	private static final int REQUEST_SHOW=5;
	public static final String  SELECT_AUTHOR_NAME = "select_author_name";
	private ListView mListView;
	private Button mLiCategorySearchButton;
	private Button mLibAuthorToHomeButton;
	private ImageButton mDoneImageButton;
	private ArrayList<AuthorInfo> mAuthorList;
	private FrameLayout mEmptyFrameLayout;
	private final static int ANIMATION_TIME = 500;
	private final static String TAG="LibraryAuthorActivity";
	ProgressDialog mLoadDialog ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so failures during the rest of creation already reach this
		// handler; it replaces the default handler for every thread in the process.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this)); 
		super.onCreate(savedInstanceState);			
        setContentView(R.layout.lib_author);  
        
        // Dismissed in initView once the author query has returned.
        mLoadDialog = new ProgressDialog(this);
        mLoadDialog.setIndeterminate(true);
        mLoadDialog.setMessage("Loading...");
        mLoadDialog.show(); 
        mListView=(ListView)findViewById(R.id.LibAuthorListView);
		mLiCategorySearchButton=(Button)findViewById(R.id.LiCategorySearchButton);
		mLibAuthorToHomeButton=(Button)findViewById(R.id.ButtonHome);
		mLiCategorySearchButton.setOnClickListener(mOnClickListener);
		mLibAuthorToHomeButton.setOnClickListener(mOnClickListener);
        mEmptyFrameLayout=(FrameLayout)findViewById(R.id.libAuthorEmptyView);
        // The empty frame is shown in place of the list whenever the adapter has no rows, e.g.
        // when the query returns an empty list.
        mListView.setEmptyView(mEmptyFrameLayout);
        mDoneImageButton=(ImageButton)findViewById(R.id.LibAuthor_done_Button);
        mDoneImageButton.setOnClickListener(mOnClickListener);
        initView();
    }
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.LiCategorySearchButton:
				// With CLEAR_TOP, an instance of the search screen already in the task is brought
				// forward and those above it are closed; its result comes back under
				// REQUEST_SEARCH.
				Intent intentsearch = new Intent(LibraryAuthorActivity.this, ActivitySearchForBook.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intentsearch, REQUEST_SEARCH);	
				break;
			case R.id.ButtonHome :
				// Returns to Main on the shelf tab through the TAB_TO_SHOW extra, and finish
				// removes this screen from the back stack.
				Intent intent = new Intent(LibraryAuthorActivity.this,Main.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(Main.TAB_TO_SHOW, Main.PAGE_SHELF);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			} 		
		}
	};
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(LibraryAuthorActivity.this, LibraryWithCategoryActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("action_type", "show_books_by_author");
			// The position indexes mAuthorList directly, so the adapter must show the authors in
			// list order with no extra header rows.
			bundle.putString(SELECT_AUTHOR_NAME, mAuthorList.get(position).getAuthorName());
			intent.putExtras(bundle);
			LibraryAuthorActivity.this.startActivityForResult(intent,REQUEST_SHOW);
			
		}
	};
	/**
	 * The search key takes the same path as the search button, and the event still goes to super
	 * so default handling runs too.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
	        mOnClickListener.onClick(mLiCategorySearchButton);
	    }
		return super.onKeyDown(keyCode, event);
	}
	private void initView(){
		// mAuthorList must be filled before the click listener is set, since every item click
		// reads it by position.
		mAuthorList=DatabaseManager.getInstance(LibraryAuthorActivity.this).queryALLAuthor();
		LibAuthorListAdapter adapter=new LibAuthorListAdapter(LibraryAuthorActivity.this,mAuthorList); 
    	mLoadDialog.dismiss();
    	mListView.setAdapter(adapter);
    	mListView.setOnItemClickListener(mOnItemClickListener);	
	}
	@Override
	protected void onResume() {
		super.onResume();	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_SEARCH:
			if(resultCode == Activity.RESULT_OK){
				// A RESULT_OK is taken to carry extras holding the caption under KEY_NAME. Results
				// for REQUEST_SHOW fall through to default and are ignored.
				Bundle bundle= data.getExtras();
				String caption = bundle.getString(ActivitySearchForBook.KEY_NAME);
				ShowSearchResult.showSearchResult(LibraryAuthorActivity.this, caption);
			}
			break;
		default:
			break;
		}
	}
    
}
