package com.zalratec.books.talrarel.client.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide map from an image file path to a weakly held drawable. Entries stay in the map
 * after their drawable is collected.
 */
public class ImageCacheManager {
	private static final HashMap<String, WeakReference<FastBitmapDrawable>> IMAGE_CACHE = new HashMap<String, WeakReference<FastBitmapDrawable>>();

	public static FastBitmapDrawable getCachedImage(String key) {
		FastBitmapDrawable bitmap = null;
		if (IMAGE_CACHE.containsKey(key)) {
			// A key can be present while its reference is already cleared, so this may return null
			// even when isImageCached is true.
			bitmap = IMAGE_CACHE.get(key).get();
		}
		return bitmap;
	}

	public static void clearAllCache() {
		for (Map.Entry<String, WeakReference<FastBitmapDrawable>> item : IMAGE_CACHE
				.entrySet()) {
			FastBitmapDrawable bitmap = item.getValue().get();
			if (bitmap != null) {
				// Recycles every bitmap still reachable; views still showing one must not draw it
				// afterwards.
				bitmap.getBitmap().recycle();
			}
		}

		IMAGE_CACHE.clear();
	}

	public static boolean isImageCached(String key) {
		return IMAGE_CACHE.containsKey(key);
	}

	public static boolean isImageHasCache(String key) {
		File cachedDir = getCacheFile(key);
		return cachedDir.exists();
	}

	public static File getCacheFile(String key) {
		// The key is used directly as the file path.
		File lastCoverFile = new File(key);
		return lastCoverFile;
	}

	public static FastBitmapDrawable loadImage(String key) {
		FastBitmapDrawable cachedImage = null;
		if (!TextUtils.isEmpty(key)) {
			File file = getCacheFile(key);
			try {
				if (file.exists()) {
					// Any decode or open failure leaves the result null and caches nothing.
					Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(file));
					cachedImage = new FastBitmapDrawable(bitmap);
					IMAGE_CACHE.put(key, new WeakReference<FastBitmapDrawable>(cachedImage));
				}
			} catch (Exception ex) {
			}
		}
		return cachedImage;
	}

}
