/*
 * Reports wall-clock millis to a listener once when started, then once a minute on a background
 * timer whose ticks fall on whole minutes. stop() cancels and drops the timer, and a later start()
 * makes a new one because a cancelled Timer cannot be scheduled again.
 */
package com.zalratec.books.talrarel.client.epub.util;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class Calculagraph {
	private static final int SCHEDULE_TIME_INTERVAL = 60*1000;

	private final Object lock = new Object();

	private Timer mTimer;
	private TimeChangeListener mTimeChangeListener;

	public interface TimeChangeListener {
		void onTimeChange(long millis);
	}

	public Calculagraph(String timerName) {
		mTimer = new Timer(timerName);
	}

	public Calculagraph() {
		this("CalculagraphTimer");
	}

	public void setTimeChangeListener(TimeChangeListener listener) {
		mTimeChangeListener = listener;
	}
	
	public void start() {
		synchronized (lock) {

			Date currentDate = new Date();
			if (mTimeChangeListener != null) {
				mTimeChangeListener.onTimeChange(currentDate.getTime());
			}

			if (mTimer == null)
				mTimer = new Timer();

			TimerTask timerTask = new TimerTask() {

				@Override
				public void run() {
					if (mTimeChangeListener != null) {
						mTimeChangeListener.onTimeChange((new Date()).getTime());
					}
				}

			};
			
			// First tick is aligned to the start of the next minute
			int seconds = currentDate.getSeconds();
			int minutes = currentDate.getMinutes();
			// Example: started at 10:41:27, the date becomes 10:42:00, so ticks fire at 10:42,
			// 10:43 and onward. Started at 10:41:00 the date is already past, so the first tick
			// fires immediately. setMinutes rolls minute 60 into the next hour.
			if (seconds != 0) {
				currentDate.setMinutes(minutes + 1);
				currentDate.setSeconds(0);
			}					
			mTimer.schedule(timerTask,	currentDate, SCHEDULE_TIME_INTERVAL);

		}
	}

	public void stop() {
		synchronized (lock) {

			if (mTimer != null) {
				mTimer.cancel();
				mTimer.purge();
				mTimer = null;
			}
		}
	}

}
