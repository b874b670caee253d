/*
 * Stand-in for the reader engine's Android application: the app's Application class extends it,
 * and it keeps the window options the reader asks for.
 */
package org.geometerplus.zlibrary.ui.android.library;

import android.app.Application;

import org.geometerplus.zlibrary.core.options.ZLBooleanOption;

public class ZLAndroidApplication extends Application {
	private static ZLAndroidApplication ourApplication;

	public static ZLAndroidApplication Instance() {
		return ourApplication;
	}

	public final ZLBooleanOption ShowStatusBarOption = new ZLBooleanOption("Reader", "ShowStatusBar", false);
	public final ZLBooleanOption DontTurnScreenOffOption = new ZLBooleanOption("Reader", "DontTurnScreenOff", true);

	public ZLAndroidApplication() {
		ourApplication = this;
	}
}
