/*
 * Opens app-private preferences in one of two ways: the package's default file, or a named file in
 * MODE_PRIVATE. Within a process, the same file always yields the same SharedPreferences object.
 */
package com.talrarel.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The preferences where the ad library keeps its configuration. */
public final class PreferencesHelper {
    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
