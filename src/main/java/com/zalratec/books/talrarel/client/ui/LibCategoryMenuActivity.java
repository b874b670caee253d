/*
 * Shows a small action menu for one library collection, whose name arrives in the
 * "select_category_name" extra and is kept in mSelectCategory for the rename, edit and delete
 * paths. onCreate disables rename and delete for four built-in collection names, and edit for
 * three of them. One shared click listener then routes by view id: the blank image closes the
 * menu, rename and edit hand the name to other activities and close, and delete opens a
 * confirmation dialog that removes the collection through DatabaseManager. onStart and onStop open
 * and close an analytics session around the visible period.
 */
package com.zalratec.books.talrarel.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.zalratec.books.talrarel.client.epub.UncaughtExceptionHandler;
import com.zalratec.books.talrarel.manager.DatabaseManager;
import com.zalratec.books.talrarel.ui.R;

public class LibCategoryMenuActivity extends Activity{
	/**
	 * Dialog ids matched in onCreateDialog; Android's managed dialogs create each id once and
	 * reuse it on later showDialog calls.
	 */
	private static final int GET_RENAME_DIALOG = 0;
	private static final int DELETE_CATEGORY_CONFIRM_DIALOG = 1;
	
	private ImageView mNoneImageView;
	private View mRenameButton;
	private View mDeleteButton;
	private View mEditButton;
	
	private DatabaseManager mDatabaseManager;
	/**
	 * Set once in onCreate and forwarded unchanged to the rename and edit screens and to the
	 * delete call.
	 */
	private String mSelectCategory;
	TelephonyManager tm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Installed before super.onCreate so a crash while inflating the layout also reaches it;
		// it replaces the default handler for every thread in the process.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_category_menu);
		
		// getExtras() is null when the launching intent has no extras, and a missing key yields
		// null, so the equals checks below would throw; callers must supply this extra.
		mSelectCategory = getIntent().getExtras().getString(
		"select_category_name");
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mNoneImageView = (ImageView) findViewById(R.id.noneImageView);
		mNoneImageView.setOnClickListener(mOnClickListener);
		
		mRenameButton = findViewById(R.id.Rename_Button);
		mEditButton = findViewById(R.id.Edit_Button);
		mDeleteButton = findViewById(R.id.Delete_Button);
		
		// Built-in collections can't be renamed or deleted
		if(mSelectCategory.equals("All")||mSelectCategory.equals("Latest Read")|| 
		   mSelectCategory.equals("My Favorites")||mSelectCategory.equals("Author")){
			mDeleteButton.setEnabled(false);
			mRenameButton.setEnabled(false);
		}
		// "My Favorites" is absent here, so its contents stay editable even though it cannot be
		// renamed or deleted.
		if(mSelectCategory.equals("All")||mSelectCategory.equals("Latest Read")||mSelectCategory.equals("Author")){
			mEditButton.setEnabled(false);
         }
		
		// Listeners go on disabled buttons too; a disabled view delivers no clicks, so onClick
		// needs no extra check.
		mRenameButton.setOnClickListener(mOnClickListener);
		mEditButton.setOnClickListener(mOnClickListener);
		mDeleteButton.setOnClickListener(mOnClickListener);
	}


	
/////////////////////////////////Start Flurry part//////////////////////////////////////////	
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Each onStart opens a session that onStop closes; the user id sent is the device id read
		// from TelephonyManager.
		FlurryAgent.setCaptureUncaughtExceptions(true);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		FlurryAgent.setReportLocation(true);

		FlurryAgent.setLogEnabled(true);		

		FlurryAgent.setLogEvents(true);
		FlurryAgent.setUserId(tm.getDeviceId());

		FlurryAgent.setVersionName("2.2.4");

	}
	@Override
	protected void onStop()
	{
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}
	
/////////////////////////////////End Flurry part//////////////////////////////////////////

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// One listener serves the image and all three buttons, told apart by view id.
			switch(v.getId()){
				case R.id.noneImageView:
					finish();
				break;
				
				case R.id.Rename_Button:
					FlurryAgent.onEvent("Rename Collection");
					// Renaming is delegated to a screen that also checks for name clashes;
					// finishing here means back returns past this menu.
					Intent intent2 = new Intent(LibCategoryMenuActivity.this,LibCategoryRenameDialogActivity.class);
					Bundle bundle1 = new Bundle();
					bundle1.putString("select_category_name", mSelectCategory);
					intent2.putExtras(bundle1);
					startActivity(intent2);
					finish();
				break;
				
				case R.id.Edit_Button:
					FlurryAgent.onEvent("Edit Cpllection");
					Intent intent1 = new Intent(LibCategoryMenuActivity.this,LibraryAddCategoryActivity.class);
					Bundle bundle = new Bundle();
					// Unlike rename, edit sends an "action_type" extra alongside the collection
					// name.
					bundle.putString("action_type", "add_book_to_category");
					bundle.putString("select_category_name", mSelectCategory);
					intent1.putExtras(bundle);
					startActivity(intent1);
					
					finish();
				break;
				
				case R.id.Delete_Button:
					FlurryAgent.onEvent("Delete Collection");
					// Delete does not finish here; the menu stays behind the confirmation, and
					// both dialog buttons finish it.
					showDialog(DELETE_CATEGORY_CONFIRM_DIALOG);
				break;
			}
			
			
		}};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id){
		case GET_RENAME_DIALOG:
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.lib_rename_dialog, null);
			final EditText newNameText = (EditText) textEntryView.findViewById(R.id.CategoryNewNameEditText);
			dialog = new AlertDialog.Builder(this)			
			.setView(textEntryView)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Trimmed first, so input of only spaces counts as empty: the dialog closes
					// without renaming and the activity stays open.
					String newNameString = newNameText.getText().toString().trim();
					if(!TextUtils.isEmpty(newNameString)){
						
						mDatabaseManager = DatabaseManager.getInstance(LibCategoryMenuActivity.this);
						mDatabaseManager.renameCategory(mSelectCategory, newNameString);
						finish();
					}
				}
			})
			.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			})
			.create();
			break;
			case DELETE_CATEGORY_CONFIRM_DIALOG:
				dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(R.string.delete_cateegory_dialog_text)
				.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Deletion goes by name, so it removes whatever collection currently has
						// mSelectCategory as its name.
						DatabaseManager databaseManager = DatabaseManager.getInstance(LibCategoryMenuActivity.this);
						databaseManager.deleteCategoryByCategoryName(mSelectCategory);
						finish();
					}
				})
				.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				})
				.create();
			break;
			default:
				// Unknown ids fall back to Activity's default, which creates no dialog.
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	// The search key is swallowed
	public boolean onKeyDown(int keyCode,KeyEvent keyEvent){
		// Returning true consumes the search key so no search UI opens; other keys, including
		// back, keep their default handling.
		if(keyCode == KeyEvent.KEYCODE_SEARCH){ return true;}
		else
		return super.onKeyDown(keyCode, keyEvent);
	}
}
