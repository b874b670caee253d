/*
 * Runs a full-screen help tour of five image-and-tip pages, moved by Previous/Next buttons or by
 * taps on the left or right half. mCounter holds the page index (0–4) shared by onClick and
 * onTouch; both use it to index the two resource arrays and to enable or disable the buttons.
 * Launching with any intent extras counts as a first launch: Skip is shown, and leaving the tour
 * opens the subscription screen.
 */
package com.zalratec.books.talrarel.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zalratec.books.talrarel.client.epub.UncaughtExceptionHandler;
import com.zalratec.books.talrarel.ui.R;

public class HelpActivity extends Activity implements View.OnTouchListener,
		View.OnClickListener {
	private ImageView mImageView;
	private ViewSwitcher mSwitcher;
	private TextView mTxtTips;
	private Button mBtnNext;
	private Button mBtnPre;
	private Button mBtnSkip;
	/**
	 * Parallel to mTipReses, so index i pairs image i with tip i; both need five entries to match
	 * the clamp value 4.
	 */
	private final int[] mImageReses =new int[]{R.drawable.help0,R.drawable.help1,R.drawable.help2,R.drawable.help3,R.drawable.help4};
	private final int[] mTipReses=new int[]{R.string.help_tip_0,R.string.help_tip_1,R.string.help_tip_2,R.string.help_tip_3,R.string.help_tip_4};
	/**
	 * True when the launching intent carried any extras at all; their content is never read.
	 */
	private boolean mIsFirstTime;
	
	private int mCounter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));  
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Bundle extras=getIntent().getExtras();
		mIsFirstTime=(extras!=null);
		setContentView(R.layout.help);
		mSwitcher = (ViewSwitcher) findViewById(R.id.ViewSwitcherHelp);
		mImageView = new ImageView(this);
		mImageView.setBackgroundResource(R.drawable.help0);
		mTxtTips =(TextView)findViewById(R.id.TextViewHelpTitle);
		mBtnNext=(Button)findViewById(R.id.ButtonHelpNext);
		mBtnPre=(Button)findViewById(R.id.ButtonHelpPre);
		mBtnSkip=(Button)findViewById(R.id.ButtonSkip);
		mSwitcher.addView(mImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
		FrameLayout.LayoutParams.FILL_PARENT));
		mSwitcher.setInAnimation(this, android.R.anim.fade_in);
		mSwitcher.setOutAnimation(this, android.R.anim.fade_out);
		mBtnNext.setOnClickListener(this);
		mBtnPre.setOnClickListener(this);
		mBtnSkip.setOnClickListener(this);
		//默认第一张不显示上一张按钮
		mBtnPre.setEnabled(false);
		//只有在首次启动才显示跳过按钮
		mBtnSkip.setVisibility(mIsFirstTime?View.VISIBLE:View.GONE);
		mTxtTips.setText(R.string.help_tip_0);
		
		}
	


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Left half of the switcher goes back, right half goes forward
			if (event.getX() < mSwitcher.getWidth() / 2) {
				mCounter--;
				mBtnNext.setEnabled(true);
				if (mCounter <= 0) {
					mCounter = 0;
					mBtnPre.setEnabled(false);
				} else {
					mImageView.setBackgroundResource(mImageReses[mCounter]);
					mSwitcher.showNext();
				}
			} else {
				mCounter++;
				mBtnPre.setEnabled(true);
				// Reaching index 4 here, for example from 3, leaves for subscription on a first
				// launch; otherwise it disables Next.
				if (mCounter >= 4) {
					mCounter = 4;
					if (mIsFirstTime) {
						gotoSubscription();
					} else {
						mBtnNext.setEnabled(false);
					}
				} else {
					mImageView.setBackgroundResource(mImageReses[mCounter]);
					mSwitcher.showNext();
				}
			}
		}
		return true;
	}
	
	/**
	 * Both paths finish this activity, so Back does not return to the tour.
	 */
	private void gotoSubscription(){
		if(mIsFirstTime){
			Intent intent = new Intent(this,ActivitySubsription.class);
			startActivity(intent);
			finish();
		}else{
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ButtonHelpPre:
			mCounter--;
			// On page 0 the index drops to -1 and is reset, so the page stays the same.
			if (mCounter < 0) {
				mCounter = 0;
			}else{
				mImageView.setBackgroundResource(mImageReses[mCounter]);
				mTxtTips.setText(mTipReses[mCounter]);
				mSwitcher.showNext();
			}
			break;
		case R.id.ButtonHelpNext:
			mCounter++;
			// Next on page 4 makes the index 5, which is clamped back to 4 before leaving, so the
			// arrays are never read past their end.
			if (mCounter > 4) {
				mCounter = 4;
				gotoSubscription();
			}else{
				mImageView.setBackgroundResource(mImageReses[mCounter]);
				mTxtTips.setText(mTipReses[mCounter]);
				mSwitcher.showNext();
			}
			break;
		case R.id.ButtonSkip:
			gotoSubscription();
			break;
		}
		// Runs after every click, so Previous is disabled exactly while page 0 is shown.
		if(mCounter==0){
			mBtnPre.setEnabled(false);
		}else {
			mBtnPre.setEnabled(true);
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the search key so it has no effect on this screen.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
