package com.zalratec.books.talrarel.client.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;

import com.zalratec.books.talrarel.Utilities.tool.ImageUtilities;

import java.util.LinkedList;

/**
 * Base for adapters that load images on a low-priority background thread. Subclasses enqueue paths
 * and call super.getView to hook the first draw.
 */
public class SmallImageAdapterBase extends BaseAdapter implements Runnable,
		ViewTreeObserver.OnPreDrawListener {

	private volatile boolean mDone;
	private Thread mLoadImageThread;
	private LinkedList<String> mImageRequests;
	private boolean mFirst;

	private final static int REDRAW = 1;
	private final static int START_THREAD = 2;

	public SmallImageAdapterBase(Context ctx) {
		mImageRequests = new LinkedList<String>();
	}

	ViewTreeObserver.OnPreDrawListener mPreDrawListener = null;

	public int getCount() {
		return 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Registers the pre-draw listener once, on the first convertView. It returns null, so
	 * subclasses return their own view.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// if its first time load
		if (mPreDrawListener == null) {
			mFirst = true;
			mPreDrawListener = this;
			convertView.getViewTreeObserver().addOnPreDrawListener(this);
		}
		return null;
	}

	/**
	 * The list lets go of its adapter when it takes another one or leaves its window as its screen
	 * ends: the request thread ends with it, and one not yet started is not started.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		mHandler.removeMessages(START_THREAD);
		mDone = true;
	}

	public void clearCache() {
		ImageUtilities.cleanupCache();
		System.gc();
		System.gc();
	}

	/**
	 * The wait times out every 1000 ms so mDone is rechecked. REDRAW is sent only once the list is
	 * empty, giving one refresh per batch.
	 */
	public void run() {
		while (!mDone) {
			boolean empty = false;
			String request = null;
			synchronized (mImageRequests) {
				empty = mImageRequests.isEmpty();
				if (!empty) {
					request = mImageRequests.removeFirst();
				} else {
					try {
						mImageRequests.wait(1000);
					} catch (InterruptedException ex) {
					}
				}
			}
			if (request != null) {
				ImageCacheManager.loadImage(request);
				synchronized (mImageRequests) {
					if (mImageRequests.isEmpty()) {
						mHandler.sendEmptyMessage(REDRAW);
					}
				}
			}
		}
	}

	/**
	 * On pre draw, this is the first method called on the first view, so thats
	 * when we let our thread download
	 */
	public boolean onPreDraw() {
		if (mFirst) {
			// Processing starts one second after the first draw. mFirst makes this happen once.
			mHandler.sendEmptyMessageDelayed(START_THREAD, 1000);
			mFirst = false;
		}
		return true;
	}

	protected void enqueueRequest(String path) {
		synchronized (mImageRequests) {
			// Duplicate paths are dropped. notifyAll wakes the thread waiting in run().
			if (!mImageRequests.contains(path)) {
				mImageRequests.add(path);
				mImageRequests.notifyAll();
			}
		}
	}

	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REDRAW:
				notifyDataSetChanged();
				break;
			case START_THREAD:
				startRequestProcessing();
				break;
			}
		}
	};

	public void startRequestProcessing() {
		mDone = false;
		mLoadImageThread = new Thread(this);
		// Run below the UI thread
		mLoadImageThread.setPriority(Thread.MIN_PRIORITY);
		mLoadImageThread.start();
	}
}
