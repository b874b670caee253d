/*
 * Makes book covers by drawing a picture onto a new white bitmap of a fixed size. It also looks
 * covers up in ImageCacheManager with a fallback and fetches pictures through HttpGetUtil. Each
 * cover builder returns a new bitmap and leaves the input bitmap to its caller.
 */
package com.zalratec.books.talrarel.Utilities.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.talvaren.network.HttpGetUtil;
import com.zalratec.books.talrarel.client.adapter.FastBitmapDrawable;
import com.zalratec.books.talrarel.client.adapter.ImageCacheManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Book covers: their size, a picture made into a cover of that size, the covers kept in memory,
 * and a picture fetched from the web.
 */
public final class ImageUtilities {
	public static final int COVER_WIDTH = BreakTextUtil.dipToPixel(97);
	public static final int COVER_HEIGHT = BreakTextUtil.dipToPixel(114);

	/** A bitmap fetched from the web. */
	public static class ExpiringBitmap {
		public Bitmap bitmap;
	}

	private ImageUtilities() {
	}

	/**
	 * The picture scaled to fit width x height, its proportions kept, centred on white.
	 */
	public static Bitmap createBookCover(Bitmap bitmap, int width, int height) {
		// The smaller ratio keeps the whole picture inside the box. A 200x100 picture into 97x114
		// gets scale 0.485, so w is 97 and h is 49 (48.5 rounded up), drawn from top 32 to 81.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		int w = Math.round(bitmap.getWidth() * scale);
		int h = Math.round(bitmap.getHeight() * scale);
		return onWhite(bitmap, width, height, new Rect((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2));
	}

	/**
	 * The picture scaled to the cover's width at the cover's bottom, with white above it.
	 */
	public static Bitmap createBookCoverWithTopWhite(Bitmap bitmap) {
		// Integer scaling to the cover's width, capped at the cover's height. With a 97x114 cover,
		// a 200x100 picture gets h 48 and fills rows 66 to 114. A picture taller than the cover's
		// proportion is squeezed to the full height.
		int h = Math.min(COVER_HEIGHT, bitmap.getHeight() * COVER_WIDTH / bitmap.getWidth());
		return onWhite(bitmap, COVER_WIDTH, COVER_HEIGHT, new Rect(0, COVER_HEIGHT - h, COVER_WIDTH, COVER_HEIGHT));
	}

	private static Bitmap onWhite(Bitmap bitmap, int width, int height, Rect where) {
		Bitmap cover = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cover);
		canvas.drawColor(Color.WHITE);
		// A null source rectangle scales the whole picture into where; the filter flag smooths
		// that scaling.
		canvas.drawBitmap(bitmap, null, where, new Paint(Paint.FILTER_BITMAP_FLAG));
		return cover;
	}

	/**
	 * The cover at path, from memory or else from its file; the default cover when there is none.
	 * Covers are kept alike whatever the book's source.
	 */
	public static FastBitmapDrawable getCachedCover(String path, FastBitmapDrawable defaultCover, String source) {
		FastBitmapDrawable cover = ImageCacheManager.getCachedImage(path);
		if (cover == null) {
			cover = ImageCacheManager.loadImage(path);
		}
		// A loaded drawable whose bitmap is null also falls back to defaultCover.
		return cover == null || cover.getBitmap() == null ? defaultCover : cover;
	}

	/**
	 * Drops the covers kept in memory.
	 */
	public static void cleanupCache() {
		ImageCacheManager.clearAllCache();
	}

	/**
	 * The picture at url, fetched with the given cookie; its bitmap is null when the fetch or the
	 * decoding fails.
	 */
	public static ExpiringBitmap load(String url, String cookie) {
		ExpiringBitmap result = new ExpiringBitmap();
		Map<String, String> headers = new HashMap<String, String>();
		if (!TextUtils.isEmpty(cookie)) {
			headers.put("Cookie", cookie);
		}
		byte[] data = HttpGetUtil.getUrlAsBytes(url, headers);
		// A null from the fetch leaves bitmap null. decodeByteArray also returns null for bytes
		// that are not an image.
		if (data != null) {
			result.bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		return result;
	}
}
