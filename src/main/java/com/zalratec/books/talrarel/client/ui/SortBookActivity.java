/*
 * Lets the user reorder the books on the shelf by dragging them, and saves the new order when Back
 * is pressed. onCreate loads every shelf book into the static list that the adapter shows.
 * dropItem moves one entry and renumbers every book's order from 1. Back calls startSaving, which
 * sends a message to show a progress dialog and runs save on a new thread. save writes each
 * non-null book through the database manager, and the end message then dismisses the dialog and
 * finishes the activity.
 */
package com.zalratec.books.talrarel.client.ui;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.rentanix.widget.DraggableListView;
import com.zalratec.books.talrarel.client.adapter.SortintListAdapter;
import com.zalratec.books.talrarel.client.epub.UncaughtExceptionHandler;
import com.zalratec.books.talrarel.manager.DatabaseManager;
import com.zalratec.books.talrarel.model.BookInfo;
import com.zalratec.books.talrarel.ui.R;

import java.util.ArrayList;

public class SortBookActivity extends ListActivity {
	@SuppressWarnings("unused")
	private final String TAG = "tag";
	/**
	 * Static, and replaced on each onCreate; the adapter, dropItem, removeItem and save all read
	 * and change this same list object.
	 */
	public static ArrayList<BookInfo> mItems;
	private SortintListAdapter mAdapter;
	private DraggableListView mList;
	private ProgressDialog mProgressDialog;
	private FrameLayout mEmptyBookImView;
	// for asy saving book order
	private SaveBookOrderTask saveBookOrderTask;
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Handles messages on the thread that created the activity, so the dialog is shown and
	 * dismissed there even when MSG_END_SAVING comes from the save thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_SAVING:
				this.post(new Runnable () {
					public void run() {
						mProgressDialog = ProgressDialog.show(SortBookActivity.this, "", "Saving...", true, false); 
					}});
				break;
			case MSG_END_SAVING:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				// The activity closes here only after save has returned, so leaving the screen
				// waits for every book write.
				finish();
				break;
			default:
				break;
			}
		}
	};

	private final int MSG_START_SAVING = 0;
	private final int MSG_END_SAVING = 1;
	private class SaveBookOrderTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... unused) {
			DatabaseManager databaseManager = DatabaseManager.getInstance(SortBookActivity.this);
			int size =  mItems.size();
			for (int i = 0; i < size; i++) {
				if (mItems.get(i) != null) {
					databaseManager.updateBook(mItems.get(i));
				}
			}
			
			return null;
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(
				this));
		super.onCreate(savedInstanceState);
		mItems = DatabaseManager.getInstance(this).queryAllBooksOnShelf();
		setContentView(R.layout.sort_book);
		mEmptyBookImView = (FrameLayout) findViewById(R.id.sortBookEmptyImageView);
		mEmptyBookImView.setVisibility(View.GONE);
		mList = (DraggableListView) getListView();
		mList.setDragViewId(R.id.icon);
		mList.setDropListener(new DraggableListView.DropListener() {
			public void drop(int from, int to) {
				dropItem(from, to);
			}
		});
		mList.setRemoveListener(new DraggableListView.RemoveListener() {
			public void remove(int which) {
				removeItem(which);
			}
		});
		mList.setRemoveMode(DraggableListView.RemoveMode.NONE);

		// An empty shelf shows the image in place of the list.
		if (mItems.size() == 0) {
			mEmptyBookImView.setVisibility(View.VISIBLE);
			mList.setVisibility(View.GONE);
		} else {
			mEmptyBookImView.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
		}

		mAdapter = new SortintListAdapter(this, mItems);
		mList.setAdapter(mAdapter);
	}

	void dropItem(int from, int to) {
		// Both positions are clamped to 0..size-1; for example, with 5 books a drop from 2 to 9
		// becomes 2 to 4, which moves the third book to the end.
		from = (from < 0) ? 0 : from;
		from = (from >= mItems.size()) ? (mItems.size() - 1) : from;
		to = (to < 0) ? 0 : to;
		to = (to >= mItems.size()) ? (mItems.size() - 1) : to;
		BookInfo temp = mItems.remove(from);
		mItems.add(to, temp);
		mAdapter.notifyDataSetChanged();
		// Sets each book's order to its list position plus one, so the stored order starts at 1.
		// This changes only the objects in memory, and save writes them out later.
		for (int i = 0; i < mItems.size(); i++) {
			mItems.get(i).setBook_order(i + 1);
		}
	}

	/**
	 * Shows a progress dialog and saves the book order on a separate thread;
	 * the activity finishes once saving is done.
	 */
	private void startSaving() {
		mHandler.sendEmptyMessage(MSG_START_SAVING);
		Thread thread = new Thread(mSaveRunnable);
		thread.start();
	}
	private Runnable mSaveRunnable = new Runnable() {
		
		@Override
		public void run() {
			save();
			// Sent only after save returns, so the dialog stays up for the whole write.
			mHandler.sendEmptyMessage(MSG_END_SAVING);
		}
	};
	/**
	 * save the book order
	 */
	private void save() {
		DatabaseManager databaseManager = DatabaseManager.getInstance(this);
		int size =  mItems.size();
		// Updates the books one at a time and skips null entries.
		for (int i = 0; i < size; i++) {
			if (mItems.get(i) != null) {
				databaseManager.updateBook(mItems.get(i));
			}
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			
			// Back starts the save and is consumed; MSG_END_SAVING later finishes the activity.
			synchronized (event) {
				startSaving();
			}
			return true;
		// The Search key is consumed, so it does nothing on this screen.
		case KeyEvent.KEYCODE_SEARCH:
			return true;

		}

		return super.onKeyDown(keyCode, event);

	}

	void removeItem(int which) {
		which = (which < 0) ? 0 : which;
		// Uses the same clamping as dropItem, and then has the adapter refresh its data.
		which = (which >= mItems.size()) ? (mItems.size() - 1) : which;
		mItems.remove(which);
		mAdapter.refreshData();
	}
}
