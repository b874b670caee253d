/*
 * Lets the user type a book name and hands it back to the calling activity. The text is trimmed
 * and returned under KEY_NAME with RESULT_OK when Add is clicked or Enter is pressed in the box,
 * while Back finishes with result code -100. The soft keyboard is forced up just after the
 * activity resumes and is hidden again on pause.
 */
package com.zalratec.books.talrarel.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalratec.books.talrarel.client.epub.UncaughtExceptionHandler;
import com.zalratec.books.talrarel.ui.R;

/**
 * Add books by searching.
 * If the return result is RESULT_OK, that means the book name has been searched. And then
 * add the data from the server by this name.
 *
 */
public class ActivitySearchForBook extends Activity implements android.view.View.OnClickListener{

	public static final String KEY_NAME = "name";
	// "Add" button
	private Button mBtnOk;
	// The editText to input the book name
	private EditText mETxtBookName;
	
	@Override
	public void onCreate(Bundle icicle) {
		// Set as the default handler before super.onCreate, so uncaught exceptions from then on,
		// including any raised while the layout is inflated, reach it.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this)); // Address the Exception
		
		super.onCreate(icicle);
		setContentView(R.layout.search_book);
		mETxtBookName = (EditText)findViewById(R.id.EditTextSearchForBook);
		mBtnOk = (Button)findViewById(R.id.ButtonSearchForBookOk);
		mBtnOk.setOnClickListener(this);
		mETxtBookName.setOnKeyListener(mOnKeyListener);
	}
	
	@Override  
    protected void onPostResume() {
        // The runnable is posted to the edit box with a one millisecond delay, so focusing it and
        // forcing the keyboard open run after onPostResume has returned.
        super.onPostResume();  
        
        // call soft input
        mETxtBookName.postDelayed(new Runnable() {  
			@Override  
			public void run() {  
				InputMethodManager keyBoard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
				mETxtBookName.requestFocus();  
				keyBoard.toggleSoftInput(InputMethodManager.SHOW_FORCED, 
						InputMethodManager.HIDE_NOT_ALWAYS);  
			}  
		}, 1); //delay 
    } 
	
	private Runnable showSoftInput = new Runnable() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(0);
		}
	};
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			callSoftInput();
		}
	};
	
	private void callSoftInput() {
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard forced open in onPostResume, using the edit box's window token.
		inputManager.hideSoftInputFromWindow(mETxtBookName.getWindowToken(), 0);
	}
	
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ButtonSearchForBookOk:
			// Blank or whitespace-only input shows a toast and breaks before finish(), so the
			// activity stays open for another try.
			if(mETxtBookName.getText().toString().trim().equals("")){
				Toast.makeText(this, R.string.input_should_not_be_null, Toast.LENGTH_LONG).show();
				break;
			}else{
				Intent data = new Intent();
				data.putExtra(KEY_NAME, dealWithResult());
				setResult(RESULT_OK, data);
			}
			finish();
			break;
		// Any other clicked view closes the activity without setting a result.
		default:
			finish();
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Result code -100 lets the caller tell a Back exit apart from both RESULT_OK and
                // the default RESULT_CANCELED.
                setResult(-100);
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
	
    /**
     * The dealing method to the result.
     * Nothing to do now.
     * @return The key's value to the name 
     */
    private String dealWithResult(){
    	return mETxtBookName.getText().toString().trim();
    }
    
	/**
	 * A KeyListener for this activity.
	 */
	private final View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean result;
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				// Enter acts like clicking Add, going through the same blank check and result path
				// in onClick.
				onClick(mBtnOk);
				result = true;
				break;
			case KeyEvent.KEYCODE_BACK:
				// Back pressed in the edit box goes through onKeyDown, so it also ends with result
				// -100.
				result = onKeyDown(keyCode, event);
				break;
			default:
				result = false;
				break;
			}
			return result;
		}
	};
}
