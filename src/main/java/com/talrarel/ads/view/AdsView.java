/*
 * Frame layout that shows AdSense ads on a timed schedule. On attach, a timer runs ConfigFetchTask
 * every 1500 ms until an ad spec is loaded. That task fills adSpec, adSenseSpec and adSenseTask,
 * stops the polling, and calls scheduleTimers(true). scheduleTimers wraps adSenseTask in a runner
 * and starts a swap timer whose SwapAdTask calls showAd. showAd runs the runner's next task on the
 * UI thread, which ends in displayAdSense. On detach, both timers are cancelled. The
 * package-private fields are shared state, read and written by these tasks from timer threads.
 */
package com.talrarel.ads.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.AdSenseSpec;
import com.google.ads.AdViewListener;
import com.google.ads.GoogleAdView;
import com.talrarel.ads.AdSpec;
import com.talrarel.ads.util.LogHelper;
import com.talrarel.ads.util.RandomizedRunner;
import com.talrarel.ads.util.StringUtil;
import com.talrarel.ads.util.ToggleRunner;

import java.util.Timer;

public class AdsView extends FrameLayout implements AdViewListener {
    /**
     * Static, so it is shared by every AdsView. ConfigFetchTask sets it from ConfigHelper once the
     * ads are enabled.
     */
    static boolean testMode = false;
    /**
     * Stays null until ConfigFetchTask finds all four AdSense ids. AdDisplayTask and refresh do
     * nothing while it is null.
     */
    AdSenseSpec adSenseSpec;
    AdSpec adSpec;

    /**
     * Must be set before scheduleTimers(true), because the runner captures this reference when it
     * is built.
     */
    Runnable adSenseTask;
    /**
     * Read from the layout attribute adId or from setAdplacement. When non-null, it makes
     * ConfigFetchTask load the placement-specific spec.
     */
    String adPlacement;
    /**
     * Non-null only while the config is being polled. ConfigFetchTask cancels it and nulls it from
     * the timer thread once a spec arrives.
     */
    Timer configTimer = null;
    Context context;
    GoogleAdView googleAdView;
    private Thread requestThread;
    private RandomizedRunner runner;
    private Timer swapTimer;
    private String webEquivalentUrl;

    public static boolean isInTestMode() {
        return testMode;
    }

    public AdsView(Context context) {
        // The shorter constructors pass the theme through as defStyle.
        this(context, null, android.R.style.Theme_Black);
    }

    public AdsView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.style.Theme_Black);
    }

    public AdsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        if (attrs != null) {
            // The namespace is built from the app's package name, so adId is read from the app's
            // own attribute namespace. It stays null when the attribute is absent.
            adPlacement = attrs.getAttributeValue("http://schemas.android.com/apk/res/"
                    + context.getPackageName(), "adId");
            
        }
    }

    /**
     * Created during construction, so it is bound to the looper of the thread that builds the
     * view. Messages posted from timer threads therefore run there.
     */
    Handler handler = new AdsHandler(this);


    final void hideAdView() {
        if (googleAdView != null) {
            googleAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Synchronized on the view, because it is called from the config timer thread and from
     * onDetachedFromWindow. With start true and swapInterval > 0, it builds a ToggleRunner or
     * RandomizedRunner over one rate and the one adSenseTask, set to run on the UI thread. It then
     * schedules SwapAdTask with no delay, every swapInterval ms. For example, an interval of 30000
     * shows an ad at once and then every 30 s. With start false or an interval of 0, an existing
     * swap timer is cancelled. Nothing happens while adSpec is null.
     */
    final void scheduleTimers(boolean start) {
        synchronized (AdsView.this) {
            if (adSpec != null) {
                int swapInterval = adSpec.getSwapInterval();
                if (start && swapInterval > 0) {
                    int[] rates = { adSpec.getAdSenseRate() };
                    LogHelper.i("AdsView", "scheduleTimers adSenceRate" + adSpec.getAdSenseRate());
                    LogHelper.i("AdsView", "scheduleTimers defaultAd" + adSpec.getDefaultAdRate());
                    Runnable[] run = { adSenseTask };
                    if(adSpec.isToggle()){  
                    	runner = new ToggleRunner(rates, run);
					}else{
						runner = new RandomizedRunner(rates, run);
					}
                    runner.setView(this);
                    runner.setRunOnUIThread(true);

                    if (swapTimer != null) {
                        swapTimer.cancel();
                        swapTimer.purge();
                    }

                    if (swapTimer == null) {
                        swapTimer = new Timer();
                        swapTimer.schedule(new SwapAdTask(this), 0, adSpec.getSwapInterval());
                    }
                } else if ((!start || swapInterval == 0) && swapTimer != null) {
                    swapTimer.cancel();
                    swapTimer = null;
                }
            }
        }
    }

    /**
     * Copies the ad settings from adSpec onto adSenseSpec and shows the ads. The colors and the
     * alternate color/URL are set only when non-empty, so an empty value keeps whatever the spec
     * already held. It must run on the UI thread and needs googleAdView to exist, which
     * AdDisplayTask ensures before calling.
     */
    final void displayAdSense() {
        try {
            LogHelper.d("AdsView", "Displaying AdSence Ads.");

            adSenseSpec.setAdTestEnabled(testMode);
            adSenseSpec.setAdType(adSpec.getAdSenseAdType());
            if (!StringUtil.isNullOrEmpty(adSpec.getAdSenseColorBackground())) {
                adSenseSpec.setColorBackground(adSpec.getAdSenseColorBackground());
            }
            if (!StringUtil.isNullOrEmpty(adSpec.getAdSenseColorBorder())) {
                adSenseSpec.setColorBorder(adSpec.getAdSenseColorBorder());
            }
            if (!StringUtil.isNullOrEmpty(adSpec.getAdSenseColorLink())) {
                adSenseSpec.setColorLink(adSpec.getAdSenseColorLink());
            }
            if (!StringUtil.isNullOrEmpty(adSpec.getAdSenseColorText())) {
                adSenseSpec.setColorText(adSpec.getAdSenseColorText());
            }
            if (!StringUtil.isNullOrEmpty(adSpec.getAdSenseColorUrl())) {
                adSenseSpec.setColorUrl(adSpec.getAdSenseColorUrl());
            }
            if (!StringUtil.isNullOrEmpty(adSpec.getAdSenseAlternateColor())) {
                adSenseSpec.setAlternateColor(adSpec.getAdSenseAlternateColor());
            }
            if (!StringUtil.isNullOrEmpty(adSpec.getAdSenseAlternateAdUrl())) {
                adSenseSpec.setAlternateAdUrl(adSpec.getAdSenseAlternateAdUrl());
            }

            adSenseSpec.setAdFormat(adSpec.getAdsenseAdFormat());
            // Target ads by the web equivalent URL, or else by keywords
            if (!StringUtil.isNullOrEmpty(webEquivalentUrl)&&!adSpec.isGetAdsenseByKeyword()) {
            	LogHelper.i("AdsView", "Get Adsesnese By mWebEquivalentUrl");
            	adSenseSpec.setWebEquivalentUrl(webEquivalentUrl);
			}else {
				LogHelper.i("AdsView", "Get Adsesnese By keywords");
				adSenseSpec.setKeywords(adSpec.getAdSenseKeyword());
			}
            LogHelper.i("AdsView", "mAdSpec.getAdSenseColorBackground()"+adSpec.getAdSenseColorBackground());
            LogHelper.i("AdsView", "mAdSpec.getAdSenseColorBorder()"+adSpec.getAdSenseColorBorder());
            LogHelper.i("AdsView", "mAdSpec.getAdSenseColorLink()"+adSpec.getAdSenseColorLink());
            if(adSpec.getAdSenseColorText()==null){
            	LogHelper.i("AdsView", "mAdSpec.getAdSenseColorText()"+adSpec.getAdSenseColorText());
            }
            if(!StringUtil.isNullOrEmpty(adSpec.getAdSenseColorUrl())){
            	LogHelper.i("AdsView", "mAdSpec.getAdSenseColorUrl()"+adSpec.getAdSenseColorUrl());
            }
            LogHelper.i("AdsView", "mAdSpec.getAdSenseAlternateColor()"+adSpec.getAdSenseAlternateColor());
            LogHelper.i("AdsView", "mAdSpec.getAdSenseAlternateAdUrl()"+adSpec.getAdSenseAlternateAdUrl());
			
            // hideAdView followed by VISIBLE guarantees the view is shown before new ads load into
            // it.
            hideAdView();
            googleAdView.setVisibility(View.VISIBLE);
            googleAdView.showAds(adSenseSpec);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The null check keeps a second polling timer from starting if the view is reattached
        // while the first still polls.
        if (configTimer == null) {
            configTimer = new Timer();
            configTimer.schedule(new ConfigFetchTask(this), 0, 1500);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stop asking for the configuration; attaching again asks anew
        Timer timer = configTimer;
        configTimer = null;
        if (timer != null) {
            timer.cancel();
        }

        // Cancel ad swapping timer
        scheduleTimers(false);
    }

    @Override
    protected void onFinishInflate() {
        LogHelper.i("AdsView", "onFinishInflate start..");
        super.onFinishInflate();

        this.getChildCount();
    }

    @Override
    public void onFinishFetchAd() {
    }

    @Override
    public void onClickAd() {
    }

    @Override
    public void onAdFetchFailure() {
    }

    @Override
    public void onStartFetchAd() {
    }

    /**
     * Redisplays at once with the current specs, bypassing the runner and the swap schedule. It
     * does nothing until an AdSense spec exists.
     */
    public void refresh() {
        if (adSenseSpec != null) {
            try {
                displayAdSense();
            } catch (Exception ex) {
                // ignore
            }
        }
    }

    public synchronized void requestAdParameters() {
        requestThread = new Thread((Runnable) null);
        requestThread.start();
    }

    public void setAdplacement(String placement) {
        this.adPlacement = placement;
    }

    /**
     * Not applied immediately; the stored URL is read on the next displayAdSense.
     */
    public void setWebEquivalentUrl(String url){
    	webEquivalentUrl=url;
    }
    /** Called when it is necessary for the ads view to display an ad. */
    public void showAd() {
        // Called from the swap timer thread. The runner is null until scheduleTimers(true) has
        // run, and in that case only a warning is logged.
        LogHelper.d("AdsView", "Swaping ads.");
        if (runner != null)
            runner.runNextTask();
        else
            Log.w("AdsView", "Runner unavailabe...");
    }
}
