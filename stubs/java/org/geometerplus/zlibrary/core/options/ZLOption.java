/*
 * Stand-in for the reader engine's options: each option is one value kept in the app's
 * SharedPreferences, the group naming the file and the name the key.
 */
package org.geometerplus.zlibrary.core.options;

import android.content.Context;
import android.content.SharedPreferences;

import org.geometerplus.zlibrary.ui.android.library.ZLAndroidApplication;

public abstract class ZLOption {
	protected final String myGroup;
	protected final String myName;

	protected ZLOption(String group, String name) {
		myGroup = group;
		myName = name;
	}

	protected SharedPreferences preferences() {
		// Options live in SharedPreferences here; FBReader keeps them in its own config store.
		return ZLAndroidApplication.Instance().getSharedPreferences(myGroup, Context.MODE_PRIVATE);
	}
}
