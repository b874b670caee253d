/*
 * Checks the crash path: creating a screen installs a default uncaught-exception handler, which
 * starts BugReportActivity with the stack trace as an extra, and that screen's confirm button
 * sends the trace out through ACTION_SEND. The process-wide default handler is saved first and
 * restored in the finally block, so later tests keep the handler they had.
 */
package com.zalratec.books.talrarel.client.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zalratec.books.talrarel.client.ui.ActivityAbout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UncaughtExceptionHandlerTest {

	@Test
	public void aCrashOpensTheBugReportWithTheStackTrace() {
		Application app = RuntimeEnvironment.getApplication();
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		try {
			// a screen joins the handler as it is created
			Robolectric.buildActivity(ActivityAbout.class).setup();
			// The handler is called directly rather than a real exception being thrown, so the
			// test thread keeps running.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("shelf broke"));

			Intent report = shadowOf(app).getNextStartedActivity();
			assertEquals(BugReportActivity.class.getName(), report.getComponent().getClassName());
			String trace = report.getStringExtra(BugReportActivity.STACKTRACE);
			// The trace begins with the exception's own string, type and message.
			assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: shelf broke"));
			// The test method appears in the trace as the frame where the exception was made.
			assertTrue(trace.contains("aCrashOpensTheBugReportWithTheStackTrace"));

			// the report screen mails the trace
			BugReportActivity screen = Robolectric.buildActivity(BugReportActivity.class, report).setup().get();
			screen.findViewById(com.zalratec.books.talrarel.ui.R.id.btn_confirm).performClick();
			Intent mail = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			// The mail's body carries the crash message.
			assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("shelf broke"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}
