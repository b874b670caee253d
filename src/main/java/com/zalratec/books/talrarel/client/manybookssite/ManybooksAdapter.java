/*
 * A list adapter that shows either books (type 2) or categories from a ManybookData. For book rows
 * the cover comes from a static map of weak bitmap references keyed by cover URL, then from an
 * on-disk cache file, and otherwise from a default cover. For a book list, construction queues
 * each book in the visible range whose cover is in neither cache. It then starts a background
 * thread that finds missing cover URLs by title, downloads the images into the shared map and
 * posts to a main-thread Handler. The Handler calls notifyDataSetChanged so that getView reads the
 * caches again. Call setFirstVisibleItem and setVisibleCount before startDownloadBookImageUrlTask,
 * and call stopBookImageUrlDownloadTask to empty the queue and end the worker loop.
 */
package com.zalratec.books.talrarel.client.manybookssite;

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
import com.zalratec.books.talrarel.Utilities.tool.ImageUtilities;
import com.zalratec.books.talrarel.Utilities.tool.NetDataHelper;
import com.zalratec.books.talrarel.ui.R;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class ManybooksAdapter extends BaseAdapter {

	public static final String NO_IMAGE = "no_image";

	/**
	 * Shared by every adapter instance; weak references let bitmaps be collected, so a key whose
	 * referent has been cleared counts as a miss; this class writes it only inside synchronized
	 * blocks on the map.
	 */
	public static HashMap<String, WeakReference<Bitmap>> iconCachMap = new HashMap<String, WeakReference<Bitmap>>();

	private Context mContext;
	private ImageView mImageView;
	private TextView mCateNameTextView;// 图书类别名
	private TextView mCateAuthorTextView;// 图书内容 //作者内容
	/**
	 * Type 2 means every element is a ManybooksBook; any other type makes getView cast elements to
	 * ManybooksCategory.
	 */
	private ManybookData mData;
	private String mCoverUrl;
	private final LayoutInflater mLayoutInflater;

	private static final int MSG_REFRESH_LIST = 0;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter, so
	 * refresh messages sent from the download thread run notifyDataSetChanged on that thread.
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

	private int mFirstVisibleItem;
	private int mVisibleCount;
	/**
	 * Changed only while holding its own lock; the download thread and the UI-thread callers share
	 * it.
	 */
	private final Queue<ManybooksBook> noImageBookQueue = new LinkedList<ManybooksBook>();// 需要到网上下载封面图片的图书队列。

	private Thread mDownloadThread, mBookImageUrlDownloadThread;
	/**
	 * Read by the worker on each loop pass; clearing it stops the thread after its current book.
	 */
	private boolean startDownloadImageUrl;

	public ManybooksAdapter(Context context, ManybookData data) {
		super();
		mContext = context;
		if (data == null) {
			mData = new ManybookData();
			// An empty type-2 list makes init start a worker that finds the queue empty and
			// returns at once.
			mData.setData(new ArrayList<>());
			// 2: 图书列表
			mData.setType(2);
		} else
			mData = data;
		mLayoutInflater = LayoutInflater.from(context);
		init();
	}

	@Override
	public int getCount() {
		return mData == null ? 0
				: mData.getData() == null ? 0 : mData.getData().size();
	}

	@Override
	public Object getItem(int position) {
		return  mData == null ? null : 
				mData.data == null ? null :
				position < mData.getData().size()? mData.getData().get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.new_category_list_item, null);
		}
		// The views are looked up again for each row, so these fields always point at the last row
		// bound.
		mImageView = (ImageView) convertView
				.findViewById(R.id.NetCatefgory_ImageView);
		mCateNameTextView = (TextView) convertView
				.findViewById(R.id.NetCatefgory_BookNameTextView);
		mCateAuthorTextView = (TextView) convertView
				.findViewById(R.id.NetCatefgory_BookContentTextView);

		if (mData.getType() == 2) {
			ManybooksBook book = (ManybooksBook) mData.getData().get(
					position);
			mCateNameTextView.setText(book.getTitle());
			mCoverUrl = book.getImagDownLoadURL();

			mCateNameTextView.setText(book.getTitle());
			mCateAuthorTextView.setText(book.getPubDate());

			// An empty URL, or the NO_IMAGE marker, shows the default cover straight away.
			if (mCoverUrl == null || mCoverUrl.equals("")
					|| mCoverUrl.equals(NO_IMAGE))/*
														 * 如果封面uri为空或在线找不到封面
														 * ,显示默认封面。
														 */{
				mImageView
						.setBackgroundResource(R.drawable.default_book_cover);
			} else {
				// Lookup order is memory map, then cache file, then default cover.
				WeakReference<Bitmap> weakReference = ManybooksAdapter.iconCachMap
						.get(mCoverUrl);// 取出弱引用
				if (weakReference != null && weakReference.get() != null) {
					Bitmap bitmap = weakReference.get();
					// 创建BitmmapDrawble

					BitmapDrawable drawable = new BitmapDrawable(
							bitmap);

					mImageView.setBackgroundDrawable(drawable);

				} else {
					//从缓存文件中读取
					Bitmap bm = readCacheFromFile(mCoverUrl);
					if (bm == null) {
						mImageView
								.setBackgroundResource(R.drawable.default_book_cover);
					} else {
						mImageView.setBackgroundDrawable(new BitmapDrawable(bm));
					}
				}

			}
		} else {
			ManybooksCategory category = (ManybooksCategory) mData.getData()
					.get(position);

			if (TextUtils.isEmpty(category.getSummary())) {
				mCateAuthorTextView.setVisibility(View.GONE);
			} else {
				mCateAuthorTextView.setVisibility(View.VISIBLE);
				mCateAuthorTextView.setText(category.getSummary());
			}
			mCateNameTextView.setText(category.getCategoryName());

		}

		return convertView;
	}

	// 从缓存文件中读取
	private Bitmap readCacheFromFile(String imgUrl)
	{
		Bitmap bitmap = null;
		// Must derive the file name the same way startDownloadBookImageUrlTask does, or the two
		// checks disagree about whether a cover is cached.
		String fileName = NetDataHelper.formatCacheImageName(imgUrl);
		File imageFile = new File(NetDataHelper.getImageCacheFilePath(fileName));
		if (imageFile.exists()){
			try (FileInputStream in = new FileInputStream(imageFile)) {
				bitmap = BitmapFactory.decodeStream(in);
				if (bitmap!=null){
					synchronized (iconCachMap)
					{
						iconCachMap.put(imgUrl, new WeakReference<Bitmap>(bitmap));
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
				// A file that fails to read is deleted so later binds fall back to the default
				// cover; a decode that returns null without throwing leaves the file in place.
				if (imageFile.exists()){
					imageFile.delete();
				}
				bitmap = null;
			}
		}
		return bitmap;
	}
	
	
	/**
	 * 将图书加入下载队列
	 * 
	 * @param book
	 */
	private void addToImageUrlDownloadQueue(ManybooksBook book) {
		// Duplicates are found by title, so a second book with an equal title is never queued
		// while the first is waiting.
		boolean isBookExist = false;
		if (!noImageBookQueue.isEmpty()) {
			synchronized (noImageBookQueue) {
				Iterator<ManybooksBook> it = noImageBookQueue.iterator();
				while (it.hasNext()) {
					ManybooksBook queued = it.next();
					if (queued.getTitle().equals(book.getTitle())) {
						isBookExist = true;
					}
				}
			}
		}

		if (!isBookExist) {
			synchronized (noImageBookQueue) {
				noImageBookQueue.add(book);
			}
		}

	}

	private void removeAllImageUrlDownTask() {
		synchronized (noImageBookQueue) {
			while (!noImageBookQueue.isEmpty()) {
				noImageBookQueue.remove();
			}
		}
	}

	private void init() {
		mFirstVisibleItem = 0;
		if (mData.getData() == null) {
			mVisibleCount = 0;
		} else {
			// At construction the range covers the whole list, so the first start queues every
			// book whose cover is missing.
			mVisibleCount = mData.getData().size();
		}
		if (mData.getType() == 2) {
			startDownloadBookImageUrlTask();
		}

	}

	public void setFirstVisibleItem(int firstVisibleItem) {
		this.mFirstVisibleItem = firstVisibleItem;
	}

	public void setVisibleCount(int visibleCount) {
		this.mVisibleCount = visibleCount;
	}

	public void startDownloadBookImageUrlTask() {
		startDownloadImageUrl = true;
		// Scans positions first to first+count-1, for example 10..14 for first 10 and count 5;
		// getItem returns null past the end, so overshooting is skipped.
		for (int i = mFirstVisibleItem; i < mFirstVisibleItem + mVisibleCount; i++) {
			// The cast assumes a book list, as init only calls this for type 2.
			ManybooksBook book = (ManybooksBook) getItem(i);

			if (book !=null){
				String imgUrl = book.getImagDownLoadURL();
				if (imgUrl == null) {
					addToImageUrlDownloadQueue(book);			
				} else if (imgUrl.equals("") || imgUrl.equals(NO_IMAGE)) {
					// The worker searches by title only for a null or empty URL; a NO_IMAGE book
					// is polled but nothing is downloaded for it.
					addToImageUrlDownloadQueue(book);
				} else {
					WeakReference<Bitmap> weakReference = iconCachMap.get(imgUrl);
					String fileName = NetDataHelper.formatCacheImageName(imgUrl);
					File imageFile = new File(NetDataHelper.getImageCacheFilePath(fileName));
					// A known URL is queued only when there is neither a live bitmap in memory nor
					// a cache file.
					if (weakReference == null && (!imageFile.exists())) {
						addToImageUrlDownloadQueue(book);
					} else if (weakReference != null
							&& weakReference.get() == null && (!imageFile.exists())) {
						addToImageUrlDownloadQueue(book);
					}
				}
				
			}	
		}
		// Each call starts a fresh thread; threads share the queue, and polling under the lock
		// hands each book to one thread.
		mBookImageUrlDownloadThread = new Thread(downLoadImageUrlRunnable);
		mBookImageUrlDownloadThread.start();

	}

	public void stopBookImageUrlDownloadTask() {
		startDownloadImageUrl = false;
		removeAllImageUrlDownTask();
	}

	private final Runnable downLoadImageUrlRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				while (!noImageBookQueue.isEmpty() && startDownloadImageUrl) {
					ManybooksBook netBook;
					synchronized (noImageBookQueue) {
						netBook = noImageBookQueue.poll();
					}
					String imageUrl;
					if (netBook.getImagDownLoadURL() == null
							|| netBook.getImagDownLoadURL().equals("")) {
						imageUrl = HtmlUtil
								.searchBooksImageUrlByBookTitle(netBook
										.getTitle());
						// The found URL is stored back on the book so later getView calls use it
						// as the cache key.
						netBook.setImagDownLoadURL(imageUrl);
						if (imageUrl.contains("http://www.cover-mirror.example/"))
							imageUrl = imageUrl
									.replace("http://www.cover-mirror.example/",
											"http://www.cover-mirror.example/");
					}
					imageUrl = netBook.getImagDownLoadURL();

					try {

						Bitmap bitmap = null;
						if (!imageUrl.equals(NO_IMAGE)) {

							if (imageUrl.contains("http://www.cover-mirror.example/")) {
								imageUrl = imageUrl
										.replace(
												"http://www.cover-mirror.example/",
												"http://www.cover-mirror.example/");
							}

							// The downloader is picked by URL substring; a URL matching neither
							// leaves bitmap null, so nothing is cached but a refresh is still
							// posted.
							if (imageUrl.contains("google")) {
								bitmap = downloadImage(imageUrl);
							} else if (imageUrl.contains("manybook"))
								bitmap = NetDataHelper
										.downloadImage(imageUrl);

							if (bitmap != null) {
								synchronized (iconCachMap) {
									iconCachMap.put(imageUrl,
											new WeakReference<Bitmap>(bitmap));
								}
							}
							mHandler.sendEmptyMessage(MSG_REFRESH_LIST);

						}
					} catch (Exception e) {
						// On failure the default cover is cached under the URL, so getView and the
						// queueing check treat the book as covered while that bitmap lives.
						Bitmap bitmap = BitmapFactory.decodeResource(
								mContext.getResources(),
								R.drawable.default_book_cover);
						mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
						synchronized (iconCachMap) {
							iconCachMap.put(imageUrl,
									new WeakReference<Bitmap>(bitmap));
						}
						e.printStackTrace();

					}
					// A refresh is posted after each book, whatever happened to it.
					mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
				}
			} catch (Exception e) {
				// An exception outside the per-book try ends the whole loop; one last refresh is
				// posted.
				mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
				e.printStackTrace();
			}
		}
	};

	public ImageUtilities.ExpiringBitmap load(String url) {

		// The context-backed cookie store is initialized on each call, and the URL's cookie is
		// passed to the image loader.
		CookieStore.initialize(mContext);
		final String cookie = CookieStore.get().getCookie(url);
		return ImageUtilities.load(url, cookie);
	}

	public Bitmap downloadImage(String imageURL) {
		Bitmap bitmap = null;
		try {
			// A null ExpiringBitmap or any exception both yield a null bitmap.
			ImageUtilities.ExpiringBitmap expiringBitmap = load(imageURL);
			if (expiringBitmap != null)
				bitmap = expiringBitmap.bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public ManybooksBook getBookByTitleInArrayList(String title) {
		ManybooksBook found = null;
		// Only book lists are searched; for other types, or when no title matches, null is
		// returned. Titles are compared after trimming, and the first match wins.
		if (mData.getType() == 2){

		int count = mData.data.size();

		for (int j = 0; j < count; j++) {

			ManybooksBook book = (ManybooksBook) mData.data.get(j);
			if (book.getTitle().trim().equals(title.trim())) {

				found = book;
				break;

			}

		}}

		return found;
	}

}
