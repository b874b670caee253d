/*
 * Shows either the open book's table of contents or its bookmarks, chosen by a byte extra in the
 * launching intent, and moves the reader to the entry the user picks. onCreate reads the extra.
 * initLayout binds the views and listeners, initData fills mThisBookBookmarks and installs the
 * matching adapter, and switchReadMode colors the screen from the current color profile. Both
 * adapters read mCurrentProfile for their text color, so it must be set before any adapter is
 * built. Picking an entry finishes the activity and drives the shared FBReader instance.
 * Long-pressing a bookmark opens a dialog to edit or delete it, after which the list is reloaded.
 */
package com.zalratec.books.talrarel.client.epub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalratec.books.talrarel.client.epub.util.Calculagraph;
import com.zalratec.books.talrarel.client.epub.util.TabController;
import com.zalratec.books.talrarel.ui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.ColorProfile;
import org.geometerplus.fbreader.fbreader.FBReader;
import org.geometerplus.fbreader.library.Book;
import org.geometerplus.fbreader.library.Bookmark;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.core.util.ZLColor;

public class ShowChapterInfoActivity extends Activity{
	
	/**
	 * Key of the intent extra; Bundle.getByte returns 0 when the key is absent, so a bundle
	 * without it shows chapters, and any value other than the two below makes initData finish the
	 * activity.
	 */
	public static final String SHOW_WHAT = "showWhat";
	public static final byte SHOW_CHAPTER = 0;
	public static final byte SHOW_BOOK_MARK = 1;
	/**
	 * Tab indexes handled by setCurrentMode; numerically they equal SHOW_CHAPTER and
	 * SHOW_BOOK_MARK.
	 */
	private static final int INDEX_CONTENTS = 0;
	private static final int INDEX_BOOKMARK = 1;
	private static final int ITEM_ID_DELETE_BOOKMARK = 0;
	private static final int MSG_INIT_TAB = 0;
	private static final int GROUP_ID_BOOKMARK = 0;
	private TabController mTabController;
	/**
	 * Persisted profile name, read once in onCreate; its default "defaultLight" is the same name
	 * switchReadMode tests for.
	 */
	final ZLStringOption ColorProfileOption = 
			new ZLStringOption("Options", "ColorProfile", "defaultLight");
	private String mCurrentProfile;

	private Calculagraph mCalculagraph;
	
	private byte mShowWhat;
	private ListView mListView;
	private TextView mEmptyView;
	private TextView mTitleView;
	private View mMainPanel;
	
	/**
	 * Row position saved when the user long-presses, then used by the dialog and by
	 * onContextItemSelected to find the bookmark; -1 until the first long press.
	 */
	private int mSelectedIndex = -1;
	private static String TAG = ShowChapterInfoActivity.class.getSimpleName();
	
	private final View.OnCreateContextMenuListener mCreateContextMenuListener = new View.OnCreateContextMenuListener() {
		public void onCreateContextMenu(android.view.ContextMenu menu, android.view.View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
			AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
			mSelectedIndex = adapterMenuInfo.position;
			
			// Bookmarks open an editor dialog instead of a context menu
			if (mShowWhat == SHOW_BOOK_MARK){
				// The index is valid here because the bookmark adapter wraps this same list, so
				// adapter positions and list indexes line up.
				final Bookmark bookmark = mThisBookBookmarks.get(mSelectedIndex);
				
				View selectView = LayoutInflater.from(ShowChapterInfoActivity.this).inflate(R.layout.bookmark_editor, null);
				final TextView editor = (TextView) selectView.findViewById(R.id.bookmark_editor);
				final TextView editorTips = (TextView) selectView.findViewById(R.id.editor_tips);
				editor.setText(bookmark.getText());
				editorTips.setText(getText(R.string.edit_bookmark_tips));
				new AlertDialog.Builder(ShowChapterInfoActivity.this).
				setTitle(R.string.bookmark_editor_title).setView(selectView).setNegativeButton(R.string.cancel, null).
				setNeutralButton(R.string.delete_bookmark, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After a delete or save the list is reloaded and a new adapter is set, so
						// row numbers and positions match the stored bookmarks again.
						bookmark.delete();
						refreshBookmarkList();
						BookmarksAdapter bookmarksAdapter = new BookmarksAdapter(ShowChapterInfoActivity.this, mThisBookBookmarks);
						mListView.setAdapter(bookmarksAdapter);
						Toast.makeText(ShowChapterInfoActivity.this, R.string.delete_bookmark_success, Toast.LENGTH_LONG).show();
					}
				}).
				setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The typed text replaces the bookmark text before save() stores it.
						bookmark.setText(editor.getText().toString());
						bookmark.save();
						refreshBookmarkList();
						BookmarksAdapter bookmarksAdapter = new BookmarksAdapter(ShowChapterInfoActivity.this, mThisBookBookmarks);
						mListView.setAdapter(bookmarksAdapter);
						Toast.makeText(ShowChapterInfoActivity.this, R.string.modify_bookmark_success, Toast.LENGTH_LONG).show();
					}
				}).show();
			}
		};
	};
	/**
	 * Bookmarks of the open book only, sorted with Bookmark.ByTimeComparator; refreshBookmarkList
	 * clears and refills it in place, so any adapter holding this list sees the new contents.
	 */
	private final List<Bookmark> mThisBookBookmarks = new ArrayList<Bookmark>();
	/**
	 * MSG_INIT_TAB selects the contents tab on mTabController; other message codes only reach the
	 * base handler.
	 */
	private final Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what == MSG_INIT_TAB){
				ShowChapterInfoActivity.this.mTabController.setSelectedIndex(INDEX_CONTENTS);
			}
			super.handleMessage(msg);
		};
	};
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Only the bookmark group is handled; the bookmark is taken from the current adapter at
		// the position saved by the long-press listener.
		if (item.getGroupId() == GROUP_ID_BOOKMARK){
			Bookmark bookmark = 
					((BookmarksAdapter)mListView.getAdapter()).getItem(mSelectedIndex);
			switch (item.getItemId()){
				case ITEM_ID_DELETE_BOOKMARK:
					bookmark.delete();
					refreshBookmarkList();
					BookmarksAdapter bookmarksAdapter = new BookmarksAdapter(ShowChapterInfoActivity.this, mThisBookBookmarks);
					mListView.setAdapter(bookmarksAdapter);
					break;
			}
		}
		return super.onContextItemSelected(item);
	}
	
	private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Dispatch follows mShowWhat, which is fixed in onCreate, not the tab index in
			// mCurrentIndex.
			if (mShowWhat == SHOW_CHAPTER){
				TOCTree tocItem = ((TOCAdapter)parent.getAdapter()).getItem(position);
				openBookText(tocItem);
			}else if (mShowWhat == SHOW_BOOK_MARK){
				gotoBookmark(((BookmarksAdapter)parent.getAdapter()).getItem(position));
			}
		}
	};
	/**
	 * Each tab change rebuilds the list through setCurrentMode with the new tab index.
	 */
	private final TabController.OnTabChangeListener mOnTabChangeListener =
		new TabController.OnTabChangeListener() {
			@Override
			public void onSelectedTabIndexChanged(int newIndex, int oldIndex) {
				setCurrentMode(newIndex);
			};
	};
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		// The layout must be in place before initLayout looks up its views.
		setContentView(R.layout.show_chapter_info);
		super.onCreate(savedInstanceState);
		
		// Read before initData because the adapter constructors take their text color from this
		// profile.
		mCurrentProfile = ColorProfileOption.getValue();
		Bundle bundle = getIntent().getExtras();
		// With no extras, finish() is requested but setup still runs, with mShowWhat at its
		// default 0 (SHOW_CHAPTER).
		if (bundle == null){
			finish();
		}else{
			mShowWhat = bundle.getByte(SHOW_WHAT);
		}
		
		initLayout();
		initData();
		switchReadMode(mCurrentProfile);
	}

	private void initLayout() {
		mTitleView = (TextView) findViewById(R.id.title);
		mListView = (ListView) findViewById(R.id.info_list);
		mEmptyView = (TextView) findViewById(R.id.empty_view);
		mMainPanel = findViewById(R.id.main_panel);
		
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setOnCreateContextMenuListener(mCreateContextMenuListener);
		
	}
	
	
	/**
	 * Wraps the shared bookmark list without copying it; the text color is fixed when the adapter
	 * is built, so a new adapter is needed to pick up a different profile.
	 */
	class BookmarksAdapter extends BaseAdapter{
		private final List<Bookmark> mBookmarks;
		/**
		 * Month/day/year followed by 24-hour hours and minutes.
		 */
		private final SimpleDateFormat mDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
		private final LayoutInflater mInflater;
		private final ZLColor textcolor;
		
		private final int colorValue;
		private final ColorProfile colorProfile ;
		public BookmarksAdapter(Context context, List<Bookmark> bookmarks) {
			mBookmarks = bookmarks;
			mInflater = LayoutInflater.from(context);
			colorProfile = ColorProfile.get(mCurrentProfile);
			textcolor = colorProfile.RegularTextOption.getValue();
			// Combines the profile's red, green and blue parts into an opaque color int for
			// setTextColor.
			colorValue = Color.rgb(textcolor.Red, textcolor.Green, textcolor.Blue);
		}
		@Override
		public int getCount() {
			return mBookmarks.size();
		}

		@Override
		public Bookmark getItem(int position) {
			return mBookmarks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list passes one and inflates a new row only
			// otherwise.
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.bookmark_item, null);
			
			final Bookmark bookmark = getItem(position);
			TextView bookmarktext = (TextView) convertView.findViewById(R.id.bookmark_text);
			TextView bookTitle = (TextView) convertView.findViewById(R.id.book_title);
			TextView createTime = (TextView) convertView.findViewById(R.id.create_time);
			TextView indexText = (TextView) convertView.findViewById(R.id.item_index);
			
			// Numbering starts at one: position 0 shows "1.".
			indexText.setText(new StringBuilder().append(position+1).append(".").toString());
			bookmarktext.setText(bookmark.getText());
			bookTitle.setText(bookmark.getBookTitle());
			createTime.setText(mDateFormat.format(bookmark.getTime(0)));

			indexText.setTextColor(colorValue);
			bookmarktext.setTextColor(colorValue);
			bookTitle.setTextColor(colorValue);
			createTime.setTextColor(colorValue);
			
			return convertView;
		}
	}	
	/**
	 * Adapter over the book's table of contents, flattened into one list; every row uses the
	 * profile text color.
	 */
	class TOCAdapter extends BaseAdapter{
		private final List<TOCTree> mRoot = new ArrayList<TOCTree>();
		private final LayoutInflater mInflater;
		final ColorProfile colorProfile ;
		private final ZLColor textcolor ;
		private final int colorValue;
		
		public TOCAdapter(Context context, TOCTree root){
			// Walks the tree through its iterator and skips entries whose text is null or empty,
			// so adapter positions count only titled entries.
			final Iterator<TOCTree> iterator = root.iterator();
			while (iterator.hasNext()){
				final TOCTree  item = iterator.next();
				if (!TextUtils.isEmpty(item.getText())){
					mRoot.add(item);
				}
			}
			mInflater = LayoutInflater.from(context);
			colorProfile = ColorProfile.get(mCurrentProfile);
			textcolor = colorProfile.RegularTextOption.getValue();
			colorValue = Color.rgb(textcolor.Red, textcolor.Green, textcolor.Blue);
		}
		
		@Override
		public int getCount() {
			return mRoot.size();
		}

		@Override
		public TOCTree getItem(int position) {
			return mRoot.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}	
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.chapter_item, null);
			final TextView textview = (TextView) convertView.findViewById(R.id.chapter_item_text);
			textview.setTextColor(colorValue);
			textview.setText(getItem(position).getText());
			
			return convertView;
		}
	
	}
	
	/**
	 * Loads every stored bookmark, sorts them by time, then keeps those whose book id matches the
	 * open book; with no open model the list ends up empty.
	 */
	private void refreshBookmarkList(){
		List<Bookmark> allBooksBookmarks = Bookmark.bookmarks();
		Collections.sort(allBooksBookmarks, new Bookmark.ByTimeComparator());
		final FBReader fbReader = (FBReader) ZLApplication.Instance();
		mThisBookBookmarks.clear();
		if (fbReader.Model != null){
			final long currentBookId = fbReader.Model.Book.getId();
			for (Bookmark b : allBooksBookmarks){
				if (b.getBookId() == currentBookId){
					mThisBookBookmarks.add(b);
				}
			}
		}
	}
	
	private void initData(){
		refreshBookmarkList();
		final FBReader fbReader = (FBReader) ZLApplication.Instance();
		if (fbReader.Model != null){
			mTitleView.setText(fbReader.Model.Book.getTitle());
		}
		if (mShowWhat == SHOW_BOOK_MARK){
			final BookmarksAdapter bookmarksAdapter = new BookmarksAdapter(this, mThisBookBookmarks);
			mEmptyView.setText(R.string.no_bookmarks);
			mListView.setAdapter(bookmarksAdapter);
			mListView.setEmptyView(mEmptyView);
		}else if (mShowWhat == SHOW_CHAPTER){
			// Without an open model or a table of contents no adapter is set, so the list stays
			// blank.
			TOCTree root = null;
			if (fbReader.Model != null)
				root = fbReader.Model.TOCTree;
			if (root != null){
				final TOCAdapter adapter = new TOCAdapter(this, root);
				mListView.setAdapter(adapter);
			}
		}else{
			finish();
		}
	}
	
	/**
	 * Entries without a reference are ignored; otherwise the activity finishes and the reader
	 * jumps to the start of the referenced paragraph, with both inner offsets 0.
	 */
	void openBookText(TOCTree tocTree) {
		final TOCTree.Reference reference = tocTree.getReference();
		if (reference != null) {
			finish();
			final FBReader fbReader = (FBReader) ZLApplication.Instance();
			fbReader.BookTextView.gotoPosition(reference.ParagraphIndex, 0, 0);
			fbReader.showBookTextView();
		}
	}
	
	/**
	 * Calls onOpen on the bookmark first. If no book is open or a different book is open, the
	 * bookmark's book is loaded by id and opened at the bookmark; if that book is not found, a
	 * toast is shown and the activity stays open.
	 */
	private void gotoBookmark(Bookmark bookmark){
		bookmark.onOpen();
		final FBReader fbReader = (FBReader) ZLApplication.Instance();
		
		final long bookId = bookmark.getBookId();
		if (fbReader.Model == null
				|| fbReader.Model.Book.getId() != bookId){
			final Book book = Book.getById(bookId);
			if (book != null){
				finish();
				fbReader.openBook(book, bookmark);
			}else{
				Toast.makeText(this, R.string.open_bookmark_error, Toast.LENGTH_SHORT).show();
			}
		}else{
			finish();
			fbReader.gotoBookmark(bookmark);
		}
	}
	
	/**
	 * Installs the adapter and empty-view text for the given tab index and records it in
	 * mCurrentIndex; indexes other than the two tabs only update mCurrentIndex.
	 */
	private void setCurrentMode(int mode){
		if (mode == INDEX_CONTENTS){
			final FBReader fbReader = (FBReader) ZLApplication.Instance();
			TOCTree root = null;
			if (fbReader.Model != null)
				root = fbReader.Model.TOCTree;
			if (root != null){
				TOCAdapter adapter = new TOCAdapter(ShowChapterInfoActivity.this, root);
				mListView.setAdapter(adapter);
			}
			
			// When there is no table of contents, no new adapter is installed here and only the
			// empty-view text changes.
			mEmptyView.setText(R.string.no_chapter);
			mListView.setEmptyView(mEmptyView);
		}else if (mode == INDEX_BOOKMARK){
			final BookmarksAdapter bookmarksAdapter = new BookmarksAdapter(ShowChapterInfoActivity.this, mThisBookBookmarks);
			mEmptyView.setText(R.string.no_bookmarks);
			mListView.setAdapter(bookmarksAdapter);
			mListView.setEmptyView(mEmptyView);
		}
		mCurrentIndex = mode;
	}
	
	/**
	 * Both branches do the same thing: the list and main panel get the profile's background color
	 * and the title gets its regular text color.
	 */
	private void switchReadMode(String currentProfile){
		getResources();
		int profileTextColor = 0;
		if ("defaultLight".equals(currentProfile)){
			ColorProfile colorProfile = ColorProfile.get(currentProfile);
			
			
			final ZLColor textcolor = ColorProfile.get(currentProfile).RegularTextOption.getValue();
			profileTextColor = Color.rgb(textcolor.Red, textcolor.Green, textcolor.Blue);
			
			final ZLColor bgcolor = colorProfile.BackgroundOption.getValue();
			
			mListView.setBackgroundColor(Color.rgb(bgcolor.Red, bgcolor.Green, bgcolor.Blue));
			mMainPanel.setBackgroundColor(Color.rgb(bgcolor.Red, bgcolor.Green, bgcolor.Blue));
			mTitleView.setTextColor(profileTextColor);
		}else{

			ColorProfile colorProfile = ColorProfile.get(currentProfile);
			final ZLColor textcolor = colorProfile.RegularTextOption.getValue();
			profileTextColor = Color.rgb(textcolor.Red, textcolor.Green, textcolor.Blue);
			
			final ZLColor bgcolor = colorProfile.BackgroundOption.getValue();
			
			mListView.setBackgroundColor(Color.rgb(bgcolor.Red, bgcolor.Green, bgcolor.Blue));
			
			mMainPanel.setBackgroundColor(Color.rgb(bgcolor.Red, bgcolor.Green, bgcolor.Blue));
			
			mTitleView.setTextColor(profileTextColor);
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Last tab index passed to setCurrentMode.
	 */
	private int mCurrentIndex = 0;
	
	public String[] FONTS_FILES = new String[]{
		"Bank Gothic Light.ttf"
	};
	
}
