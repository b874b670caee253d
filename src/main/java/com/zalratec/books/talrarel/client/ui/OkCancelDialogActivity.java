/*
 * Shows a confirmation dialog whose behaviour is chosen by the "action_type" extra. For
 * "action_add_category_confirm", it shows the add-books message, and OK opens
 * LibraryAddCategoryActivity with action "add_book_to_category" and the selected category name,
 * then closes. Cancel always just closes; for any other action_type, OK does nothing.
 */
package com.zalratec.books.talrarel.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalratec.books.talrarel.client.epub.UncaughtExceptionHandler;
import com.zalratec.books.talrarel.ui.R;

public class OkCancelDialogActivity extends Activity {
	private Button OkButton, CancelButton;
	private TextView mMsgTextView;

	/**
	 * Set from the intent in onCreate and compared again when OK is tapped.
	 */
	private String action_type = "";
	private String mSelectCategoryName;

	private Bundle bundle;
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.Ok_Button:

				if (action_type.equals("action_add_category_confirm")) {
					Intent intent = new Intent(OkCancelDialogActivity.this,
							LibraryAddCategoryActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("action_type",
							"add_book_to_category");
					bundle.putString("select_category_name",
							mSelectCategoryName);
					intent.putExtras(bundle);
					startActivity(intent);
					// Finishes after starting the next screen, so going back from it skips this
					// dialog.
					finish();
				}
				break;
			case R.id.Cancel_Button:
				finish();
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(
				this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_boos_to_libcategory_dialog);
		bundle = this.getIntent().getExtras();
		action_type = bundle.getString("action_type");
		mMsgTextView = (TextView) findViewById(R.id.TextView01);

		// The category name is read only for this action, so it stays null otherwise.
		if (action_type.equals("action_add_category_confirm")) {
			mSelectCategoryName = bundle
					.getString("select_category_name");
			mMsgTextView.setText(R.string.add_books_now);
		}

		OkButton = (Button) findViewById(R.id.Ok_Button);
		CancelButton = (Button) findViewById(R.id.Cancel_Button);
		OkButton.setOnClickListener(onClickListener);
		CancelButton.setOnClickListener(onClickListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:

			// The search key is consumed so that it does nothing while this dialog is showing.
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
