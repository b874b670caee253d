/*
 * Lists books from a network catalogue with cover thumbnails fetched off the UI thread. Covers
 * live in a static synchronized map of weak references keyed by URL, shared by every instance,
 * with cache files on disk as a second source. getView reads memory, then disk, then falls back to
 * the default cover resource. startDownloadTask queues URLs in the visible range that have
 * neither, and a new worker thread drains the queue, posting a refresh after each download so
 * notifyDataSetChanged runs on the handler's thread.
 */
package com.zalratec.books.talrarel.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.BitmapFactory;
import com.zalratec.books.talrarel.Utilities.tool.NetDataHelper;
import com.zalratec.books.talrarel.model.NetBookInfo;
import com.zalratec.books.talrarel.ui.R;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NetBooksListAdapter extends BaseAdapter {

	private ArrayList<NetBookInfo> mBooksList = new ArrayList<NetBookInfo>();
	private final LayoutInflater mLayoutInflater;
	private final Context mContext;

	/**
	 * Weak references let the garbage collector reclaim bitmaps; an entry whose referent is gone
	 * is treated like a missing one.
	 */
	public static Map<String, WeakReference<Bitmap>> iconCachMap = Collections.synchronizedMap(new HashMap<String, WeakReference<Bitmap>>());

	private final static int MSG_REFRESH_LIST = 0;

	private TextView mTitleTextView;
	private TextView mAuthorTextView;
	private ImageView mImageView;
	private String mCoverUrl;

	private Thread mDownloadThread;
	private int mFirstVisibleItem;
	private int mVisibleCount;
	/**
	 * Volatile so the worker thread sees the false written by stopDownloadTask and leaves its loop
	 * at the next check.
	 */
	private volatile boolean startDownload;
	private final Queue<String> downloadQueue = new ConcurrentLinkedQueue<String>();

	/**
	 * Built with the no-argument constructor, it is bound to the looper of the thread that
	 * constructs the adapter, and the refresh is handled there.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_LIST:
				notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private final Runnable downLoadImageRunnable = new Runnable() {

		@Override
		public void run() {
			String url = null;
			try {
				// Runs until the queue is empty or downloads are stopped; a download already in
				// progress still completes.
				while (!downloadQueue.isEmpty() && startDownload) {
					url = downloadQueue.poll();
					if (url.contains("http://www.bookstore.example/")) {
						url = url.replace("http://www.bookstore.example/",
								"http://www.bookstore.example/");
					}

					Bitmap bitmap = NetDataHelper.downloadImage(url);
					if (bitmap != null) {
						iconCachMap.put(url, new WeakReference<Bitmap>(bitmap));
					}
					// Sends a refresh after every attempt, including ones that returned no bitmap.
					mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
				}
			} catch (Exception e) {

				// Any exception ends this worker. The URL being handled is mapped to the default
				// cover, so while that reference lives startDownloadTask will not queue it again;
				// URLs still queued wait for the next start.
				Bitmap bitmap = BitmapFactory.decodeResource(
						mContext.getResources(),
						R.drawable.default_book_cover);
				mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
				iconCachMap.put(url, new WeakReference<Bitmap>(bitmap));
				e.printStackTrace();
			}
		}
	};

	public NetBooksListAdapter(Context context, ArrayList<NetBookInfo> list) {
		if (list != null) {
			mBooksList = list;
		}
		mLayoutInflater = LayoutInflater.from(context);
		this.mContext = context;
		init();
	}

	@Override
	public int getCount() {
		return mBooksList == null ? 0 : mBooksList.size();
	}

	@Override
	public NetBookInfo getItem(int pos) {
		return mBooksList == null ? null : (pos < mBooksList.size() ? mBooksList
				.get(pos) : null);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup paren) {
		View view = convertView;
		if (view == null) {
			view = mLayoutInflater
					.inflate(R.layout.new_category_list_item, null);
		}
		mImageView = (ImageView) view.findViewById(R.id.NetCatefgory_ImageView);
		mTitleTextView = (TextView) view
				.findViewById(R.id.NetCatefgory_BookNameTextView);
		mAuthorTextView = (TextView) view
				.findViewById(R.id.NetCatefgory_BookContentTextView);

		NetBookInfo bookInfo = mBooksList.get(position);
		// Every book must carry an "image/jpeg" link; the trimmed URL is the cache key used
		// throughout this class.
		mCoverUrl = bookInfo.getLinks().get("image/jpeg").trim();
		mTitleTextView.setText(bookInfo.getTitle());
		mAuthorTextView.setText(bookInfo.getAuthorName());

		WeakReference<Bitmap> reference = iconCachMap.get(mCoverUrl);
		if (reference != null && reference.get() != null) {
			Bitmap bit = reference.get();
			BitmapDrawable bd = new BitmapDrawable(bit);
			mImageView.setBackgroundDrawable(bd);
		} else {
			// A disk hit is also put into the memory map by readCacheFromFile.
			Bitmap cacheBitmap = readCacheFromFile(mCoverUrl);
			if (cacheBitmap == null) {
				mImageView.setBackgroundResource(R.drawable.default_book_cover);
			} else {
				mImageView.setBackgroundDrawable(new BitmapDrawable(
						cacheBitmap));
			}
		}
		return view;
	}

	/**
	 * The file name is derived from the URL by NetDataHelper. If reading throws, the file is
	 * deleted so later checks treat it as absent and the URL can be queued again. Returns null
	 * when there is no file or decoding fails.
	 */
	private Bitmap readCacheFromFile(String url) {
		Bitmap bitmap = null;
		String fileName = NetDataHelper.formatCacheImageName(url);
		File cacheBitmapFile = new File(
				NetDataHelper.getImageCacheFilePath(fileName));
		if (cacheBitmapFile.exists()) {
			try (FileInputStream in = new FileInputStream(cacheBitmapFile)) {
				bitmap = BitmapFactory.decodeStream(in);
				if (bitmap != null) {
					iconCachMap.put(url, new WeakReference<Bitmap>(bitmap));
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (cacheBitmapFile.exists()) {
					cacheBitmapFile.delete();
				}
			}

		}
		return bitmap;
	}

	/**
	 * 添加对应的URL地址到下载队列
	 */
	private void addToDownloadQueue(String url) {
		boolean queued = false;
		// Linear scan for duplicates, so a cover URL shared by two visible books is queued once.
		if (!downloadQueue.isEmpty()) {
			Iterator<String> iterator = downloadQueue.iterator();
			while (iterator.hasNext()) {
				String tmp = iterator.next();
				if (tmp.equals(url)) {
					queued = true;
				}
			}
		}

		if (!queued) {
			downloadQueue.add(url);
		}
	}

	/**
	 * 删除下载对列中的所有下载任务
	 */
	private void removeAllDownloadTask() {
		while (!downloadQueue.isEmpty()) {
			downloadQueue.poll();
		}
	}

	private void init() {
		mFirstVisibleItem = 0;
		// The initial range is the whole list, so the constructor's start queues every cover not
		// yet cached.
		mVisibleCount = mBooksList == null ? 0 : mBooksList.size();
		startDownloadTask();

	}

	
	public void setFirstVisibleItem(int firstVisibleItem) {
		this.mFirstVisibleItem = firstVisibleItem;
	}

	public void setVisibleCount(int visibleCount) {
		this.mVisibleCount = visibleCount;
	}

	/**
	 * 开始下载图片的多线程
	 */
	public void startDownloadTask() {
		startDownload = true;
		// getItem returns null past the end of the list, so a range running beyond it is skipped
		// rather than failing.
		for (int i = mFirstVisibleItem; i < mFirstVisibleItem + mVisibleCount; i++) {
			NetBookInfo bookInfo = getItem(i);
			if (bookInfo != null) {
				String url = bookInfo.getLinks().get("image/jpeg")
						.trim();
				WeakReference<Bitmap> reference = iconCachMap.get(url);
				String fileName = NetDataHelper.formatCacheImageName(url);
				File cacheBitmapFile = new File(
						NetDataHelper.getImageCacheFilePath(fileName));
				// Taken together, the two branches queue a URL only when no live bitmap is in
				// memory and no cache file exists.
				if (reference == null && !cacheBitmapFile.exists()) {
					addToDownloadQueue(url);

				} else if (reference != null && reference.get() == null
						&& !cacheBitmapFile.exists()) {
					addToDownloadQueue(url);

				}
			}
		}
		// Each call starts another thread, even if an earlier worker is still running; all of them
		// poll the same concurrent queue.
		mDownloadThread = new Thread(downLoadImageRunnable);
		mDownloadThread.start();
	}

	/**
	 * 停止一切图片下载任务
	 */
	public void stopDownloadTask() {
		// Clearing both the flag and the queue lets workers stop after their current download.
		startDownload = false;
		removeAllDownloadTask();
	}

}
