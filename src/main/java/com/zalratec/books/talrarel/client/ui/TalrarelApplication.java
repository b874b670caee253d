/*
 * Runs the base application startup, then registers a MediaListener with this application.
 */
package com.zalratec.books.talrarel.client.ui;

import android.app.Application;

import com.zalratec.books.talrarel.Utilities.tool.MediaListener;

import org.geometerplus.zlibrary.ui.android.library.ZLAndroidApplication;

public class TalrarelApplication extends ZLAndroidApplication {
	
	@Override
	public void onCreate() {
		super.onCreate();
		MediaListener.register(this);
	}
}
