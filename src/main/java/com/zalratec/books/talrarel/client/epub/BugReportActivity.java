/*
 * Shows a bug report prompt for a stack trace passed in the starting intent. Confirm builds a
 * plain-text ACTION_SEND intent addressed to the emails in a resource array. Its subject carries a
 * timestamp, and its body lists the app version code and name, the OS version, the device name and
 * the trace. Cancel closes the activity.
 */
package com.zalratec.books.talrarel.client.epub;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zalratec.books.talrarel.ui.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BugReportActivity extends Activity implements View.OnClickListener{

	/**
	 * Intent extra key under which the caller passes the report text that is read in onCreate.
	 */
	public static final String STACKTRACE = "talrarel.starktrack";
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd,hh:mm:ss");
	private String mBugInfo;
	final String device = Build.DEVICE;
	/**
	 * Build.VERSION.SDK is a string, so it is parsed to an int here.
	 */
	final int sdk = Integer.parseInt(Build.VERSION.SDK);
	final String sdkCodeName = Build.VERSION.RELEASE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		this.setContentView(R.layout.bug_report);
		Intent startIntent = getIntent();
		// Stays null when the extra is absent, and then the body ends with the text "null".
		mBugInfo = startIntent.getStringExtra(STACKTRACE);

		Button confirmButton = (Button)this.findViewById(R.id.btn_confirm);
		Button cancelButton = (Button)this.findViewById(R.id.btn_cancel);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		super.onCreate(savedInstanceState);
	}

	/**
	 * Returns -1 when the package manager cannot find this package.
	 */
	private int getVersionCode() {
		PackageManager manager = this.getPackageManager(); 
		String packageName = this.getPackageName(); 
		int versionCode = -1;
		try {
			PackageInfo info = manager.getPackageInfo(packageName, 0); 
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// ignore
		}
		return versionCode;
	}
	
	/**
	 * Falls back to an empty version name when the package cannot be found.
	 */
	private String getVersionName() {
		PackageManager manager = this.getPackageManager(); 
		String packageName = this.getPackageName(); 
		String versionName = "";
		try {
			PackageInfo info = manager.getPackageInfo(packageName, 0); 
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// ignore
		}
		return versionName;
	}
	
	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.btn_confirm) {
			try { 
				int versionCode = getVersionCode();
				String versionName = getVersionName();
				String osName = android.os.Build.VERSION.RELEASE;
				String osCodeName = android.os.Build.VERSION.SDK;
				String deviceName = device;
				String stackTrace = mBugInfo;
				
				// All addresses in the bug_report_emails array go into the EXTRA_EMAIL field.
				String[] emailAddresses = this.getResources().getStringArray(R.array.bug_report_emails);
			    Intent sendIntent = new Intent(Intent.ACTION_SEND);
			 	sendIntent.putExtra(Intent.EXTRA_EMAIL, emailAddresses);
			    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Talrarel bug at:"+dateFormat.format(new Date()));
			    sendIntent.putExtra(Intent.EXTRA_TEXT, "Talrarel version code: "+versionCode
			    		+"\nTalrarel version name: "+versionName
			    		+"\nSDK version code: "+osCodeName
			    		+"\nSDK version name: "+osName
			    		+"\nDevice name: "+deviceName
			    		+"\n"+stackTrace);
			    sendIntent.setType("text/plain");
			    // Throws ActivityNotFoundException when no installed app handles ACTION_SEND with
			    // text/plain; the catch turns that into a toast, and the activity stays open.
			    startActivity(sendIntent); 
			}catch(ActivityNotFoundException e) {
				Toast.makeText(this, "We can not find any email client to send on device,you can send to us on web!", Toast.LENGTH_LONG).show();
			}
			
			
		} else if (v.getId() == R.id.btn_cancel) {
			this.finish();
		}

		
	}

	
	
}
