/*
 * Turns an uncaught exception into a stack trace string and starts the bug report screen with it.
 * It then kills its own process without passing the exception on.
 */
package com.zalratec.books.talrarel.client.epub;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Installed by every screen: a crash opens BugReportActivity with the stack trace, so the user
 * can mail it, and the crashed process ends.
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Context mContext;

	public UncaughtExceptionHandler(Context context) {
		// The application context keeps the handler from holding a screen, and it can still start
		// activities because NEW_TASK is added.
		mContext = context.getApplicationContext();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		Intent intent = new Intent(mContext, BugReportActivity.class);
		intent.putExtra(BugReportActivity.STACKTRACE, trace.toString());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		Process.killProcess(Process.myPid());
	}
}
