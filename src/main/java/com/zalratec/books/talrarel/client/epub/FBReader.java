/*
 * Runs the book reading screen on top of ZLAndroidActivity. It builds the reading engine in
 * createApplication and wires the page widget, the sliding footer control panel, the "more" menu
 * and the settings layout in onCreate and initLayout. It then routes taps, keys, activity results
 * and handler messages between them. Reader settings are written to shared preferences in onPause
 * through save and applied again in onResume through load, unless mIsPopWindow shows that one of
 * its own pop-up screens is on top. The static Instance and myPanel outlive any one activity
 * object, and isControlPanelVisible with mIsMoreMenuShown decides what the back key, the menu key
 * and a center tap do.
 */
package com.zalratec.books.talrarel.client.epub;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.SearchManager.OnCancelListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalratec.books.talrarel.Utilities.tool.BreakTextUtil;
import com.zalratec.books.talrarel.client.epub.util.AutoPageScroller;
import com.zalratec.books.talrarel.client.epub.util.Calculagraph;
import com.zalratec.books.talrarel.client.epub.util.Calculagraph.TimeChangeListener;
import com.zalratec.books.talrarel.client.epub.util.TalrarelConfig;
import com.zalratec.books.talrarel.client.ui.ActivityReadingHelpTips;
import com.zalratec.books.talrarel.client.ui.ActivityReadingOptions;
import com.zalratec.books.talrarel.manager.DatabaseManager;
import com.zalratec.books.talrarel.model.BookInfo;
import com.zalratec.books.talrarel.ui.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.geometerplus.fbreader.library.Book;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidActivity;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidApplication;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget.OnClickCenterAreaListener;

/**
 * 阅读View<br>
 *
 */
public class FBReader extends ZLAndroidActivity {
    private final String TAG = "FBReader";

    /**
     * Set at the start of onCreate, before super.onCreate, so code reached during base-class
     * creation already sees the current activity; every new activity object overwrites it.
     */
    public static FBReader Instance;

    /*--------------------变量----------------------*/
    // 全屏Flag
    private int myFullScreenFlag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
    // 电源锁
    private PowerManager.WakeLock myWakeLock;
    // 是否长亮屏幕
    private boolean mIsDisplayWake;
    // 控制面板是否可见
    private Boolean isControlPanelVisible = false;
    // 导航栏是否可见
    private boolean mIsStateBarEnabled = false;
    // 当前的颜色配置
    private String mCurrentColorProfile;
    private String mCurrentTypeFace;
    // 文本搜索按钮面板
    private static TextSearchButtonPanel myPanel;
    // 阅读配置
    final ZLStringOption ColorProfileOption = new ZLStringOption("Options", "ColorProfile", "defaultLight");
    // SharePreferece
    private SharedPreferences mPreferences;
    public SharedPreferences mRotateSetting;

    /**
     * Display names of the five fonts, filled from string resources in onCreate; entries 2 to 4
     * are also used as asset file names by loadTypeFace, so the order must match mTypeFaces.
     */
    private String[] mTypeFaceNames = new String[5];

    // View
    private View mViewMenuHeader, mBtnFrameSetting, mBtnFrameReadMode, mBtnFrameAddBookmark, mBtnFrameAutoPage,
            mBtnFrameFlipEffect, mBtnFrameRotateScreen;
    private View mShowHelpContainer, mSupportUsContainer, mMoreContainer, mSearchContainer;
    private LinearLayout mSettingLinearLayout;
    private View mFootBar;
    /**
     * Page rendering widget; center taps on it open or close the panels, and its page turning is
     * switched off while a panel covers it.
     */
    private ZLAndroidWidget mContentFrame;
    /**
     * Font preview whose text size always follows the base font size option minus 10.
     */
    private TextView mPreviewTextView;
    private Button mFlipPatternButton, mFontFaceButton, mRotateButton, mBtnZoomIn, mBtnZoomOut;
    private Button mBtnDragTip;
    private SeekBar mAdjustBrightnessSeekBar;
    private CheckBox mFullScreenBox, mDisplayAwakeCheckBox, mProgressBarCheckBox;
    private Typeface[] mTypeFaces;
    private AutoPageScroller mAutoPageScroller;

    // 屏幕
    private int mScreenWidth, mScreenHeight;
    /**
     * Filled by calculateScreenSize; its density converts the dp sizes used in resetButtonLayout
     * into pixels.
     */
    final DisplayMetrics dm = new DisplayMetrics();

    // Toast提示框
    private Toast mToast;

    /** 分辨率匹配 */
    private static final int LINE_WIDTH = BreakTextUtil.dipToPixel(1);
    /**
     * Shows the mode a tap switches to, not the current one: the night icon while the light
     * profile is active.
     */
    private ImageView mImgReadMode;

    /* --------------------常量------------------- */
    public static final SimpleDateFormat TIME_FORMATER = new SimpleDateFormat("HH:mm");
    // 设置界面返回RequestCode
    public static final int REQUEST_READ_SETTING = 0;
    // 章节信息界面返回RequestCode
    private static final int REQUEST_CODE_SHOW_CHAPTER = 1;
    // 缩放按钮显示时间
    private static final int SHOW_ZOOM_BUTTON_TIME = 3000;

    // 支持我们对话框ID
    private static final int SHOW_SUPPORT_US_DIALOG = 0;
    /**
     * Name of the preferences file behind mPreferences, which holds the drag tip flag.
     */
    private static final String SHARE_PREF_NAME = "readingState";
    // 自动滚动配置RequestCode
    private static final int REQUEST_CODE_AUTOSCROLL_CONFIG = 0;
    // 添加书签Request Code
    private static final int REQUEST_CODE_ADD_BOOKMARK = 2;

    /**
     * Request code for every ActivityReadingOptions launch; onActivityResult handles it in its
     * final else branch.
     */
    private static final int REQUEST_READING_OPTION = 3;
    /**
     * Duration in milliseconds of the footer and more-menu slide animations.
     */
    private static final int ANIMATION_TIME = 100;
    /**
     * 500 ms fade used when the drag tip button is dismissed.
     */
    private static final int FADE_ANIMATION_TIME = 1000 / 2;

    // 按钮提示条当前是否显示
    private boolean mShowTip;
    /**
     * Started in onResume and stopped in onPause; each time change it reports goes to
     * mTimeChangedListener, which repaints the page widget.
     */
    private Calculagraph mCalculagraph;

    /* --------------MessageHandelr相关--------------- */
    // 隐藏阅读控制面板
    private static final int MSG_HIDE_CONTROL_PANEL = 0;
    // 隐藏缩放按钮
    private static final int MSG_HIDE_ZOOM_BUTTON = 1;
    // 损坏文件
    private static final int MSG_DAMAGED_BOOK = 2;
    // 隐藏更多面板
    private static final int MSG_HIDE_MORE_PANEL = 3;
    /**
     * Flip mode meaning no page animation. getCurrentFlipMode reports it whenever the config
     * disables animation, and setFlipMode disables animation when given it.
     */
    private static final int FLIP_PATTERN_INSTANT_MODE = 0;

    /**
     * At launch the help screen opens only while the "show_reading_help_tips" preference is true
     * or absent; from the menu it always opens. Setting mIsPopWindow at launch makes the following
     * onPause skip save and the next onResume skip load, and onResume then clears it. From the
     * menu the flag is false, so settings are saved and reloaded around the help screen.
     */
    public void showHelpTipDialog(boolean atLaunch) {
        SharedPreferences shared = getSharedPreferences("show_reading_help_tips", Context.MODE_PRIVATE);
        if (atLaunch) {
            boolean isFirstRun = shared.getBoolean("show_reading_help_tips", true);
            if (isFirstRun) {
                mIsPopWindow = true;
                Intent i = new Intent(FBReader.this, ActivityReadingHelpTips.class);
                startActivity(i);
            }
        } else {
            mIsPopWindow = false;
            Intent i = new Intent(FBReader.this, ActivityReadingHelpTips.class);
            startActivity(i);
        }
    }

    /**
     * While this layout is visible the back key closes it first, and the menu key and volume keys
     * are swallowed in onKeyDown.
     */
    public void showSettingView() {
        mSettingLinearLayout.setVisibility(View.VISIBLE);
    }

    private void hideSettingView() {
        mSettingLinearLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle icicle) {
        // Window features must be requested before any content is added, which is why this runs
        // ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Instance = this;
        super.onCreate(icicle);

        // Installs the handler for uncaught exceptions on every thread of the process, built with
        // this activity.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(FBReader.this));

        mIsDisplayWake = false;
        final ZLAndroidApplication application = ZLAndroidApplication.Instance();
        // 0 when the status bar option is on, FLAG_FULLSCREEN otherwise; onStart compares against
        // this value to detect that the option changed.
        myFullScreenFlag = application.ShowStatusBarOption.getValue() ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // With FLAG_FULLSCREEN as the mask, only that one bit is set or cleared, e.g. a flag value
        // of 0 leaves the window with the status bar shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, myFullScreenFlag);
        // On success the engine callback may open the first-run help; on failure it posts the
        // damaged-book toast and finishes the activity.
        org.geometerplus.fbreader.fbreader.FBReader.setBookParsingListener(mBookParsingListener);
        // The created object is not kept; later code reaches the configuration only through
        // TalrarelConfig.Instance().
        new TalrarelConfig(getApplicationContext());
        mPreferences = getSharedPreferences(SHARE_PREF_NAME, MODE_PRIVATE);

        // Must precede initLayout, because resetButtonLayout inside it divides mScreenWidth and
        // reads dm.density.
        calculateScreenSize();
        initLayout();
        tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // myPanel is static, so it is created and registered with the engine application once per
        // process, not once per activity.
        if (myPanel == null) {
            myPanel = new TextSearchButtonPanel();
            ZLApplication.Instance().registerButtonPanel(myPanel);
        }

        // Index order matches mTypeFaces: 0 and 1 are built-in faces, 2 to 4 are loaded from
        // assets by these names.
        mTypeFaceNames[0] = getString(R.string.sans);
        mTypeFaceNames[1] = getString(R.string.serif);
        mTypeFaceNames[2] = getString(R.string.palatino);
        mTypeFaceNames[3] = getString(R.string.times_new_roman);
        mTypeFaceNames[4] = getString(R.string.verdana);

    }

    /**
     * true shows the status bar by clearing FLAG_FULLSCREEN, false hides it by adding the flag.
     */
    private void setStateBarEnabled(boolean isStateBarEnabled) {
        if (isStateBarEnabled) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    TelephonyManager tm;
    Spinner spinner;

    @Override
    public void onStart() {
        super.onStart();
        final ZLAndroidApplication application = ZLAndroidApplication.Instance();
        // Recomputed from the option here because it may have changed while another screen was on
        // top.
        final int newFullScreenFlag = application.ShowStatusBarOption.getValue() ? 0
                : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // A changed status bar option relaunches this activity and finishes the current one, so
        // the new flag gets applied from onCreate.
        if (newFullScreenFlag != myFullScreenFlag) {
            startActivity(new Intent(this, getClass()));
            finish();
        }

        // onStop drops the panel view, so a fresh one is built on each start and added to
        // root_view at full width, wrapped height, centered horizontally.
        if (myPanel.ControlPanel == null) {
            myPanel.ControlPanel = new ControlPanel(this);
            myPanel.ControlPanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            myPanel.ControlPanel.setGravity(Gravity.CENTER_HORIZONTAL);
            FrameLayout root = (FrameLayout) findViewById(R.id.root_view);
            root.addView(myPanel.ControlPanel);
        }

    }

    /**
     * Taken only around the body of showMoreMenu.
     */
    private final Object lock = new Object();
    /**
     * True while the more menu is shown; hideControlPanel's animation reads it so it does not
     * re-enable page turning under the menu.
     */
    private boolean mIsMoreMenuShown;
    /**
     * Set when one of this activity's own pop-up screens is launched, so onPause skips save and
     * the next onResume skips load; onResume always clears it.
     */
    private boolean mIsPopWindow = false;

    /**
     * Looks up every view, attaches the listeners and reads the stored color profile. It finishes
     * by laying out the buttons for the current orientation and applying the profile, so it needs
     * calculateScreenSize to have run first.
     */
    private void initLayout() {

        mSettingLinearLayout = (LinearLayout) findViewById(R.id.ReadSettingLinearLayout);

        this.mCurrentColorProfile = ColorProfileOption.getValue();

        mContentFrame = (ZLAndroidWidget) findViewById(R.id.main_view);
        mContentFrame.setOnClickCenterAreaListener(mOnClickCenterAreaListener);

        mPreviewTextView = (TextView) findViewById(R.id.PreviewTipTextView);
        // Preview size tracks the reading font: a base size of 26 gives a 16 sp preview.
        mPreviewTextView.setTextSize(ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue() - 10);
        mBtnZoomIn = (Button) findViewById(R.id.zoom_in);
        mBtnZoomIn.setOnClickListener(mFontSizeOnClickListener);
        mBtnZoomOut = (Button) findViewById(R.id.zoom_out);
        mBtnZoomOut.setOnClickListener(mFontSizeOnClickListener);
        mFontFaceButton = (Button) findViewById(R.id.FontFaceButton);
        mFlipPatternButton = (Button) findViewById(R.id.FlipPatternButton);
        mRotateButton = (Button) findViewById(R.id.RotateScreenButton);
        mAdjustBrightnessSeekBar = (SeekBar) findViewById(R.id.ReadBrightnessSeek);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Window brightness runs 0 to 1 and the seek bar 0 to 100, so 0.5 becomes progress 50.
        mAdjustBrightnessSeekBar.setProgress((int) (lp.screenBrightness * 100));
        mFullScreenBox = (CheckBox) findViewById(R.id.FullScreenCheckBox);
        mFullScreenBox.setOnClickListener(mOnFullScreenClickListener);
        mDisplayAwakeCheckBox = (CheckBox) findViewById(R.id.DiaplayAwakeCheckBox);
        mDisplayAwakeCheckBox.setOnClickListener(mOnDisplayAwakeClickListener);
        mProgressBarCheckBox = (CheckBox) findViewById(R.id.ProgressBarCheckBox);
        mProgressBarCheckBox.setOnClickListener(mOnShowProgressBarClickListener);
        mFontFaceButton.setOnClickListener(mOnFontFaceClickListener);
        mFlipPatternButton.setOnClickListener(mOnFlipPatternClickListener);
        mRotateButton.setOnClickListener(mOnRotateClickListener);
        mAdjustBrightnessSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        mImgReadMode = (ImageView) findViewById(R.id.ImageView_read_mode);

        // Created here but only started in onResume.
        mCalculagraph = new Calculagraph();
        mCalculagraph.setTimeChangeListener(mTimeChangedListener);

        mBtnFrameAddBookmark = findViewById(R.id.btn_frame_add_bookmark);
        mBtnFrameSetting = findViewById(R.id.btn_frame_setting);
        mBtnFrameReadMode = findViewById(R.id.btn_frame_read_mode);
        mBtnFrameAutoPage = findViewById(R.id.btn_frame_auto_page);
        mBtnFrameFlipEffect = findViewById(R.id.btn_frame_flip_effect);
        mBtnFrameRotateScreen = findViewById(R.id.btn_frame_rotate_screen);

        mBtnFrameAddBookmark.setOnClickListener(mAddBookMarkClickListener);
        mBtnFrameSetting.setOnClickListener(mSettingOnClickListener);
        mBtnFrameReadMode.setOnClickListener(mReadModeOnClickListener);
        mBtnFrameAutoPage.setOnClickListener(mAutoScrollOnClickListener);
        mBtnFrameFlipEffect.setOnClickListener(mFlipEffectOnClickListener);
        mBtnFrameRotateScreen.setOnClickListener(mRotateScreenOnClickListener);
        mFootBar = findViewById(R.id.footbar);
        mViewMenuHeader = findViewById(R.id.ViewHeader);
        mBtnDragTip = (Button) findViewById(R.id.ButtonDragTip);

        mMoreContainer = findViewById(R.id.LinearLayoutMore);
        mSearchContainer = findViewById(R.id.LinearLayoutSearch);
        mShowHelpContainer = findViewById(R.id.LinearLayoutShowHelpTip);
        mSupportUsContainer = findViewById(R.id.LinearLayoutSupportUs);

        mBtnDragTip.setOnClickListener(mOnClickDragTipListener);
        mSearchContainer.setOnClickListener(mOnSearchClickListener);
        mShowHelpContainer.setOnClickListener(mShowHelpTipClickListener);
        mSupportUsContainer.setOnClickListener(mSupportUsTipClickListener);

        // Positions the footer buttons for the orientation the activity starts in;
        // onConfigurationChanged repeats this later.
        resetButtonLayout(getResources().getConfiguration());

        // Applies the stored profile's icon and page background once the widget and icon views
        // exist.
        switchReadMode(mCurrentColorProfile);
    }

    /**
     * The view's parent must be an AbsoluteLayout, since these layout params place it at absolute
     * x,y pixel coordinates.
     */
    private void setButtonPosition(View view, int width, int height, int x, int y) {
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, x, y);
        view.setLayoutParams(params);
        view.requestLayout();
    }

    private void showProgressBar(boolean isShow) {
        // Sets the widget's public flag directly and then queues a redraw, so the change is
        // visible on the next frame.
        this.mContentFrame.mIsDrawProgressBar = isShow;
        mContentFrame.postInvalidate();
    }

    /**
     * Landscape uses one row of six buttons, each a sixth of the width; portrait uses two rows of
     * three, each a third. Every button is LINE_WIDTH wider and shifted left by LINE_WIDTH, so
     * neighbours overlap by one border line. Other orientation values leave the layout untouched.
     */
    private void resetButtonLayout(Configuration configuration) {
        int currentOrientation = configuration.orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏时

            LinearLayout.LayoutParams footBarLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, (int) (70.f * dm.density));
            mFootBar.setLayoutParams(footBarLayoutParams);

            // Example: width 1200 px, density 2, LINE_WIDTH 2 gives buttonWidth 200, a 140 px
            // footer and 120 px buttons starting at y 20; button k sits at x 200k-2 and is 202 px
            // wide.
            int buttonWidth = mScreenWidth / 6;
            int buttonHeight = (int) (60.f * dm.density);
            int startHeight = (int) (10.f * dm.density);

            setButtonPosition(mViewMenuHeader, mScreenWidth, startHeight, 0, 0);
            setButtonPosition(mBtnFrameAddBookmark, buttonWidth + LINE_WIDTH, buttonHeight, 0 - LINE_WIDTH, startHeight);
            setButtonPosition(mBtnFrameReadMode, buttonWidth + LINE_WIDTH, buttonHeight, buttonWidth - LINE_WIDTH,
                    startHeight);
            setButtonPosition(mBtnFrameSetting, buttonWidth + LINE_WIDTH, buttonHeight, buttonWidth * 2 - LINE_WIDTH,
                    startHeight);
            setButtonPosition(mBtnFrameAutoPage, buttonWidth + LINE_WIDTH, buttonHeight, buttonWidth * 3 - LINE_WIDTH,
                    startHeight);
            setButtonPosition(mBtnFrameFlipEffect, buttonWidth + LINE_WIDTH, buttonHeight, buttonWidth * 4 - LINE_WIDTH,
                    startHeight);
            // The last button gets one extra LINE_WIDTH so it still reaches the right edge: at x
            // 998 with width 204 it ends at 1202.
            setButtonPosition(mBtnFrameRotateScreen, buttonWidth + LINE_WIDTH * 2, buttonHeight, buttonWidth * 5
                    - LINE_WIDTH, startHeight);


        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏时
            LinearLayout.LayoutParams footBarLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) (130.f * dm.density));
            mFootBar.setLayoutParams(footBarLayoutParams);

            // Example: width 720 px, density 2, LINE_WIDTH 2 gives buttonWidth 240, a 260 px
            // footer, a first row at y 20 and a second row at y 120+20-2 = 138.
            int buttonWidth = mScreenWidth / 3;
            int buttonHeight = (int) (60.f * dm.density);
            int startHeight = (int) (10.f * dm.density);

            setButtonPosition(mViewMenuHeader, mScreenWidth, startHeight, 0, 0);
            setButtonPosition(mBtnFrameAddBookmark, buttonWidth + 1, buttonHeight,
                    0 - LINE_WIDTH, startHeight);
            setButtonPosition(mBtnFrameReadMode, buttonWidth + LINE_WIDTH, buttonHeight,
                    buttonWidth - LINE_WIDTH, startHeight);
            setButtonPosition(mBtnFrameSetting, buttonWidth + LINE_WIDTH, buttonHeight,
                    2 * buttonWidth - LINE_WIDTH, startHeight);
            setButtonPosition(mBtnFrameAutoPage, buttonWidth + LINE_WIDTH, buttonHeight
                    + LINE_WIDTH, 0, buttonHeight + startHeight - LINE_WIDTH);
            setButtonPosition(mBtnFrameFlipEffect, buttonWidth + LINE_WIDTH, buttonHeight
                    + LINE_WIDTH, buttonWidth - LINE_WIDTH, buttonHeight + startHeight
                    - LINE_WIDTH);
            setButtonPosition(mBtnFrameRotateScreen, buttonWidth + LINE_WIDTH, buttonHeight
                            + LINE_WIDTH, 2 * buttonWidth - LINE_WIDTH, buttonHeight + startHeight
                            - LINE_WIDTH);
        }
    }

    /**
     * Returns null for a null file. Otherwise it tries Book.getByFile on the file itself, then,
     * for an archive, on each child entry in order, returning the first book found or null when
     * none matches.
     */
    private Book createBookForFile(ZLFile file) {
        Book book = null;
        if (file == null) {
            return null;
        }
        book = Book.getByFile(file);
        if (book != null) {
            return book;
        }
        if (file.isArchive()) {
            for (ZLFile entry : file.children()) {
                book = Book.getByFile(entry);
                if (book != null) {
                    return book;
                }
            }
        }
        return null;
    }

    /**
     * The auto-scroll config code with RESULT_OK, the chapter screen code with any result and the
     * bookmark code all post MSG_HIDE_CONTROL_PANEL. Every other case, including the reading
     * options code 3 and code 0 without RESULT_OK, posts MSG_HIDE_MORE_PANEL, whose handler branch
     * is empty. Posting to mHandler defers the work until after this callback returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == this.REQUEST_CODE_AUTOSCROLL_CONFIG && resultCode == RESULT_OK) {
            this.mHandler.sendEmptyMessage(MSG_HIDE_CONTROL_PANEL);

        } else if (requestCode == this.REQUEST_CODE_SHOW_CHAPTER) {
            this.mHandler.sendEmptyMessage(MSG_HIDE_CONTROL_PANEL);

        } else if (requestCode == this.REQUEST_CODE_ADD_BOOKMARK) {
            this.mHandler.sendEmptyMessage(MSG_HIDE_CONTROL_PANEL);
        } else {
            mHandler.sendEmptyMessage(MSG_HIDE_MORE_PANEL);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Sets the icon to the opposite mode, records the profile and gives the widget that profile's
     * page background color from TalrarelConfig. Any Exception or OutOfMemoryError while doing so
     * finishes the activity instead of letting it crash.
     */
    private void switchReadMode(String profileName) {
        try {
            Resources res = getResources();
            if ("defaultLight".equals(profileName)) {
                mImgReadMode.setBackgroundResource(R.drawable.menu_night);
            } else {
                mImgReadMode.setBackgroundResource(R.drawable.menu_day);
            }
            mCurrentColorProfile = profileName;
            mContentFrame.setPageBackColor(TalrarelConfig.Instance().getPageBackColor(mCurrentColorProfile));
            mContentFrame.postInvalidate();
            res.flushLayoutCache();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Screen size is recomputed first because resetButtonLayout reads mScreenWidth; Android
        // calls this only for changes the activity is declared to handle itself.
        this.calculateScreenSize();
        this.resetButtonLayout(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Slides foot_view up from its own height to 0 over ANIMATION_TIME and turns page turning off
     * at animation start; only hideControlPanel or hideMoreMenu turn it back on.
     */
    private void showControlPanel() {
        isControlPanelVisible = true;
        final View footView = this.findViewById(R.id.foot_view);
        footView.setVisibility(View.VISIBLE);
        TranslateAnimation footViewAnimation = new TranslateAnimation(0, 0, footView.getHeight(), 0);
        footViewAnimation.setDuration(ANIMATION_TIME);
        footViewAnimation.setAnimationListener(new AnimationListener() {

            public void onAnimationStart(Animation animation) {
                mContentFrame.setTurnPageEnable(false);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            }
        });
        footView.setAnimation(footViewAnimation);
        footView.startAnimation(footViewAnimation);
    }


    private void calculateScreenSize() {
        // Also fills dm.density, which resetButtonLayout uses to convert dp values.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
    }

    private void controlPanelController() {
        if (isControlPanelVisible) {
            hideControlPanel();
        } else {
            showControlPanel();
        }
    }

    /**
     * The flag is set before hideControlPanel runs, so that panel's animation listener sees the
     * menu as shown and keeps page turning off. The menu then slides from the screen bottom up by
     * its own height; with a 1280 px screen and a 300 px menu it moves from y 1280 to y 980.
     */
    private void showMoreMenu() {
        synchronized (lock) {
            updateMenuInfo();
            mIsMoreMenuShown = true;

            hideControlPanel();
            mMoreContainer.setVisibility(View.VISIBLE);

            TranslateAnimation animation = new TranslateAnimation(0, 0, mScreenHeight, mScreenHeight
                    - mMoreContainer.getHeight());
            animation.setDuration(ANIMATION_TIME);
            mMoreContainer.startAnimation(animation);
            mContentFrame.setTurnPageEnable(false);
        }
    }

    /**
     * Plays the reverse slide but sets GONE straight after starting it, and re-enables page
     * turning unconditionally.
     */
    private void hideMoreMenu() {

        mIsMoreMenuShown = false;
        TranslateAnimation animation = new TranslateAnimation(0, 0, mScreenHeight - mMoreContainer.getHeight(),
                mScreenHeight);
        animation.setDuration(ANIMATION_TIME);
        mMoreContainer.startAnimation(animation);
        mMoreContainer.setVisibility(View.GONE);
        mContentFrame.setTurnPageEnable(true);

    }

    /**
     * Slides foot_view down by its own height. Page turning comes back at animation start unless
     * the more menu is open. The view ends INVISIBLE rather than GONE, so it keeps its laid-out
     * height and the next showControlPanel slide starts from the right offset.
     */
    private void hideControlPanel() {
        isControlPanelVisible = false;
        final View footView = this.findViewById(R.id.foot_view);
        TranslateAnimation footViewAnimation = new TranslateAnimation(0, 0, 0, footView.getHeight());
        footViewAnimation.setDuration(ANIMATION_TIME);
        footViewAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (!mIsMoreMenuShown) {
                    mContentFrame.setTurnPageEnable(true);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                footView.setVisibility(View.INVISIBLE);
            }
        });
        footView.setAnimation(footViewAnimation);
        footView.startAnimation(footViewAnimation);
    }

    /**
     * Throws if the widget has not been bound yet. It returns the widget's current effect when the
     * config allows flip animation, and FLIP_PATTERN_INSTANT_MODE otherwise.
     */
    public byte getCurrentFlipMode() {
        if (this.mContentFrame == null) throw new NullPointerException();
        TalrarelConfig config = TalrarelConfig.Instance();
        boolean isFlipEnable = config.isFlipAnimationEnable();
        return isFlipEnable ? mContentFrame.getFlipEffect() : FLIP_PATTERN_INSTANT_MODE;
    }

    /**
     * Mode 0 only turns animation off and leaves the widget's stored effect alone. Any other mode
     * turns animation on and hands the mode to the widget; the label reads flipping for 1, gliding
     * for 2 and none for anything else.
     */
    public void setFlipMode(byte flipMode) {
        TalrarelConfig config = TalrarelConfig.Instance();
        if (flipMode == FLIP_PATTERN_INSTANT_MODE) {
            config.setFlipAnimationEnable(false);
            mFlipPatternButton.setText(R.string.none);
        } else {
            config.setFlipAnimationEnable(true);
            this.mContentFrame.setFlipEffect(flipMode);
            if (flipMode == 1) {
                mFlipPatternButton.setText(R.string.flipping);
            } else if (flipMode == 2) {
                mFlipPatternButton.setText(R.string.gliding);
            } else {
                mFlipPatternButton.setText(R.string.none);
            }
        }
    }

    public void updateMenuInfo() {
    }

    /**
     * Restores the panel visibility recorded in onPause, reloads the settings unless returning
     * from a pop-up, then restarts the clock and refreshes the rotate label.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (myPanel.ControlPanel != null) {
            myPanel.ControlPanel.setVisibility(myPanel.Visible ? View.VISIBLE : View.GONE);
        }
        if (!mIsPopWindow) {
            load();
        }
        mIsPopWindow = false;

        mCalculagraph.start();
        checkRotateButtonText();
    }

    /**
     * Any held lock is released first, so at most one lock is held. With DontTurnScreenOffOption
     * on, keep-awake takes a screen-bright lock and otherwise a partial lock that keeps only the
     * CPU running; with the option off no lock is taken.
     */
    private void enableDisplayWake(boolean isDisplayWake) {
        if (myWakeLock != null && myWakeLock.isHeld()) {
            myWakeLock.release();
            myWakeLock = null;
        }
        if (isDisplayWake) {
            if (ZLAndroidApplication.Instance().DontTurnScreenOffOption.getValue()) {
                this.myWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TalrarelReader");
                this.myWakeLock.acquire();
            } else {
                this.myWakeLock = null;
            }
        } else {
            if (ZLAndroidApplication.Instance().DontTurnScreenOffOption.getValue()) {
                this.myWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK, "TalrarelReader");
                this.myWakeLock.acquire();
            } else {
                this.myWakeLock = null;
            }

        }
    }

    /**
     * Releases the wake lock, which load re-acquires through enableDisplayWake. It stops the clock
     * and any running auto scroll, and stores the panel's visibility in the static panel for
     * onResume. It saves settings unless a pop-up launch set mIsPopWindow.
     */
    @Override
    public void onPause() {
        if ((myWakeLock != null) && myWakeLock.isHeld()) {
            myWakeLock.release();
        }

        if (mCalculagraph != null) {
            mCalculagraph.stop();
        }

        if (mAutoPageScroller != null) {
            if (mAutoPageScroller.isAutoScrollOn()) {
                mAutoPageScroller.stop();
            }
        }

        if (myPanel.ControlPanel != null) {
            myPanel.Visible = myPanel.ControlPanel.getVisibility() == View.VISIBLE;
        }
        if (!mIsPopWindow) save();
        super.onPause();
    }

    /**
     * Success may open the first-run help. Failure posts the damaged-book toast through mHandler
     * and then finishes the activity.
     */
    public final BookParsingListener mBookParsingListener = new BookParsingListener() {

        @Override
        public void parserSuccess(Book book) {
            showHelpTipDialog(true);
        }

        @Override
        public void parseError() {
            mHandler.sendEmptyMessage(MSG_DAMAGED_BOOK);
            finish();
        }
    };

    /**
     * Shape of the callback registered with the engine in onCreate and removed again in onDestroy.
     */
    public interface BookParsingListener {
        public void parserSuccess(Book book);

        public void parseError();
    }

    /**
     * Writes every reader setting to the preferences that load reads, committing synchronously.
     * Keys, including the spelling "isDislpayWake", must match those in load exactly, or stored
     * values are silently ignored. Both "Orientation" and "rotate" receive the requested
     * orientation.
     */
    private void save() {

        SharedPreferences shared = getSharedPreferences("SHARE_PREF_NAME", MODE_PRIVATE);

        // Stored as 0 whenever animation is off, which load turns back into a disabled animation.
        final int flipMode = getCurrentFlipMode();
        final String font = ZLTextStyleCollection.Instance().getBaseStyle().FontFamilyOption.getValue();
        final int configOrientation = this.getRequestedOrientation();
        final boolean isFullScreen = !this.mIsStateBarEnabled;

        SharedPreferences.Editor editor = shared.edit();

        editor.putInt("FlipMode", flipMode);
        editor.putInt("Orientation", configOrientation);
        editor.putBoolean("FullScreen", isFullScreen);
        editor.putString("font", font);
        // The raw window value is stored, which may be negative when the window follows the system
        // brightness.
        editor.putFloat("screenBrightness", getScreenBrightness());
        editor.putBoolean("isDislpayWake", mIsDisplayWake);
        editor.putBoolean("isShowProgressBar", mProgressBarCheckBox.isChecked());
        editor.putInt("rotate", getRequestedOrientation());


        editor.commit();

    }

    private void load() {

        // Must run before the lines below that index mTypeFaces[2].
        loadTypeFace();
        SharedPreferences shared = getSharedPreferences("SHARE_PREF_NAME", MODE_PRIVATE);

        // Defaults for a first run: flip mode 1, portrait, Palatino, full screen, the current
        // window brightness, no keep-awake and a visible progress bar.
        int flipMode = shared.getInt("FlipMode", 1);
        int orientation = shared.getInt("Orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        String font = shared.getString("font", "Palatino");
        boolean isFullScreen = shared.getBoolean("FullScreen", true);
        float brightness = shared.getFloat("screenBrightness", getScreenBrightness());
        mIsDisplayWake = shared.getBoolean("isDislpayWake", false);
        boolean isShowProgressBar = shared.getBoolean("isShowProgressBar", true);
        String fontType = shared.getString("font", getString(R.string.palatino));
        shared.getInt("FlipMode", 0);
        // The "rotate" value is applied after "Orientation", so it decides the final requested
        // orientation: the one saved (1 portrait, 0 landscape, 4 sensor), sensor when none is.
        int rotate = shared.getInt("rotate", ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        this.setFlipMode((byte) flipMode);
        ZLTextStyleCollection.Instance().getBaseStyle().FontFamilyOption.setValue(font);

        ((org.geometerplus.fbreader.fbreader.FBReader) ZLApplication.Instance()).clearTextCaches();
        // Text caches are cleared and the view repainted so the restored font family takes effect
        // at once.
        ZLApplication.Instance().repaintView();

        this.mIsStateBarEnabled = !isFullScreen;
        this.mFullScreenBox.setChecked(isFullScreen);
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        // Brightness is applied to the window, then mirrored on the seek bar; if that changes the
        // progress, the seek bar listener runs and may reset the level, e.g. progress 0 or 1
        // becomes 0.01.
        setBrightness(brightness);
        mAdjustBrightnessSeekBar.setProgress((int) (brightness * 100));
        // Applies the restored full-screen choice to the window flags.
        setStateBarEnabled(this.mIsStateBarEnabled);
        updateMenuInfo();
        // Re-acquires the wake lock that onPause released, according to the restored keep-awake
        // choice.
        enableDisplayWake(mIsDisplayWake);
        mDisplayAwakeCheckBox.setChecked(mIsDisplayWake);

        showProgressBar(isShowProgressBar);
        mProgressBarCheckBox.setChecked(isShowProgressBar);

        // The preview text and the font button are set to mTypeFaces[2], not to the face matching
        // the stored font.
        mPreviewTextView.setTypeface(mTypeFaces[2]);

        mFontFaceButton.setText(fontType);
        mFontFaceButton.setTypeface(mTypeFaces[2]);

        if (rotate == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (rotate == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (rotate == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        checkRotateButtonText();
    }

    /**
     * Faces 0 and 1 are built in. Faces 2 to 4 load from "fonts/<name>.ttf" using the localized
     * names in mTypeFaceNames, so each asset file must carry exactly that name or createFromAsset
     * fails. This runs again on every load.
     */
    private void loadTypeFace() {
        mTypeFaces = new Typeface[5];
        AssetManager am = this.getAssets();
        mTypeFaces[0] = Typeface.SANS_SERIF;

        mTypeFaces[1] = Typeface.SERIF;

        for (int i = 2; i < 5; ++i) {
            mTypeFaces[i] = Typeface.createFromAsset(am, "fonts/" + mTypeFaceNames[i] + ".ttf");
        }

    }

    /**
     * Labels the rotate button from the requested orientation; any value other than portrait,
     * landscape or sensor leaves the label unchanged.
     */
    private void checkRotateButtonText() {
        int rotateMode = getRequestedOrientation();
        if (rotateMode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.mRotateButton.setText(R.string.protrait);

        } else if (rotateMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            this.mRotateButton.setText(R.string.landscape);

        } else if (rotateMode == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            this.mRotateButton.setText(R.string.sensor);
        }
    }

    public void setFlipingButtonText(String text) {
        if (mFlipPatternButton == null) {
            mFlipPatternButton = (Button) findViewById(R.id.FilePathTextView);
            mFlipPatternButton.setText(getCurrentFlipMode());
        }

    }

    /**
     * Returns the window's override value, a level from 0 to 1 or a negative value when the system
     * brightness is used.
     */
    private float getScreenBrightness() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        return lp.screenBrightness;
    }

    @Override
    protected void onDestroy() {
        // Detaches the current book from the engine application before this activity goes away.
        org.geometerplus.fbreader.fbreader.FBReader fBReader = (org.geometerplus.fbreader.fbreader.FBReader)
                ZLApplication.Instance();
        if (fBReader != null) {
            fBReader.clearCurrentBook();
        }
        // Unregisters the parsing callback so the engine no longer calls into this activity.
        org.geometerplus.fbreader.fbreader.FBReader.removeParsingListener();
        super.onDestroy();
    }

    @Override
    protected ZLApplication createApplication(String filename) {
        SQLiteBooksDatabase mBooksDatabase = new SQLiteBooksDatabase();
        // The engine receives the file name as its single argument, or no arguments when there is
        // none.
        final String[] args = filename != null ? new String[]{filename} : new String[0];
        return new org.geometerplus.fbreader.fbreader.FBReader(args);
    }

    /**
     * Back closes the innermost layer in order: settings, control panel, then more menu. Only when
     * none is open does it stamp the book's last read time in the database and run the engine's
     * "quit" action. Menu is ignored while settings show, and otherwise toggles the control panel
     * or closes the more menu. While settings show, volume keys are swallowed; all other keys go
     * to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (mSettingLinearLayout.getVisibility() == View.VISIBLE) {
                mSettingLinearLayout.setVisibility(View.GONE);
            } else if (isControlPanelVisible) {
                hideControlPanel();
            } else {
                if (mIsMoreMenuShown) {
                    hideMoreMenu();
                } else {
                    // Skipped when there is no file path; no database row for the path also skips
                    // the update.
                    if (!TextUtils.isEmpty(fileToOpen)) {
                        DatabaseManager db = DatabaseManager.getInstance(this);
                        BookInfo book = db.queryBookByBookDirPath(fileToOpen);
                        if (book != null) {
                            // Stored as month-day and a 12-hour clock time with no year, matching
                            // mySimpleDateFormat.
                            book.setLast_read_time(mySimpleDateFormat.format(new Date()));
                            db.updateBook(book);
                        }
                    }
                    ZLApplication.Instance().doAction("quit");
                }
            }
            // Back is always consumed here, so the system never finishes the activity directly.
            return true;
        } else if (KeyEvent.KEYCODE_MENU == keyCode) {
            if (mSettingLinearLayout.getVisibility() == View.VISIBLE) {
                return true;
            }
            if (isControlPanelVisible) {
                hideControlPanel();
            } else {
                if (mIsMoreMenuShown) {
                    hideMoreMenu();
                } else {
                    showControlPanel();
                }
            }
            return true;
        } else {
            if (mSettingLinearLayout.getVisibility() == View.VISIBLE) {
                if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                        || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                        || (keyCode == KeyEvent.KEYCODE_MENU)) {
                    return true;

                }
            }
            return super.onKeyDown(keyCode, event);
        }
    }

    private final SimpleDateFormat mySimpleDateFormat = new SimpleDateFormat("MM-dd hh:mm:ss");


    @Override
    protected void onStop() {
        // The panel view belongs to this activity's root, so it is hidden and dropped here and
        // onStart builds a new one.
        if (myPanel.ControlPanel != null) {
            myPanel.ControlPanel.hide(false);
            myPanel.ControlPanel = null;
        }
        super.onStop();
    }

    void showTextSearchControls(boolean showSearchPatternOption) {
        if (myPanel.ControlPanel != null) {
            if (showSearchPatternOption) {
                myPanel.ControlPanel.show(true);
            } else {
                myPanel.ControlPanel.hide(false);
            }
        }
    }

    /**
     * Clears both panels and hides the search ControlPanel, remembering whether it was visible so
     * a cancelled search shows it again. It then opens the search box prefilled and selected with
     * the last pattern, as a local search, and returns true to mark the request handled.
     */
    @Override
    public boolean onSearchRequested() {
        isControlPanelVisible = false;
        hideControlPanel();
        mIsMoreMenuShown = false;
        hideMoreMenu();
        if (myPanel.ControlPanel != null) {
            final boolean visible = myPanel.ControlPanel.getVisibility() == View.VISIBLE;
            myPanel.ControlPanel.hide(false);
            final SearchManager manager = (SearchManager) getSystemService(SEARCH_SERVICE);
            manager.setOnCancelListener(new OnCancelListener() {
                public void onCancel() {
                    if (myPanel.ControlPanel != null) {
                        if (visible) {
                            myPanel.ControlPanel.show(false);
                        }
                    }
                }
            });
        }
        final org.geometerplus.fbreader.fbreader.FBReader fbreader =
                (org.geometerplus.fbreader.fbreader.FBReader) ZLApplication.Instance();
        startSearch(fbreader.TextSearchPatternOption.getValue(), true, null, false);
        return true;
    }

    /**
     * Level runs from 0 to 1, e.g. 0.5 for half brightness; a negative value lets the window
     * follow the system setting.
     */
    private void setBrightness(float level) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = level;
        getWindow().setAttributes(lp);
    }

    /**
     * Registered once with the engine application. It holds the current activity's ControlPanel
     * and the visibility remembered across pause and resume, and does nothing to the view while
     * ControlPanel is null.
     */
    private static class TextSearchButtonPanel implements ZLApplication.ButtonPanel {
        ControlPanel ControlPanel;
        boolean Visible;

        @Override
        public void hide() {
            Visible = false;
            if (ControlPanel != null) {
                ControlPanel.hide(false);
            }
        }

        @Override
        public void updateStates() {
            if (ControlPanel != null) {
                ControlPanel.updateStates();
            }
        }
    }

    /**
     * Fades the drag tip out over FADE_ANIMATION_TIME, then removes it and stores SHOW_TIP false
     * in mPreferences.
     */
    private OnClickListener mOnClickDragTipListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Animation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(FADE_ANIMATION_TIME);
            alphaAnimation.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    mBtnDragTip.setVisibility(View.GONE);
                    SharedPreferences.Editor editor = mPreferences.edit();

                    editor.putBoolean("SHOW_TIP", false);

                    editor.commit();

                }
            });
            mBtnDragTip.startAnimation(alphaAnimation);

        }
    };
    /**
     * Progress above 1 maps straight to progress/100, so 37 gives 0.37; progress 0 or 1 gives
     * 0.01, so the window is never set to zero brightness.
     */
    SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {


        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {


        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (progress > 1) {
                float brightness_true;
                if (progress <= 0) {
                    progress = 0;
                } else if (progress >= 100) {
                    progress = 100;
                }
                brightness_true = (float) (progress / 100.0);
                setBrightness(brightness_true);
            } else {
                float brightness_true = 0.01f;
                setBrightness(brightness_true);
            }

        }
    };

    /**
     * Runs the engine's font size action and then resizes the preview to the new size minus 10,
     * keeping it in step with the page.
     */
    private final OnClickListener mFontSizeOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.zoom_in) {
                ZLApplication.Instance().doAction("increaseFont");
                mPreviewTextView.setTextSize(ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption
                        .getValue() - 10);


            } else if (v.getId() == R.id.zoom_out) {
                ZLApplication.Instance().doAction("decreaseFont");
                mPreviewTextView.setTextSize(ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption
                        .getValue() - 10);
            }
        }
    };


    public void setPreviewTextFace(Typeface typeface) {
        mPreviewTextView.setTypeface(typeface);
        mPreviewTextView.postInvalidate();
    }

    /**
     * Sets the font button's label and typeface together so the button shows the name in its own
     * face.
     */
    public void setFontFaceButtonText(final String typefacestr, Typeface typeface) {
        mFontFaceButton.setText(typefacestr);
        mFontFaceButton.setTypeface(typeface);
    }

    /**
     * Opens the font face options. mIsPopWindow is set after the launch call, which still comes
     * before onPause is delivered, so save is skipped.
     */
    private OnClickListener mOnFontFaceClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(FBReader.this, ActivityReadingOptions.class);
            intent.putExtra(ActivityReadingOptions.REQUEST_TYPE, ActivityReadingOptions.REQUEST_FONT_FACE);
            startActivityForResult(intent, REQUEST_READING_OPTION);
            mIsPopWindow = true;
        }

    };
    /**
     * Opens the flip pattern options and marks the launch as a pop-up so onPause and onResume skip
     * save and load.
     */
    private OnClickListener mOnFlipPatternClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(FBReader.this, ActivityReadingOptions.class);
            intent.putExtra(ActivityReadingOptions.REQUEST_TYPE, ActivityReadingOptions.REQUEST_FLIP_PATTERN);
            startActivityForResult(intent, REQUEST_READING_OPTION);
            mIsPopWindow = true;
        }
    };

    private OnClickListener mOnFindNextClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ZLApplication.Instance().doAction("findNext");
        }
    };

    /**
     * Opens the rotation options and marks the launch as a pop-up so onPause and onResume skip
     * save and load.
     */
    private OnClickListener mOnRotateClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(FBReader.this, ActivityReadingOptions.class);
            intent.putExtra(ActivityReadingOptions.REQUEST_TYPE, ActivityReadingOptions.REQUEST_ROTATE_PATTERN);
            startActivityForResult(intent, REQUEST_READING_OPTION);
            mIsPopWindow = true;
        }
    };

    /**
     * A checked box means full screen, so the status bar is shown only when it is unchecked;
     * onPause saves the choice through mIsStateBarEnabled.
     */
    private OnClickListener mOnFullScreenClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mIsStateBarEnabled = !mFullScreenBox.isChecked();
            setStateBarEnabled(mIsStateBarEnabled);
            updateMenuInfo();
        }
    };

    /**
     * Applies the choice at once through enableDisplayWake; save stores it from mIsDisplayWake.
     */
    private OnClickListener mOnDisplayAwakeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mIsDisplayWake = mDisplayAwakeCheckBox.isChecked();
            enableDisplayWake(mIsDisplayWake);
        }
    };

    /**
     * Only the widget flag changes here; save later reads the checkbox state directly.
     */
    private OnClickListener mOnShowProgressBarClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showProgressBar(mProgressBarCheckBox.isChecked());
        }
    };

    /**
     * Starts a text search through the engine's "search" action.
     */
    private OnClickListener mOnSearchClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ZLApplication.Instance().doAction("search");
        }
    };

    private OnClickListener mShowHelpTipClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showHelpTipDialog(false);
        }
    };

    /**
     * Removing the dialog first discards the managed copy, so onCreateDialog builds it anew each
     * time.
     */
    private OnClickListener mSupportUsTipClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            removeDialog(SHOW_SUPPORT_US_DIALOG);
            showDialog(SHOW_SUPPORT_US_DIALOG);
        }
    };

    /**
     * The positive button records "IsDownLoadProVersion" as true and opens a market details page
     * through ACTION_VIEW; the negative button only closes the dialog. Unknown ids fall back to
     * the base implementation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case SHOW_SUPPORT_US_DIALOG:
                dialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(R.string.support_us)
                        .setMessage(R.string.support_us_tip)
                        .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                SharedPreferences shared = getSharedPreferences("SHARE_PREF_NAME", MODE_PRIVATE);
                                SharedPreferences.Editor editor = shared.edit();
                                editor.putBoolean("IsDownLoadProVersion", true);
                                editor.commit();
                                startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=com.zalratec.talrarel")));
                            }
                        })
                        .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // 取消
                            }
                        }).create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Created in a field initializer, so it is bound to the main looper. Only the hide-panel and
     * damaged-book messages do anything; the zoom and more-panel branches are empty.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (MSG_HIDE_CONTROL_PANEL == msg.what) {
                FBReader.this.hideControlPanel();

            } else if (MSG_HIDE_ZOOM_BUTTON == msg.what) {
            } else if (msg.what == MSG_DAMAGED_BOOK) {
                // One Toast is kept and reused, so repeated errors show the same toast instead of
                // stacking new ones.
                if (mToast == null) {
                    mToast = Toast.makeText(FBReader.this, R.string.damage_books, Toast.LENGTH_LONG);
                }
                mToast.show();

            } else if (msg.what == MSG_HIDE_MORE_PANEL) {

            }
            super.handleMessage(msg);
        }
    };

    /**
     * A center tap closes the more menu if it is open, and otherwise toggles the control panel.
     */
    private OnClickCenterAreaListener mOnClickCenterAreaListener = new OnClickCenterAreaListener() {

        @Override
        public void onClick() {
            if (mIsMoreMenuShown) {
                hideMoreMenu();
            } else {
                controlPanelController();
            }

        }
    };

    /**
     * Returns with request code 2, which hides the control panel. mIsPopWindow stays false, so
     * settings are saved and reloaded around the dialog.
     */
    private final OnClickListener mAddBookMarkClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent addBookmarkIntent = new Intent(FBReader.this, AddBookmarkDialogActivity.class);
            startActivityForResult(addBookmarkIntent, REQUEST_CODE_ADD_BOOKMARK);
        }
    };

    /**
     * Both panels are hidden before the settings layout appears; the back key closes it again.
     */
    private final OnClickListener mSettingOnClickListener = new OnClickListener() {

        public void onClick(View v) {
            hideControlPanel();
            hideMoreMenu();
            showSettingView();
        }
    };

    /**
     * Runs the engine's day or night action and mirrors it in the local profile; a profile other
     * than defaultLight or defaultDark makes the tap do nothing.
     */
    private final OnClickListener mReadModeOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if ("defaultLight".equals(mCurrentColorProfile)) {
                ZLApplication.Instance().doAction("night");
                switchReadMode("defaultDark");
            } else if ("defaultDark".equals(mCurrentColorProfile)) {
                ZLApplication.Instance().doAction("day");
                switchReadMode("defaultLight");
            }
        }
    };

    /**
     * Opens ShowChapterInfoActivity on its bookmark view with the current orientation in "ORI".
     * The result comes back with request code 1, which hides the control panel, and mIsPopWindow
     * stays false here.
     */
    private final OnClickListener mAutoScrollOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(FBReader.this, ShowChapterInfoActivity.class);
            intent.putExtra("ORI", getResources().getConfiguration().orientation);
            intent.putExtra(ShowChapterInfoActivity.SHOW_WHAT, ShowChapterInfoActivity.SHOW_BOOK_MARK);
            startActivityForResult(intent, REQUEST_CODE_SHOW_CHAPTER);
        }
    };

    /**
     * Opens ShowChapterInfoActivity on its chapter view and marks the launch as a pop-up, so save
     * and load are skipped around it.
     */
    private final OnClickListener mFlipEffectOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(FBReader.this, ShowChapterInfoActivity.class);
            intent.putExtra("ORI", getResources().getConfiguration().orientation);
            intent.putExtra(ShowChapterInfoActivity.SHOW_WHAT, ShowChapterInfoActivity.SHOW_CHAPTER);
            startActivityForResult(intent, REQUEST_CODE_SHOW_CHAPTER);
            mIsPopWindow = true;
        }
    };

    /**
     * Each time change reported by mCalculagraph queues a repaint of the page widget.
     */
    private final TimeChangeListener mTimeChangedListener = new TimeChangeListener() {

        @Override
        public void onTimeChange(long millis) {
            mContentFrame.postInvalidate();
        }
    };

    /**
     * This button opens the more menu rather than changing orientation itself.
     */
    private final OnClickListener mRotateScreenOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            showMoreMenu();
        }
    };
}
