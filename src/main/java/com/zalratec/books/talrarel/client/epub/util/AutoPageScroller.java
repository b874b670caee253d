/*
 * Calls a listener repeatedly on a background java.util.Timer thread until stopped. start() and
 * stop() share one lock, and start() cancels any running timer and schedules on a new one, so only
 * one schedule runs at a time.
 */
package com.zalratec.books.talrarel.client.epub.util;

import java.util.Timer;
import java.util.TimerTask;

public class AutoPageScroller {

	private Timer mTimer;
	private AutoScrollListener mAutoScrollListener;
	private boolean mIsAutoScrollOn = false;
	private final Object lock  = new Object(); 

	public AutoPageScroller(String timerName) {
		mTimer = new Timer(timerName);
	}

	public AutoPageScroller() {
		this("AutoPageTimer");
	}

	public boolean isAutoScrollOn() {
			return mIsAutoScrollOn;
	}

	public void setAutoScrollListener(AutoScrollListener listener) {
		mAutoScrollListener = listener;
	}

	public void start(long period) {
		synchronized (lock) {
			if (mTimer != null) {
				mTimer.cancel();
			}
			mTimer = new Timer();
			TimerTask timerTask = new TimerTask() {
	
				@Override
				public void run() {
					if (mAutoScrollListener != null) {
						mAutoScrollListener.onNextPageScroll();
					}
				}
	
			};
	
			// A zero delay makes the first page turn happen at once. The period is in milliseconds
			// and must be positive, because Timer.schedule rejects a zero or negative period.
			mTimer.schedule(timerTask, 0, period);
			mIsAutoScrollOn = true;
		}
	}

	public void stop() {
		synchronized (lock) {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer.purge();
			}
			mTimer = null;
			mIsAutoScrollOn = false;
		}
	}

	public interface AutoScrollListener {
		void onNextPageScroll();
	}

}
