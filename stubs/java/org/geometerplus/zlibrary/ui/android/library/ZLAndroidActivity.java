/*
 * Stand-in for the reader engine's reading activity: it shows the reading layout, creates the
 * engine's application once per process, opens the book whose path the Intent carries, hands
 * keys to the page widget and keeps the reading position when it pauses.
 */
package org.geometerplus.zlibrary.ui.android.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.zalratec.books.talrarel.ui.R;

import org.geometerplus.zlibrary.core.application.ZLApplication;

public abstract class ZLAndroidActivity extends Activity {
	/** Path of the book this activity was started for, or null. */
	protected String fileToOpen;

	protected abstract ZLApplication createApplication(String fileName);

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		// The status bar and screen-timeout options are never applied here; FBReader's activity
		// sets the window flags from them.
		setContentView(R.layout.epub_main);
		if (ZLApplication.Instance() == null) {
			createApplication(pathOf(getIntent()));
		}
		ZLApplication.Instance().attach(this, findViewById(R.id.main_view));
		open(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		open(intent);
	}

	/** The book is opened once the subclass has finished onCreate and set its listeners. */
	private void open(Intent intent) {
		fileToOpen = pathOf(intent);
		final String path = fileToOpen;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				ZLApplication.Instance().openFile(path);
			}
		});
	}

	private static String pathOf(Intent intent) {
		final Uri data = intent.getData();
		return data != null ? data.getPath() : null;
	}

	@Override
	public void onPause() {
		ZLApplication.Instance().storePosition();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return findViewById(R.id.main_view).onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}
}
