/*
 * Renames one collection, whose current name comes from the "select_category_name" extra. OK trims
 * the typed text and shows an empty-name toast if nothing is left. Otherwise it asks
 * DatabaseManager whether the name already exists: only a free name is applied and the screen
 * closed, while a clash shows another toast and leaves the screen open for another try. Cancel
 * just closes.
 */
package com.zalratec.books.talrarel.client.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalratec.books.talrarel.client.epub.UncaughtExceptionHandler;
import com.zalratec.books.talrarel.manager.DatabaseManager;
import com.zalratec.books.talrarel.ui.R;

public class LibCategoryRenameDialogActivity extends Activity{
	
	private EditText mNameEditText;
	private Button mOkButton;
	private Button mCancelButton;
	/**
	 * Trimmed input, overwritten on each OK click.
	 */
	private String newName;
	private String mSelectCategory;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rename_dialog_acticity);
		
		// Same key the menu sets when it launches this screen; with no extras the getString call
		// throws.
		mSelectCategory = getIntent().getExtras().getString(
		"select_category_name");
		mNameEditText = (EditText)findViewById(R.id.EditText01);
		
		mOkButton = (Button)findViewById(R.id.Button_ok);
		mCancelButton = (Button)findViewById(R.id.Button_cancel);
		
		mOkButton.setOnClickListener(mOnClickListener);
		mCancelButton.setOnClickListener(mOnClickListener);
	}
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){	
			case R.id.Button_ok:
				newName = mNameEditText.getText().toString().trim();
				// Example: "  Sci-Fi " trims to "Sci-Fi" and passes, while "   " trims to "" and
				// shows the empty-name toast.
				if((!newName.trim().equals(""))&&(newName != null)){
					DatabaseManager databaseManager = DatabaseManager.getInstance(LibCategoryRenameDialogActivity.this);
					// Checked before renaming so this screen does not give a second collection an
					// existing name; on a clash nothing changes.
					if(!databaseManager.isCategoryexist(newName)){
						databaseManager.renameCategory(mSelectCategory, newName);
						finish();
					}else {
						Toast.makeText(LibCategoryRenameDialogActivity.this, R.string.toast_msg_collection_rename_failed, Toast.LENGTH_LONG).show();
					}	
				}else{
					Toast.makeText(LibCategoryRenameDialogActivity.this, R.string.toast_msg_collection_rename_empty_name, Toast.LENGTH_LONG).show();
				}
			break;
			
			case R.id.Button_cancel:
				finish();
			break;
			
			}
			
		}
	};
	
	
	// The search key is swallowed
	public boolean onKeyDown(int keyCode,KeyEvent keyEvent){
		// Returning true consumes the search key; every other key gets the default handling.
		if(keyCode == KeyEvent.KEYCODE_SEARCH){ return true;}
		else
		return super.onKeyDown(keyCode, keyEvent);
	}
}
