/*
 * Asks the user for an email address to subscribe with, then sends them on to Main. Skip goes
 * straight to Main. Confirm checks the address with StringUtil and, if it is valid, runs
 * mAddSubscriptionRunnable on a new thread. That thread posts messages to mHandler to show a
 * progress dialog, checks the network through the watcher, calls the subscription client, and then
 * posts dismiss followed by a success or failure message. The handler shows toasts and, on either
 * outcome, opens Main and finishes. The network watcher is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.zalratec.books.talrarel.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalratec.books.talrarel.Utilities.tool.NetworkStateWatcher;
import com.zalratec.books.talrarel.service.subscription.StringUtil;
import com.zalratec.books.talrarel.service.subscription.SubscriptioServiceClient;
import com.zalratec.books.talrarel.ui.R;

public class ActivitySubsription extends Activity {
	
	/**
	 * Message codes for mHandler; the background thread only posts these and leaves all dialog and
	 * toast work to the UI thread.
	 */
	private static final int MSG_SHOW_ADD_SUBSCRIPTION_DIALOG = 0x0000;
	private static final int MSG_DISMISS_ADD_SUBSCRIPTION_DIALOG = 0x0001;
	private static final int MSG_ADD_SUBSCRIPTION_FAILED = 0x0002;
	private static final int MSG_ADD_SUBSCRIPTION_SUCCESS = 0x0003;
	private static final int MSG_EMAIL_NOT_FORMAT = 0x0004;
	private static final int MSG_NETWORK_NOT_AVAILABLE = 0x0005;
	
	private Button mSkipButton;
	private Button mConfirmButton;
	private EditText mEmailEditText;
	private ProgressDialog mLoadDialog;
	/**
	 * Written on the UI thread before the worker thread starts, and read by that thread when it
	 * calls addSubscription.
	 */
	private String mUserEmail;
	
	private final NetworkStateWatcher mNetworkStateWatcher = new NetworkStateWatcher();
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.SkipButton:
				finish();
				gotoMain();
				
				break;
			case R.id.ConfirmButton:
				mUserEmail =  mEmailEditText.getText().toString().trim();
				if(checkEmail(mUserEmail)){
					// Subscribing uses the network, so it runs on its own thread. All UI work is
					// posted back through mHandler.
					new Thread(mAddSubscriptionRunnable).start();
				} else {
					mHandler.sendEmptyMessage(MSG_EMAIL_NOT_FORMAT);
				}
				break;
			default:
				break;
			}
		}
	};
	Runnable mAddSubscriptionRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Shown before the network call, so the dialog is up while subscribe blocks; messages
			// sent from this one thread are handled in the order sent, so dismiss always follows
			// show.
			mHandler.sendEmptyMessage(MSG_SHOW_ADD_SUBSCRIPTION_DIALOG);
			if(addSubscription(mUserEmail)){
				mHandler.sendEmptyMessage(MSG_DISMISS_ADD_SUBSCRIPTION_DIALOG);
				mHandler.sendEmptyMessage(MSG_ADD_SUBSCRIPTION_SUCCESS);
			} else {
				mHandler.sendEmptyMessage(MSG_DISMISS_ADD_SUBSCRIPTION_DIALOG);
				mHandler.sendEmptyMessage(MSG_ADD_SUBSCRIPTION_FAILED);
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_subscription);
		getView();
		mNetworkStateWatcher.register(this);
        mNetworkStateWatcher.setStateListener(mStateListener);
		
	}
	
	private void getView() {
		mEmailEditText = (EditText) findViewById(R.id.EmailEditText);
		mSkipButton = (Button) findViewById(R.id.SkipButton);
		mConfirmButton = (Button) findViewById(R.id.ConfirmButton);
		
		mSkipButton.setOnClickListener(mOnClickListener);
		mConfirmButton.setOnClickListener(mOnClickListener);
	}

	private boolean checkEmail(String email){
		return StringUtil.isEmailValid(email);
	}
	
	private final NetworkStateWatcher.StateListener mStateListener = new NetworkStateWatcher.StateListener() {
        @Override
        public void onNetworkStateChange(boolean available) {
        }
    };
    
    Handler mHandler = new Handler(){
    	
    	@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_ADD_SUBSCRIPTION_DIALOG:
				mLoadDialog = new ProgressDialog(ActivitySubsription.this);
	            mLoadDialog.setIndeterminate(true);
	            mLoadDialog.setMessage("Subscribing...");
	            mLoadDialog.show();
				break;
			case MSG_DISMISS_ADD_SUBSCRIPTION_DIALOG:
				// Guards against dismissing when the dialog was never created or is no longer
				// showing.
				if(mLoadDialog != null && mLoadDialog.isShowing()){
					mLoadDialog.dismiss();
				}
				break;
			case MSG_ADD_SUBSCRIPTION_FAILED:
				Toast.makeText(ActivitySubsription.this, "Subscribed unsuccessfully", Toast.LENGTH_LONG).show();
				// Failure still leads to Main, just like success; only the toast text differs.
				gotoMain();
				finish();
				break;
			case MSG_ADD_SUBSCRIPTION_SUCCESS:
				Toast.makeText(ActivitySubsription.this, "Subscribed successfully", Toast.LENGTH_LONG).show();
				gotoMain();
				finish();
				break;
			case MSG_EMAIL_NOT_FORMAT:
				Toast.makeText(ActivitySubsription.this, "Email not formated", Toast.LENGTH_LONG).show();
				break;
			case MSG_NETWORK_NOT_AVAILABLE:
				Toast.makeText(ActivitySubsription.this, "Network isn't avaible",Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
    };
	boolean isNetworkAvailable(){
		return mNetworkStateWatcher.scanNetwork(this);
	}
    
	private boolean addSubscription(String email) {
		if (isNetworkAvailable()){
			// Passes the package name and email, with null as the third argument; its boolean is
			// the outcome the runnable reports.
			return SubscriptioServiceClient.getInstance().subscribe(getPackageName(), email ,null);
		} else {
			// With no network this toast message is queued before the runnable's dismiss and
			// failure messages, so the user sees both toasts.
			mHandler.sendEmptyMessage(MSG_NETWORK_NOT_AVAILABLE);
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the register call in onCreate.
		mNetworkStateWatcher.unregister(this);
		super.onDestroy();
	}
	
	private void gotoMain(){
		Intent mainIntent = new Intent(this, Main.class);
		startActivity(mainIntent);
		finish();
	}
	
}
