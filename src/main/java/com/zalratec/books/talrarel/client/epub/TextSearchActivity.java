/*
 * Runs a search on the reader's text view with the query from the launching intent and stores that
 * query in the reader's search option. The activity always finishes right away. On a hit it
 * registers a one-shot lifecycle callback that waits for the FBReader activity to resume; on a
 * miss it only shows a toast.
 */
package com.zalratec.books.talrarel.client.epub;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zalratec.books.talrarel.ui.R;

import org.geometerplus.zlibrary.core.application.ZLApplication;

/**
 * The reader's searchable activity: it takes the query of the search the reader started, looks
 * for it from the current page on and, when found, shows the reader's search bar once the reader
 * is back in front.
 */
public class TextSearchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String pattern = getIntent().getStringExtra(SearchManager.QUERY);
		// This fully qualified FBReader is the reader application object, not the FBReader
		// activity class that the callback checks for.
		org.geometerplus.fbreader.fbreader.FBReader fbreader = (org.geometerplus.fbreader.fbreader.FBReader) ZLApplication.Instance();
		fbreader.TextSearchPatternOption.setValue(pattern);
		if (fbreader.getTextView().search(pattern)) {
			fbreader.repaintView();
			// The reader is paused behind this screen, and its onResume puts the search bar back as
			// it was when it paused (hidden), so the bar is shown after that.
			getApplication().registerActivityLifecycleCallbacks(new ShowSearchBarOnResume());
		} else {
			Toast.makeText(this, R.string.text_not_found, Toast.LENGTH_SHORT).show();
		}
		finish();
	}

	/** Shows the reader's search bar once the reader's next onResume is over, then unregisters. */
	private static class ShowSearchBarOnResume implements Application.ActivityLifecycleCallbacks {
		public void onActivityResumed(final Activity activity) {
			if (activity instanceof FBReader) {
				// Unregistering at the first FBReader resume keeps the bar from reappearing on
				// later resumes. Other activities that resume first are ignored.
				activity.getApplication().unregisterActivityLifecycleCallbacks(this);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						((FBReader) activity).showTextSearchControls(true);
					}
				});
			}
		}

		public void onActivityCreated(Activity activity, Bundle state) {
		}

		public void onActivityStarted(Activity activity) {
		}

		public void onActivityPaused(Activity activity) {
		}

		public void onActivityStopped(Activity activity) {
		}

		public void onActivitySaveInstanceState(Activity activity, Bundle state) {
		}

		public void onActivityDestroyed(Activity activity) {
		}
	}
}
