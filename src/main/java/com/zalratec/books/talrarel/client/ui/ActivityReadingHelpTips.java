/*
 * Shows a reading help screen: a settings page with a sample text, zoom buttons and buttons for
 * font and flip options, followed by a web page of tips. The "show_setting" preference picks the
 * start page, and onPause sets it to false, so the settings page appears only until this screen is
 * first paused. onResume reads font size, font family and flip mode from the reader's options to
 * style the sample. onPause stores the check box choice and writes the sample's size back. The
 * font and flip buttons open ActivityReadingOptions, and loadData runs again when this activity
 * resumes.
 */
package com.zalratec.books.talrarel.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalratec.books.talrarel.client.epub.FBReader;
import com.zalratec.books.talrarel.ui.R;

import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

public class ActivityReadingHelpTips extends Activity implements
		View.OnClickListener
{
	private TextView mTxtTitle;
	private TextView mTxtSample;
	private Button mBtnFontFace;
	private Button mBtnFlipMode;
	private Button mBtnZoomIn;
	private Button mBtnZoomOut;
	private Button mBtnNext;

	private ViewFlipper mViewFlipper;
	private WebView mWebReadingTips;
	private CheckBox mCboxShowAgain;
	private Button mBtnCancel;
	private ScrollView mHelpScrollView;
	private LinearLayout mHelpLinearLayout;

	/**
	 * Sample text size, kept between 5 and 50 by setSampleTextSize; onResume loads it from the
	 * reader before any zoom click can change it.
	 */
	private int mCurrentTextSize;
	/**
	 * Indices line up with mTypeface: 0 is sans, 1 is serif, and 2 to 4 are fonts loaded from
	 * assets by name.
	 */
	private String[] mTypeFaceNames = new String[5];
	private Typeface[] mTypeface;
	private Typeface mCurrentTypeface;
	private String[] mFlipMode = new String[3];
	private int mCurrentFlipMode;
	private boolean mIsPopWindow;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_reading_help);

		mTypeFaceNames[0] = getString(R.string.sans);
		mTypeFaceNames[1] = getString(R.string.serif);
		mTypeFaceNames[2] = getString(R.string.palatino);
		mTypeFaceNames[3] = getString(R.string.times_new_roman);
		mTypeFaceNames[4] = getString(R.string.verdana);

		mFlipMode[0] = getString(R.string.flipping);
		mFlipMode[1] = getString(R.string.gliding);
		mFlipMode[2] = getString(R.string.none);

		// setupView needs the names filled in above, because loadTypeFace builds asset paths from
		// them.
		setupView();
	}

	private void setupView()
	{
		mHelpScrollView = (ScrollView) findViewById(R.id.HelpScrollView);
		mHelpLinearLayout = (LinearLayout) findViewById(R.id.HelpLinearLayout);
		mBtnCancel = (Button) findViewById(R.id.Button_cancel);
		mBtnNext = (Button) findViewById(R.id.ButtonNext);
		mBtnZoomIn = (Button) findViewById(R.id.ButtonZoomIn);
		mBtnZoomOut = (Button) findViewById(R.id.ButtonZoomOut);
		mBtnFlipMode = (Button) findViewById(R.id.SpinnerFlipMode);
		mBtnFontFace = (Button) findViewById(R.id.SpinnerFont);

		mTxtTitle = (TextView) findViewById(R.id.TextViewTipTitle);
		mTxtSample = (TextView) findViewById(R.id.TextViewSample);

		mViewFlipper = (ViewFlipper) findViewById(R.id.ViewFlipperReadingTips);
		mWebReadingTips = (WebView) findViewById(R.id.WebViewReadingTips);

		mBtnFlipMode.setOnClickListener(this);
		mBtnFontFace.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		mBtnZoomIn.setOnClickListener(this);
		mBtnZoomOut.setOnClickListener(this);

		mCboxShowAgain = (CheckBox) findViewById(R.id.CheckBoxShowTipsAgain);
		// One preferences file holds both flags, and both default to true, so a first run shows
		// the settings page with the box ticked.
		SharedPreferences preferences = getSharedPreferences(
				"show_reading_help_tips",
				MODE_PRIVATE);
		boolean isShowTips = preferences.getBoolean(
				"show_reading_help_tips", true);
		mCboxShowAgain.setChecked(isShowTips);

		boolean isShowingSetting = preferences.getBoolean(
				"show_setting", true);
		if (isShowingSetting)
		{
			mHelpScrollView.setVisibility(View.VISIBLE);
			mHelpLinearLayout.setVisibility(View.GONE);
			mTxtTitle.setText("Reading Configuration");
		}
		else
		{
			mHelpScrollView.setVisibility(View.GONE);
			mHelpLinearLayout.setVisibility(View.VISIBLE);
			// Without the settings page there is nothing to step past, so Next is hidden.
			mBtnNext.setVisibility(View.GONE);
		}

		loadTypeFace();

		// Load the bundled help page.
		mWebReadingTips.loadUrl("file:///android_asset/reading_help.html");
	}

	private void loadTypeFace()
	{
		mTypeface = new Typeface[5];
		AssetManager am = getAssets();
		mTypeface[0] = Typeface.SANS_SERIF;
		mTypeface[1] = Typeface.SERIF;
		// Only entries 2 to 4 come from assets. The path uses the resource string itself, so a
		// translated name changes which file is opened.
		for (int i = 2, len = mTypeFaceNames.length; i < len; i++)
		{
			mTypeface[i] = Typeface.createFromAsset(am, "fonts/"
					+ mTypeFaceNames[i] + ".ttf");
		}
	}

	private int getCurrentSelectedFontIndex(String value)
	{
		// Falls back to 0 when no name matches.
		int ret = 0;
		for (int i = 0, len = mTypeFaceNames.length; i < len; i++)
		{
			if (mTypeFaceNames[i].equals(value))
			{
				ret = i;
				break;
			}
		}

		return ret;
	}

	/*
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
		case R.id.ButtonZoomOut:
		{
			// Each zoom step changes the sample by 2, then clamps it.
			mCurrentTextSize -= 2;
			setSampleTextSize();
			break;
		}
		case R.id.ButtonZoomIn:
		{
			mCurrentTextSize += 2;
			setSampleTextSize();
			break;
		}
		case R.id.SpinnerFont:
		{
			intent = new Intent(this, ActivityReadingOptions.class);
			// The NOT_SAVE request type goes to ActivityReadingOptions; this screen saves nothing
			// from that choice itself.
			intent.putExtra(ActivityReadingOptions.REQUEST_TYPE, ActivityReadingOptions.REQUEST_FONT_FACE_NOT_SAVE);
			mIsPopWindow = true;
			startActivity(intent);
			break;
		}
		case R.id.SpinnerFlipMode:
		{
			intent = new Intent(this, ActivityReadingOptions.class);
			intent.putExtra(ActivityReadingOptions.REQUEST_TYPE, ActivityReadingOptions.REQUEST_FLIP_PATTERN_NOT_SAVE);
			mIsPopWindow = true;
			startActivity(intent);
			break;
		}
		case R.id.ButtonNext:
		{
			// Moves from the settings page to the tips, and Next is hidden so the step happens
			// only once.
			mViewFlipper.showNext();
			mBtnNext.setVisibility(View.GONE);
			mTxtTitle.setText(R.string.reading_tips);
			break;
		}
		case R.id.Button_cancel:
			// Finishing triggers onPause, which stores the settings.
			finish();
		}
	}

	private void setSampleTextSize()
	{
		// Clamps to the range 5 to 50: 6 minus 2 gives 4, stored as 5; 49 plus 2 gives 51, stored
		// as 50.
		if (mCurrentTextSize <= 5)
		{
			mCurrentTextSize = 5;
		}
		else if (mCurrentTextSize >= 50)
		{
			mCurrentTextSize = 50;
		}

		mTxtSample.setTextSize(mCurrentTextSize);
	}

	private void setSampleTextFont()
	{
		mTxtSample.setTypeface(mCurrentTypeface);
	}

	/**
	 * Returns the entry of mTypeface at the position where the name appears in mTypeFaceNames,
	 * or sans (entry 0) for a name that none of them matches.
	 */
	private Typeface getTypeFace(String typeface)
	{
		int i = 0;
		for (int len = mTypeFaceNames.length; i < len; i++)
		{
			if (mTypeFaceNames[i].equals(typeface))
			{
				break;
			}
		}

		// When nothing matches, the loop leaves i at 5, equal to the array length, and index 0 is
		// used.
		return mTypeface[i < mTypeface.length ? i : 0];
	}

	@SuppressWarnings("deprecation")
	private void loadData()
	{
		ZLIntegerRangeOption opt = ZLTextStyleCollection.Instance()
				.getBaseStyle().FontSizeOption;
		// The base style's size seeds the sample, so zoom steps start from the reader's current
		// size.
		mCurrentTextSize = opt.getValue();
		ZLStringOption typeFaceOpt = ZLTextStyleCollection.Instance()
				.getBaseStyle().FontFamilyOption;
		getCurrentSelectedFontIndex(typeFaceOpt.getValue());
		mCurrentTypeface = getTypeFace(typeFaceOpt.getValue());

		mCurrentFlipMode = FBReader.Instance.getCurrentFlipMode();

		setSampleTextFont();
		setSampleTextSize();
	}

	@SuppressWarnings("deprecation")
	private void save()
	{
		SharedPreferences preferences = getSharedPreferences(
				"show_reading_help_tips", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("show_reading_help_tips",
				mCboxShowAgain.isChecked());
		// Turned off on every pause, so later visits open on the tips page only.
		editor.putBoolean("show_setting", false);
		editor.commit();

		ZLIntegerRangeOption opt = ZLTextStyleCollection.Instance()
				.getBaseStyle().FontSizeOption;
		// Only the size goes back to the reader's style; font and flip mode are not written here.
		opt.setValue(mCurrentTextSize);
	}

	/*
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		loadData();
	}

	/*
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		save();
	}
}
