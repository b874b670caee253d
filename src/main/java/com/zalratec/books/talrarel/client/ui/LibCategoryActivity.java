package com.zalratec.books.talrarel.client.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.zalratec.books.talrarel.client.adapter.LibCateListAdapter;
import com.zalratec.books.talrarel.manager.DatabaseManager;
import com.zalratec.books.talrarel.ui.R;

/**
 * The library tab's first screen: the collections, listed anew each time it comes back.
 */
public class LibCategoryActivity extends Activity {
	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_category);
		mListView = (ListView) findViewById(R.id.LibCategoryListView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mListView.setAdapter(new LibCateListAdapter(this,
				DatabaseManager.getInstance(this).queryAllLibCategory()));
	}
}
