/*
 * Fills list rows from a NetDataInfo, showing either books with covers or catalog entries with
 * their content, as the data's type decides once. For books, the constructor queues each cover URL
 * that has neither a live bitmap in the shared weak map nor a cache file. It then starts a thread
 * that downloads those URLs in order into that map. The thread posts MSG_REFRESH_LIST to the
 * handler, whose notifyDataSetChanged makes getView look each cover up again.
 */
package com.zalratec.books.talrarel.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.BitmapFactory;
import com.zalratec.books.talrarel.Utilities.tool.NetDataHelper;
import com.zalratec.books.talrarel.client.netcategory.FeedHandle;
import com.zalratec.books.talrarel.model.CateLogInfo;
import com.zalratec.books.talrarel.model.NetBookInfo;
import com.zalratec.books.talrarel.model.NetDataInfo;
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

public class NetDataListAdapter extends BaseAdapter {
	private final LayoutInflater mLayoutInflater;
	private final Context mContext;
	private NetDataInfo mData = new NetDataInfo();
	/**
	 * Fixed at construction; getView and the download start both branch on it.
	 */
	private final int type;

	public NetDataListAdapter(Context context, NetDataInfo data) {
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		// A null argument yields an empty book list, so getCount gives 0 and the download thread
		// finds an empty queue and ends at once.
		if (data == null) {
			mData = new NetDataInfo();
			mData.data = new ArrayList<>();
			mData.setType(FeedHandle.TYPE_BOOK);
		} else {
			mData = data;
		}
		type = mData.getType();
		if (FeedHandle.TYPE_BOOK == type) {
			init();
		}
	}

	public int getCount() {
		if (mData == null)
			return 0;
		return mData.data == null ? 0 : mData.data.size();
	}

	public Object getItem(int position) {
		if (mData == null)
			return null;
		if (mData.data == null)
			return null;
		// Positions past the end give null, so startDownloadTask can walk a window that runs past
		// the list.
		int count = mData.data.size();
		return position < count ? mData.data.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.new_category_list_item, null);
		}

		NetDataViewHolder holder = (NetDataViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new NetDataViewHolder();

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.NetCatefgory_ImageView);

			TextView cateNameTextView = (TextView) convertView
					.findViewById(R.id.NetCatefgory_BookNameTextView);

			TextView cateAuthorTextView = (TextView) convertView
					.findViewById(R.id.NetCatefgory_BookContentTextView);

			holder.mImageView = imageView;
			holder.mCateNameTextView = cateNameTextView;
			holder.mCateAuthorTextView = cateAuthorTextView;
		}
		// Every element must be a NetBookInfo for book data and a CateLogInfo for catalog data, or
		// the cast throws.
		if (FeedHandle.TYPE_BOOK == type) {
			NetBookInfo bookInfo = (NetBookInfo) mData.data.get(position);
			coverUrl = bookInfo.getLinks().get("image/jpeg");
			holder.mCateNameTextView.setText(bookInfo.getTitle());
			holder.mCateAuthorTextView.setText(bookInfo.getAuthorName());
			// Lookup order is a live bitmap in iconCachMap, then the cache file (which refills the
			// map), then the bundled default cover; a missing or empty image/jpeg link goes
			// straight to the default.
			if (coverUrl != null && !coverUrl.equals("")) {
				WeakReference<Bitmap> weakReference = iconCachMap.get(coverUrl);
				if (weakReference != null && weakReference.get() != null) {
					Bitmap bit = weakReference.get();
					BitmapDrawable drawable = new BitmapDrawable(bit);
					holder.mImageView.setBackgroundDrawable(drawable);
				} else {
					Bitmap coverBitmap = readCacheFromFile(coverUrl);
					if (coverBitmap == null) {
						holder.mImageView.setBackgroundResource(R.drawable.default_book_cover);
					} else {
						BitmapDrawable drawable = new BitmapDrawable(coverBitmap);
						holder.mImageView.setBackgroundDrawable(drawable);
					}
				}

			} else {
				holder.mImageView
						.setBackgroundResource(R.drawable.default_book_cover);
			}

		} else if (FeedHandle.TYPE_CATALOG == type) {
			CateLogInfo cateLogInfo = (CateLogInfo) mData.data.get(position);
			// getContent must not be null; blank content hides the second line, and the VISIBLE
			// branch restores it on reused rows.
			String content = cateLogInfo.getContent().trim();
			holder.mCateNameTextView.setText(cateLogInfo.getTitle());
			if (TextUtils.isEmpty(content)) {
				holder.mCateAuthorTextView.setVisibility(View.GONE);
			} else {
				holder.mCateAuthorTextView.setVisibility(View.VISIBLE);
				holder.mCateAuthorTextView.setText(content);
			}
		}
		return convertView;
	}

	/**
	 * Decodes the file whose name NetDataHelper derives from the URL and caches the bitmap by URL.
	 * A missing file gives null; an exception while reading deletes the file, so startDownloadTask
	 * queues that URL again.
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
					iconCachMap
							.put(imageUrl, new WeakReference<Bitmap>(bitmap));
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

	/**
	 * Skips a URL already queued, so passing over the same rows twice does not download one cover
	 * twice.
	 */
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
		downloadQueue.clear();
	}

	private String coverUrl;
	private static final int MSG_REFRESH_LIST = 0;
	private Thread mDownloadThread;
	private int mFirstVisibleItem;
	private int mVisibleCount;
	/**
	 * Static, so all instances share covers; a bitmap no view still holds can be reclaimed, after
	 * which lookups fall back to the cache file.
	 */
	public static Map<String, WeakReference<Bitmap>> iconCachMap = Collections.synchronizedMap(new HashMap<String, WeakReference<Bitmap>>());
	private volatile boolean startDownload;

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
				// Ends when the queue drains, when stopDownloadTask clears the flag, or on a null
				// or empty URL; a refresh follows every URL, even one whose download gave null.
				while (!downloadQueue.isEmpty() && startDownload) {
					downloadUrl = downloadQueue.poll();
					if (downloadUrl == null || downloadUrl.equals(""))
						return;
					if (downloadUrl
							.contains("http://www.books.example/")) {
						downloadUrl = downloadUrl.replace(
								"http://www.books.example/",
								"http://www.books.example/");
					}
					Bitmap bitmap = NetDataHelper
							.downloadImage(downloadUrl);
					if (bitmap != null) {
						iconCachMap.put(downloadUrl,
								new WeakReference<Bitmap>(bitmap));
					}
					mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
				}
			} catch (Exception e) {
				Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_book_cover);
				mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
				iconCachMap.put(downloadUrl, new WeakReference<Bitmap>(bitmap));
				e.printStackTrace();
			}
		}
	};

	private class NetDataViewHolder {
		public ImageView mImageView;
		public TextView mCateNameTextView;
		public TextView mCateAuthorTextView;
	}

	private void init() {
		mFirstVisibleItem = 0;
		if (mData.data == null)
			mVisibleCount = 0;
		else
			mVisibleCount = mData.data.size();
		startDownloadTask();
	}

	public void setFirstVisibleItem(int firstVisibleItem) {
		this.mFirstVisibleItem = firstVisibleItem;
	}

	public void setVisibleCount(int visibleCount) {
		this.mVisibleCount = visibleCount;
	}

	/**
	 * Checks rows from mFirstVisibleItem up to mFirstVisibleItem + mVisibleCount and starts a new
	 * thread on each call. With first 5, count 10 and 12 books, indices 5 to 11 are checked, while
	 * 12 to 14 give null and are skipped; the first index must not be negative.
	 */
	public void startDownloadTask() {
		startDownload = true;
		for (int i = mFirstVisibleItem; i < mFirstVisibleItem + mVisibleCount; i++) {
			NetBookInfo currentBook = (NetBookInfo) getItem(i);
			if (currentBook != null) {
				String imageUrl = currentBook.getLinks().get(
						"image/jpeg");
				if (imageUrl != null && !imageUrl.equals("")) {
					WeakReference<Bitmap> weakReference = iconCachMap
							.get(imageUrl);
					String coverImageFile = NetDataHelper
							.formatCacheImageName(imageUrl);
					File coverFile = new File(NetDataHelper
							.getImageCacheFilePath(coverImageFile));
					// Both branches enqueue only when the file is missing and the map holds no
					// live bitmap, whether the key is absent or its reference was cleared.
					if (weakReference == null && !coverFile.exists()) {
						addToDownloadQueue(imageUrl);
					} else if (weakReference != null
							&& weakReference.get() == null
							&& !coverFile.exists()) {
						addToDownloadQueue(imageUrl);
					}
				}
			}
		}
		mDownloadThread = new Thread(downLoadImageRunnable);
		mDownloadThread.start();
	}

	/**
	 * The running thread stops before its next poll; a download already under way still completes
	 * and posts a refresh.
	 */
	public void stopDownloadTask() {
		startDownload = false;
		removeAllDownloadTask();
	}
}
