/*
 * Supplies gallery cells showing book covers from a NetDataInfo, each a fresh ImageView of the
 * fixed cover size. For every book, the constructor queues the cover URL that has neither a live
 * bitmap in the static weak map nor a cache file. It then starts a thread that downloads those
 * URLs into that map. Each successful download posts MSG_REFRESH_LIST, whose notifyDataSetChanged
 * makes getView look covers up again: map, then cache file, then the default cover.
 */
package com.zalratec.books.talrarel.client.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zalratec.books.talrarel.Utilities.tool.ImageUtilities;
import com.zalratec.books.talrarel.Utilities.tool.NetDataHelper;
import com.zalratec.books.talrarel.model.NetBookInfo;
import com.zalratec.books.talrarel.model.NetDataInfo;
import com.zalratec.books.talrarel.ui.R;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TodayImageAdapter extends BaseAdapter {

	private Context mContext;
	int mGalleryItemBackground;
	private NetDataInfo mNetDataInfo;
	private int mBitMapWidth;
	private Bitmap mDefaultBookCover;

	public TodayImageAdapter(Context c, NetDataInfo netDataInfo, int width) {
		mContext = c;
		mNetDataInfo = netDataInfo;
		// A third of the given width, e.g. 480 becomes 160; integer division drops any remainder.
		mBitMapWidth = width / 3;
		mDefaultBookCover = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.default_book_cover);
		TypedArray a = mContext.obtainStyledAttributes(R.styleable.Gallery);
		a.recycle();
		init();
	}

	public int getCount() {
		return mNetDataInfo == null ? 0 : mNetDataInfo.data == null ? 0
				: mNetDataInfo.data.size();
	}

	/**
	 * Gives null when the data or its list is missing, or when the position is at or past the end.
	 */
	public NetBookInfo getItem(int position) {
		return mNetDataInfo == null ? null : mNetDataInfo.data == null ? null
				: position < mNetDataInfo.data.size() ? (NetBookInfo) mNetDataInfo.data
						.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new ImageView is built on every call; convertView is not reused.
		ImageView imageView = new ImageView(mContext);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		imageView.setLayoutParams(params);
		imageView.setAlpha(255);
		NetBookInfo book = (NetBookInfo) mNetDataInfo.data.get(position);
		// Every book needs an image/jpeg link, since it is trimmed before lookup; the trimmed
		// string keys both the map and the cache file.
		String bookCoverUrl = book.getLinks().get("image/jpeg").trim();
		Bitmap coverBitmap;

		WeakReference<Bitmap> weakReference = TodayImageAdapter.iconCachMap
				.get(bookCoverUrl);
		if (weakReference != null && weakReference.get() != null) {
			coverBitmap = weakReference.get();
		} else {
			coverBitmap = readCacheFromFile(bookCoverUrl);
			if (coverBitmap == null) {
				coverBitmap = mDefaultBookCover;
			}
		}
		if (coverBitmap == null)
			coverBitmap = mDefaultBookCover;

		int bitWidth = coverBitmap.getWidth();
		int bitHeight = coverBitmap.getHeight();

		// Exact sizes choose the treatment: a 97 by 114 bitmap, like the other three sizes here,
		// is stretched straight to COVER_WIDTH by COVER_HEIGHT. The next three sizes go through
		// createBookCoverWithTopWhite, and any other size through createBookCover.
		if ((bitHeight == 114 && bitWidth == 97)
				|| (bitHeight == 171 && bitWidth == 146)
				|| (bitHeight == 165 && bitWidth == 146)
				|| (bitHeight == 170 && bitWidth == 146)) {
			coverBitmap = Bitmap.createScaledBitmap(coverBitmap,
					ImageUtilities.COVER_WIDTH, ImageUtilities.COVER_HEIGHT,
					true);
		} else if ((bitHeight == 101 && bitWidth == 82)
				|| (bitHeight == 101 && bitWidth == 84)
				|| (bitHeight == 101 && bitWidth == 81)) {
			coverBitmap = ImageUtilities
					.createBookCoverWithTopWhite(coverBitmap);
		} else {
			coverBitmap = ImageUtilities.createBookCover(coverBitmap,
					ImageUtilities.COVER_WIDTH, ImageUtilities.COVER_HEIGHT);
		}

		imageView.setImageBitmap(coverBitmap);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Replaces the params set above with Gallery params of the fixed cover size, which the
		// FIT_XY scale type fills.
		imageView.setLayoutParams(new Gallery.LayoutParams(ImageUtilities.COVER_WIDTH,
				ImageUtilities.COVER_HEIGHT));
		return imageView;
	}

	/**
	 * Decodes the file named from the URL and caches the bitmap by URL; an exception while reading
	 * deletes the file, so the next startDownloadTask queues the URL again.
	 */
	private Bitmap readCacheFromFile(String imageUrl) {
		Bitmap bitmap = null;
		String imageFileName = NetDataHelper.formatCacheImageName(imageUrl);
		File imageFile = new File(
				NetDataHelper.getImageCacheFilePath(imageFileName));
		if (imageFile.exists()) {
			try (FileInputStream in = new FileInputStream(imageFile)) {
				bitmap = BitmapFactory.decodeStream(in);
				if (bitmap != null) {
					TodayImageAdapter.iconCachMap.put(imageUrl,
							new WeakReference<Bitmap>(bitmap));
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (imageFile.exists())
					imageFile.delete();
			}
		}
		return bitmap;
	}

	private final Queue<String> downloadQueue = new ConcurrentLinkedQueue<String>();

	private void addToDownloadQueue(String url) {
		boolean isUrlExist = false;
		if (!downloadQueue.isEmpty()) {
			Iterator<String> urlIterator = downloadQueue.iterator();
			while (urlIterator.hasNext()) {
				String current = urlIterator.next();
				if (current.equals(url)) {
					isUrlExist = true;
				}
			}
		}
		if (!isUrlExist) {
			downloadQueue.add(url);
		}
	}

	private void removeAllDownloadTask() {
		while (!downloadQueue.isEmpty()) {
			downloadQueue.poll();
		}
	}

	private static final int MSG_REFRESH_LIST = 0;
	private Thread mDownloadThread;
	private int mFirstVisibleItem;
	private int mVisibleCount;
	/**
	 * Static and separate from NetDataListAdapter's map; weak values let unused bitmaps be
	 * reclaimed, after which lookups fall back to the cache file.
	 */
	public static Map<String, WeakReference<Bitmap>> iconCachMap = Collections.synchronizedMap(new HashMap<String, WeakReference<Bitmap>>());
	private volatile boolean startDownload;

	/**
	 * Created on the constructing thread, so refreshes from the download thread run on that
	 * thread's looper.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_REFRESH_LIST) {
				notifyDataSetChanged();
			}
			super.handleMessage(msg);
		}
	};
	private final Runnable downLoadImageRunnable = new Runnable() {
		public void run() {
			String downloadUrl = null;
			try {
				// Ends when the queue drains or stopDownloadTask clears the flag; a refresh is
				// posted only when a download returns a bitmap, so a failed one leaves the default
				// cover without a redraw.
				while (!downloadQueue.isEmpty() && startDownload) {
					downloadUrl = downloadQueue.poll();
					if (downloadUrl.contains("http://www.books.example/")) {
						downloadUrl = downloadUrl.replace(
								"http://www.books.example/",
								"http://www.books.example/");
					}
					Bitmap bitmap = NetDataHelper.downloadImage(downloadUrl);
					if (bitmap != null) {
						iconCachMap.put(downloadUrl,
								new WeakReference<Bitmap>(bitmap));
						mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
					}
				}
			} catch (Exception e) {
				Bitmap bitmap = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.default_book_cover);
				mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
				iconCachMap.put(downloadUrl, new WeakReference<Bitmap>(bitmap));
				e.printStackTrace();
			}
		}
	};

	private void init() {
		mFirstVisibleItem = 0;
		// The visible range is set to the whole list, though startDownloadTask walks every book
		// regardless of it.
		if (mNetDataInfo == null)
			mVisibleCount = 0;
		else if (mNetDataInfo.data == null)
			mVisibleCount = 0;
		else
			mVisibleCount = mNetDataInfo.data.size();
		startDownloadTask();
	}

	public void setFirstVisibleItem(int firstVisibleItem) {
		this.mFirstVisibleItem = firstVisibleItem;
	}

	public void setVisibleCount(int visibleCount) {
		this.mVisibleCount = visibleCount;
	}

	public void startDownloadTask() {
		startDownload = true;
		// With no data, the flag is set but no thread starts.
		if (mNetDataInfo == null || mNetDataInfo.data == null)
			return;
		for (int i = 0; i < mNetDataInfo.data.size(); i++) {
			NetBookInfo currentBook = getItem(i);
			if (currentBook != null) {
				String imageUrl = currentBook.getLinks().get(
						"image/jpeg").trim();
				WeakReference<Bitmap> weakReference = iconCachMap
						.get(imageUrl);
				String coverImageFile = NetDataHelper
						.formatCacheImageName(imageUrl);
				File coverFile = new File(
						NetDataHelper.getImageCacheFilePath(coverImageFile));
				// Enqueues only when the file is missing and the map holds no live bitmap, whether
				// the key is absent or its reference was cleared.
				if (weakReference == null && !coverFile.exists()) {
					addToDownloadQueue(imageUrl);
				} else if (weakReference != null && weakReference.get() == null
						&& !coverFile.exists()) {
					addToDownloadQueue(imageUrl);
				}
			}
		}
		mDownloadThread = new Thread(downLoadImageRunnable);
		// A new thread starts on every call; any thread still running polls the same queue, so
		// each URL is taken by only one of them.
		mDownloadThread.start();
	}

	/**
	 * Stops the thread before its next poll and drops queued URLs; a download under way still
	 * completes.
	 */
	public void stopDownloadTask() {
		startDownload = false;
		removeAllDownloadTask();
	}
}
