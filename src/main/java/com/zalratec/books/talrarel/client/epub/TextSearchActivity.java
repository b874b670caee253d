package com.zalratec.books.talrarel.client.epub;

import android.app.Activity;
import android.app.SearchManager;
import android.os.Bundle;
import android.widget.Toast;

import com.zalratec.books.talrarel.ui.R;

import org.geometerplus.zlibrary.core.application.ZLApplication;

/**
 * The reader's searchable activity: it takes the query of the search the reader started, looks
 * for it from the current page on and, when found, shows the reader's search bar.
 */
public class TextSearchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String pattern = getIntent().getStringExtra(SearchManager.QUERY);
		org.geometerplus.fbreader.fbreader.FBReader fbreader = (org.geometerplus.fbreader.fbreader.FBReader) ZLApplication.Instance();
		fbreader.TextSearchPatternOption.setValue(pattern);
		if (fbreader.getTextView().search(pattern)) {
			fbreader.repaintView();
			FBReader.Instance.showTextSearchControls(true);
		} else {
			Toast.makeText(this, R.string.text_not_found, Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
