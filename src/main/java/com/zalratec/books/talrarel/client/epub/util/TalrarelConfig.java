/*
 * Reads and writes auto-scroll and page-flip settings in the private "TalrarelConfig" file,
 * reaching it through a weakly held Context, and maps color profile names to page background
 * colors. Each constructor call replaces the static instance that Instance() returns. Every getter
 * and setter dereferences the weak reference, so the Context must still be alive.
 */
package com.zalratec.books.talrarel.client.epub.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import java.lang.ref.WeakReference;

import org.geometerplus.fbreader.fbreader.ScrollingPreferences;
import org.geometerplus.zlibrary.core.options.ZLStringOption;

/**
 * Reader settings kept in the private "TalrarelConfig" shared preferences file.
 */
public class TalrarelConfig {
	private static final String FILE_CONFIG = "TalrarelConfig";
	private static final String KEY_AUTO_SCROLL_CONFIG = "AutoScrolConfig";
	private static final String KEY_AUTO_SCROLL_SPEED = "ScrollSpeed";
	private static final String KEY_FLIP_ENABLE = "FlipEnable";
	public static final int MIN_SPEED = 1;
	public static final int MAX_SPEED = 3600;
	private static final int DEFAULT_SPEED = 30;
	
	/**
	 * A weak reference does not keep the Context from being collected; once it is collected, get()
	 * returns null.
	 */
	private final WeakReference<Context> mReference;
	private static TalrarelConfig instance;

	final ZLStringOption ColorProfileOption =
			new ZLStringOption("Options", "ColorProfile", "defaultLight");
	

	public TalrarelConfig(Context ctx) {
		instance = this;
		mReference = new WeakReference<Context>(ctx);

	}

	public static TalrarelConfig Instance() {
		return instance;
	}
	
	public boolean isAutoScrollNeedConfig()
	{			
		return mReference.get().getSharedPreferences(FILE_CONFIG, Context.MODE_PRIVATE)				
				.getBoolean(KEY_AUTO_SCROLL_CONFIG, true);				
	}
	
	public void setAutoScrollNeedConfig(boolean need)
	{
		SharedPreferences settings = mReference.get().getSharedPreferences(FILE_CONFIG, Context.MODE_PRIVATE);
		settings.edit().putBoolean(KEY_AUTO_SCROLL_CONFIG, need).commit();			
	}
	
	/**
	 * Returns 30 when no speed was saved. setAutoScrollSpeed stores whatever it is given, so the
	 * MIN_SPEED to MAX_SPEED range is not applied here.
	 */
	public long getAutoScrollSpeed()
	{
		return mReference.get().getSharedPreferences(FILE_CONFIG, Context.MODE_PRIVATE)				
				.getLong(KEY_AUTO_SCROLL_SPEED, DEFAULT_SPEED);
	}

	public void setAutoScrollSpeed(long speed)
	{
		SharedPreferences settings = mReference.get().getSharedPreferences(FILE_CONFIG, Context.MODE_PRIVATE);
		settings.edit().putLong(KEY_AUTO_SCROLL_SPEED, speed).commit();
	}
	
	public int getPageBackColor(String colorProfile) {
		boolean isDefaultDay = "defaultLight".equals(colorProfile);
		// Only the exact name "defaultLight" gives white; any other name, including null, gives
		// the opaque 0xFF1E1E1E color.
		return isDefaultDay ? Color.WHITE : 0xFF1E1E1E;
	}

	public void setFlipAnimationEnable(boolean enable)
	{
		SharedPreferences settings = mReference.get().getSharedPreferences(FILE_CONFIG, Context.MODE_PRIVATE);
		boolean result = settings.edit().putBoolean(KEY_FLIP_ENABLE, enable).commit();
		// The reader's flick, animate and horizontal scrolling options change only when the commit
		// succeeded, so they and the stored flag hold the same value.
		if (result) {
			final ScrollingPreferences prefs = ScrollingPreferences.Instance();
			if (enable) {
				prefs.FlickOption.setValue(true);
				prefs.AnimateOption.setValue(true);
				prefs.HorizontalOption.setValue(true);
			} else {
			    prefs.FlickOption.setValue(false);					
				prefs.AnimateOption.setValue(false);	
				prefs.HorizontalOption.setValue(false);
			}
		}
	}
	
	public boolean isFlipAnimationEnable() {
		return mReference.get().getSharedPreferences(FILE_CONFIG, Context.MODE_PRIVATE)				
				.getBoolean(KEY_FLIP_ENABLE, true);
	}
}
