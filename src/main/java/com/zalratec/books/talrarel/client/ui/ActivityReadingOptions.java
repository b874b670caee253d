package com.zalratec.books.talrarel.client.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zalratec.books.talrarel.client.epub.FBReader;
import com.zalratec.books.talrarel.ui.R;

import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

/**
 * Activity that offers up to five radio choices for font face, flip mode or screen rotation,
 * picked by the byte extra under REQUEST_TYPE. A click on any option closes it, and onPause
 * applies whichever button is checked.
 */
public class ActivityReadingOptions extends Activity implements android.view.View.OnClickListener{

	/** The type to indicate this is the font face changing request*/
	public final static byte REQUEST_FONT_FACE = 0;
	/** The type to indicate this is request changing without saving flip mode*/
	public final static byte REQUEST_FLIP_PATTERN_NOT_SAVE = 1;
	/**
	 * The type to indicate this is the flip mode changing request
	 */
	public final static byte REQUEST_FLIP_PATTERN = 2;
	/** The type to indicate this is request changing without saving font face*/
	public final static byte REQUEST_FONT_FACE_NOT_SAVE = 3;
	/** The type to indicate this is request changing rotate pattern*/
	public final static byte REQUEST_ROTATE_PATTERN = 4;
	/** The type to indicate this is request changing without saving rotate pattern*/
	public final static byte REQUEST_ROTATE_PATTERN_NOT_SAVE = 5;
	/** the title of this dialog*/
	private TextView mTxtTitle;
	
	/**
	 * Holds the five option buttons. Its checked id is read back in onPause to apply the choice.
	 */
	private RadioGroup mSelectionContainer;
	private RadioButton mBtnFont_01;
	private RadioButton mBtnFont_02;
	private RadioButton mBtnFont_03;
	private RadioButton mBtnFont_04;
	private RadioButton mBtnFont_05;
	/** All the types face' names */
	private String[] mTypeFaceNames = new String[5];
	/**
	 * Flip mode labels in button order: flipping, gliding, none. The reader's own codes are
	 * ordered 0 none, 1 flip, 2 glide, so getCurrentFlipMode and getCheckedFlipMode translate
	 * between the two orders.
	 */
	private String[] mFlipMode = new String[3];
	/**
	 * Rotate mode.
	 * Use the string array to appear on the screen
	 */
	private String[] mRotateMode = new String[3];
	/** All the types faces*/
	private Typeface[] mTypeFaces;
	/** The radio button ids*/
	private int[] mBtnIds = new int[]{R.id.RadioButtonFont_01, R.id.RadioButtonFont_02,
			R.id.RadioButtonFont_03, R.id.RadioButtonFont_04, R.id.RadioButtonFont_05};
	/** The orientation settings SharedPreferences*/
	public SharedPreferences mRotateSetting;
        TelephonyManager telephonyManager;
	/**
	 * According to it, to show what in the ListView. Do not forget to set its value in the 
	 * onCreate() callback function. 
	 */
	private byte mShowWhat = (byte)0;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reading_option);
		mTypeFaceNames[0] = getString(R.string.sans);
		mTypeFaceNames[1] = getString(R.string.serif);
		mTypeFaceNames[2] = getString(R.string.palatino);
		mTypeFaceNames[3] = getString(R.string.times_new_roman);
		mTypeFaceNames[4] = getString(R.string.verdana);
		mFlipMode[0] = getString(R.string.flipping);
		mFlipMode[1] = getString(R.string.gliding);
		mFlipMode[2] = getString(R.string.none);
		mRotateMode[0] = getString(R.string.protrait);
		mRotateMode[1] = getString(R.string.landscape);
		mRotateMode[2] = getString(R.string.sensor);
                telephonyManager= (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		Bundle b = getIntent().getExtras();
		if(b == null){
			finish();
		}else{
			// getByte returns 0 when the key is absent, which is REQUEST_FONT_FACE.
			mShowWhat = b.getByte(REQUEST_TYPE);
			initLayout(mShowWhat);
		}
	}
        
        	@Override
	protected void onStart() {
		super.onStart();
                // Each session opened here is closed in onStop.
                FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
                FlurryAgent.setCaptureUncaughtExceptions(true);
                FlurryAgent.setReportLocation(true);
                FlurryAgent.setLogEnabled(true);
                FlurryAgent.setLogEvents(true);
		
                // The analytics user id is the device id from the telephony service obtained in
                // onCreate.
                FlurryAgent.setUserId(telephonyManager.getDeviceId() ); 
                FlurryAgent.setVersionName("2.2.4");
                FlurryAgent.onEvent("OnShelf"); 
	}
        
        
        			@Override
			protected void onStop() {
				super.onStop();
				FlurryAgent.onEndSession(this);
			}
	
	/**
	 * Extra key whose byte value is one of the REQUEST_* constants.
	 */
	public static final String REQUEST_TYPE = "type";
	/**
	 * Flip and rotate requests use only the first three buttons and hide the last two. Font
	 * requests use all five. Every case checks one button through the group, so onPause always
	 * finds a checked id.
	 */
	private void initLayout(byte showWhat){
		mTxtTitle = (TextView)findViewById(R.id.TextViewReadingOptionTitle);
		mSelectionContainer = (RadioGroup)findViewById(R.id.RadioGroupSelection);
		mBtnFont_01 = (RadioButton)findViewById(R.id.RadioButtonFont_01);
		mBtnFont_02 = (RadioButton)findViewById(R.id.RadioButtonFont_02);
		mBtnFont_03 = (RadioButton)findViewById(R.id.RadioButtonFont_03);
		mBtnFont_04 = (RadioButton)findViewById(R.id.RadioButtonFont_04);
		mBtnFont_05 = (RadioButton)findViewById(R.id.RadioButtonFont_05);
		
		mBtnFont_01.setOnClickListener(this);
		mBtnFont_02.setOnClickListener(this);
		mBtnFont_03.setOnClickListener(this);
		mBtnFont_04.setOnClickListener(this);
		mBtnFont_05.setOnClickListener(this);
		
		switch(showWhat){
		case REQUEST_FLIP_PATTERN:
		case REQUEST_FLIP_PATTERN_NOT_SAVE:
			mTxtTitle.setText(R.string.flip_pattern);
			mBtnFont_04.setVisibility(View.GONE);
			mBtnFont_05.setVisibility(View.GONE);
			mBtnFont_01.setText(mFlipMode[0]);
			mBtnFont_02.setText(mFlipMode[1]);
			mBtnFont_03.setText(mFlipMode[2]);
			mSelectionContainer.check(getCurrentFlipMode());
			break;
		case REQUEST_ROTATE_PATTERN:
		case REQUEST_ROTATE_PATTERN_NOT_SAVE:
			mTxtTitle.setText(R.string.rotate_screen_settings);
			mBtnFont_04.setVisibility(View.GONE);
			mBtnFont_05.setVisibility(View.GONE);
			mBtnFont_01.setText(mRotateMode[0]);
			mBtnFont_02.setText(mRotateMode[1]);
			mBtnFont_03.setText(mRotateMode[2]);
			mSelectionContainer.check(getCurrentRotateMode());
		   break;
		case REQUEST_FONT_FACE:
		case REQUEST_FONT_FACE_NOT_SAVE:
			mTxtTitle.setText(R.string.font_prompt);
			// mTypeFaces is created only here. The font branch of onPause indexes it, so that
			// branch depends on this call.
			loadTypeFace();
			Typeface[] typefaces = mTypeFaces;
			String[] typeFaceName = mTypeFaceNames;
			mBtnFont_01.setTypeface(typefaces[0]);
			mBtnFont_02.setTypeface(typefaces[1]);
			mBtnFont_03.setTypeface(typefaces[2]);
			mBtnFont_04.setTypeface(typefaces[3]);
			mBtnFont_05.setTypeface(typefaces[4]);
			
			mBtnFont_01.setText(typeFaceName[0]);
			mBtnFont_02.setText(typeFaceName[1]);
			mBtnFont_03.setText(typeFaceName[2]);
			mBtnFont_04.setText(typeFaceName[3]);
			mBtnFont_05.setText(typeFaceName[4]);
			
			mSelectionContainer.check(getCurrentTypeFace());
			break;
		}
	}
	
	/**
	 * Parse the current flip.
	 * Change the appeared flip pattern to RadioButton's pattern.
	 * @return The check flip mode.
	 */
	private int getCurrentFlipMode(){
		// Maps reader codes to button indexes: 0 (none) to 2, 1 (flip) to 0, 2 (glide) to 1. Any
		// other code selects the first button.
		int mode = 0;
		switch(FBReader.Instance.getCurrentFlipMode()){
		case 0: // none
			mode = 2;
			break;
		case 1: // flip
			mode = 0;
			break;
		case 2: // glide
			mode = 1;
			break;
		}
		return mBtnIds[mode];
	}
	
	/**
	 * Sans and serif come from the platform. The other three load from assets, with each path
	 * built from the localized label. For example, a label "Verdana" loads "fonts/Verdana.ttf", so
	 * asset file names must match the string resources. A missing file makes createFromAsset fail.
	 */
	private void loadTypeFace() {
		mTypeFaces = new Typeface[5];
		AssetManager am = getAssets();
		mTypeFaces[0] = Typeface.SANS_SERIF;
		mTypeFaces[1] = Typeface.SERIF;
		
		for (int i = 2; i < 5; ++i) {
			mTypeFaces[i] = Typeface.createFromAsset(am, "fonts/".
					concat(mTypeFaceNames[i].concat(".ttf")));
		}
	}
	
	/**
	 * To check which button should be checked.
	 * If the current font face is not in the button, just call the first one checked.
	 * @return
	 */
	private int getCurrentTypeFace(){
		// Compared case-insensitively against the button labels. An unknown family checks the
		// first button.
		String font = ZLTextStyleCollection.Instance().getBaseStyle().getFontFamily();
		for(int i=0; i<5; i++){
			if(font.equalsIgnoreCase(mTypeFaceNames[i])){
				return mBtnIds[i];
			}
		}
		return mBtnIds[0];
	}
	
	/**
	 * To check which button should be checked.
	 * If the current orientation is not in the buttons, just call the first one checked.
	 * @return
	 */
	private int getCurrentRotateMode(){
		// Any orientation other than portrait, landscape or sensor, for example unspecified, shows
		// as portrait.
		int rotateNum = FBReader.Instance.getRequestedOrientation();
		int current = 0;
		if(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == rotateNum){
			current = 0;
		}else if(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE == rotateNum){
			current = 1;
		}else if(ActivityInfo.SCREEN_ORIENTATION_SENSOR == rotateNum){
			current = 2;
		}
		return mBtnIds[current];
	}
	
	/**
	 * Applies the checked option every time the activity pauses, whether or not it changed. The
	 * NOT_SAVE variants take the same path as their saving counterparts.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(mShowWhat == REQUEST_FLIP_PATTERN || mShowWhat == REQUEST_FLIP_PATTERN_NOT_SAVE){
			FBReader.Instance.setFlipMode(getCheckedFlipMode());
                FlurryAgent.onEvent("Flip-Flipping Model "+getCheckedFlipMode());
		}else if(mShowWhat == REQUEST_ROTATE_PATTERN || mShowWhat == REQUEST_ROTATE_PATTERN_NOT_SAVE){
			// With no matching checked id, the reader's orientation is left as it was.
			if(mSelectionContainer.getCheckedRadioButtonId() == mBtnIds[0]){
				FBReader.Instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else if(mSelectionContainer.getCheckedRadioButtonId() == mBtnIds[1]){
				FBReader.Instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}else if(mSelectionContainer.getCheckedRadioButtonId() == mBtnIds[2]){
				FBReader.Instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}else{
			// Text caches are cleared before the new family is set and the view repainted, so
			// cached text laid out with the old family is not reused.
			((org.geometerplus.fbreader.fbreader.FBReader)ZLApplication.Instance()).clearTextCaches();
			ZLTextStyleCollection.Instance().getBaseStyle().FontFamilyOption.setValue(getCheckedFontFace());
			ZLApplication.Instance().repaintView();
			// initLayout always checks a button, so the index here stays within 0 to 4 for both
			// arrays.
			FBReader.Instance.setPreviewTextFace(mTypeFaces[getCheckedRadioBtn()]);
			FBReader.Instance.setFontFaceButtonText(mTypeFaceNames[getCheckedRadioBtn()], mTypeFaces[getCheckedRadioBtn()]);
		}
        FBReader.Instance.updateMenuInfo();
	}
	
	/**
	 * According to the current checked button to appear the corresponding font face.
	 * @return The font face name.
	 */
	private String getCheckedFontFace(){
		int select = getCheckedRadioBtn();
		return mTypeFaceNames[select];
	}
	/**
	 * To get the index of the checked radio button.
	 * If no button is checked, it will return the number of buttons (5).
	 * @return The checked radio button's index in the container, or 5.
	 */
	private int getCheckedRadioBtn(){
		int checkedid = mSelectionContainer.getCheckedRadioButtonId();
		int select = 0;
		while(select < 5 && checkedid != mBtnIds[select]){
			select++;
		}
		return select;
	}
	
	/**
	 * Inverse of getCurrentFlipMode: button 0 gives 1 (flip), button 1 gives 2 (glide), and button
	 * 2 or no checked button gives 0 (none).
	 */
	private byte getCheckedFlipMode(){
		byte flip = 0;
		int checkedid = getCheckedRadioBtn();
		if(checkedid == 0){
			flip = 1;
		}else if(checkedid == 1){
			flip = 2;
		}
		return flip;
	}
	
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		((org.geometerplus.fbreader.fbreader.FBReader)ZLApplication.Instance()).clearTextCaches();
		ZLApplication.Instance().repaintView();
		finish();
	}

	@Override
	public void onClick(View v) {
		// The radio button is already checked when this listener runs, so closing here lets
		// onPause apply the new choice.
		finish();
	}
}
