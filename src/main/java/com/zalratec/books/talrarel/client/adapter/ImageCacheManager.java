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
 * Process-wide map from an image file path to a weakly held bitmap (none for a file that did not
 * decode). Entries stay in the map after their bitmap is collected. Each caller gets a drawable of
 * its own over the bitmap, as a drawable keeps the bounds of the view that last laid it out.
 */
public class ImageCacheManager {
	private static final HashMap<String, WeakReference<Bitmap>> IMAGE_CACHE = new HashMap<String, WeakReference<Bitmap>>();

	public static FastBitmapDrawable getCachedImage(String key) {
		FastBitmapDrawable drawable = null;
		if (IMAGE_CACHE.containsKey(key)) {
			// A key can be present while its reference is already cleared, so this may return null
			// even when isImageCached is true.
			WeakReference<Bitmap> cached = IMAGE_CACHE.get(key);
			Bitmap image = cached == null ? null : cached.get();
			if (cached == null || image != null) {
				drawable = new FastBitmapDrawable(image);
			}
		}
		return drawable;
	}

	public static void clearAllCache() {
		for (Map.Entry<String, WeakReference<Bitmap>> item : IMAGE_CACHE
				.entrySet()) {
			Bitmap bitmap = item.getValue() == null ? null : item.getValue().get();
			if (bitmap != null) {
				// Recycles every bitmap still reachable; views still showing one must not draw it
				// afterwards.
				bitmap.recycle();
			}
		}

		IMAGE_CACHE.clear();
	}

	public static boolean isImageCached(String key) {
		return IMAGE_CACHE.containsKey(key);
	}

	public static boolean isImageHasCache(String key) {
		return getCacheFile(key).exists();
	}

	public static File getCacheFile(String key) {
		// The key is used directly as the file path.
		return new File(key);
	}

	public static FastBitmapDrawable loadImage(String key) {
		FastBitmapDrawable cachedImage = null;
		if (!TextUtils.isEmpty(key)) {
			File file = getCacheFile(key);
			try {
				if (file.exists()) {
					// An open failure leaves the result null and caches nothing; a file that does
					// not decode is kept with no bitmap.
					Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(file));
					cachedImage = new FastBitmapDrawable(bitmap);
					IMAGE_CACHE.put(key, bitmap == null ? null : new WeakReference<Bitmap>(bitmap));
				}
			} catch (Exception ex) {
			}
		}
		return cachedImage;
	}

}
