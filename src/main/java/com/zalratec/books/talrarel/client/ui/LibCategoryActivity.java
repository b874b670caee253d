/*
 * Lists the library's collections from DatabaseManager and reacts to taps on them. onCreate wires
 * the views once. onResume reloads mCategories and sets a new adapter each time the screen
 * returns. The click listeners look up mCategories by position, so that field must hold the same
 * rows the adapter shows. Adding a collection goes through insertLibCategory, and a false result
 * is treated as a refused name.
 */
package com.zalratec.books.talrarel.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zalratec.books.talrarel.client.adapter.LibCateListAdapter;
import com.zalratec.books.talrarel.manager.DatabaseManager;
import com.zalratec.books.talrarel.model.LibCategoryInfo;
import com.zalratec.books.talrarel.ui.R;

import java.util.ArrayList;

/**
 * The library tab's first screen: the collections, listed anew each time it comes back. A tap
 * opens a collection ("Author" the authors), a long press its menu; a name entered above the
 * list adds a collection; the menu imports books from storage.
 */
public class LibCategoryActivity extends Activity {
	/**
	 * onOptionsItemSelected starts the import for any item, since this is the only one added.
	 */
	private static final int MENU_IMPORT = 1;
	private ListView mListView;
	private EditText mAddNameEditText;
	/**
	 * Replaced on each showCategories together with the adapter; list positions index into it.
	 */
	private ArrayList<LibCategoryInfo> mCategories;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_category);
		mListView = (ListView) findViewById(R.id.LibCategoryListView);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setOnItemLongClickListener(mOnItemLongClickListener);
		mAddNameEditText = (EditText) findViewById(R.id.LibCategoryAddName);
		findViewById(R.id.LibCategory_addButton).setOnClickListener(mOnAddClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded here rather than in onCreate, so changes made while another screen was in front
		// show on return.
		showCategories();
	}

	private void showCategories() {
		mCategories = DatabaseManager.getInstance(this).queryAllLibCategory();
		mListView.setAdapter(new LibCateListAdapter(this, mCategories));
	}

	/** A blank or existing name is refused; a new collection is offered its books at once. */
	private final View.OnClickListener mOnAddClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Trimmed, so "   " counts as empty and " Fiction " is stored as "Fiction".
			String name = mAddNameEditText.getText().toString().trim();
			LibCategoryInfo category = new LibCategoryInfo();
			category.setName(name);
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(LibCategoryActivity.this, R.string.toast_msg_collection_create_empty_name, Toast.LENGTH_LONG).show();
			} else if (!DatabaseManager.getInstance(LibCategoryActivity.this).insertLibCategory(category)) {
				Toast.makeText(LibCategoryActivity.this, R.string.toast_msg_collection_create_wrong_name, Toast.LENGTH_LONG).show();
			} else {
				mAddNameEditText.setText("");
				// Reloaded before the confirm screen starts, so the new collection is already in
				// mCategories; that screen gets the name under select_category_name.
				showCategories();
				startActivity(new Intent(LibCategoryActivity.this, OkCancelDialogActivity.class)
						.putExtra("action_type", "action_add_category_confirm").putExtra("select_category_name", name));
			}
		}
	};

	private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String name = mCategories.get(position).getName();
			// Only the exact name "Author" opens the author list; any other name, even "author",
			// opens that collection's books by name.
			startActivity(name.equals("Author") ? new Intent(LibCategoryActivity.this, LibraryAuthorActivity.class)
					: new Intent(LibCategoryActivity.this, LibraryWithCategoryActivity.class).putExtra("select_category_name", name));
		}
	};

	private final AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			startActivity(new Intent(LibCategoryActivity.this, LibCategoryMenuActivity.class)
					.putExtra("select_category_name", mCategories.get(position).getName()));
			// Returning true consumes the long press, so the item click listener does not fire for
			// it as well.
			return true;
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_IMPORT, 0, R.string.Import).setIcon(R.drawable.menu_import);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		startActivity(new Intent(this, ActivityImport.class));
		return true;
	}
}
