/*
 * Stand-in for the Flurry analytics agent (the old session API the app calls). It keeps the
 * session and the events it is given and writes them to the log; it sends nothing anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private static int sSessions;
	private static boolean sLogEvents;
	private static String sUserId;
	private static String sVersionName;
	private static final List<String> sEvents = new ArrayList<String>();

	private FlurryAgent() {
	}

	/**
	 * The apiKey is ignored; the real agent reports the session to Flurry under it.
	 */
	public static synchronized void onStartSession(Context context, String apiKey) {
		sSessions++;
		Log.i(TAG, "session started by " + context.getClass().getSimpleName() + " for user " + sUserId + ", version " + sVersionName);
	}

	public static synchronized void onEndSession(Context context) {
		if (sSessions > 0) {
			sSessions--;
		}
		Log.i(TAG, "session ended by " + context.getClass().getSimpleName());
	}

	public static synchronized void onEvent(String eventId) {
		onEvent(eventId, null);
	}

	public static synchronized void onEvent(String eventId, Map<String, String> parameters) {
		String event = parameters == null ? eventId : eventId + " " + parameters;
		sEvents.add(event);
		if (sLogEvents) {
			Log.i(TAG, "event " + event + (sSessions > 0 ? "" : " (no session)"));
		}
	}

	public static synchronized void setUserId(String userId) {
		sUserId = userId;
	}

	public static synchronized void setVersionName(String versionName) {
		sVersionName = versionName;
	}

	/**
	 * Empty, like the next two; the real agent would capture crashes, report location or log.
	 */
	public static void setCaptureUncaughtExceptions(boolean capture) {
	}

	public static void setReportLocation(boolean report) {
	}

	public static void setLogEnabled(boolean enabled) {
	}

	public static synchronized void setLogEvents(boolean logEvents) {
		sLogEvents = logEvents;
	}

}
