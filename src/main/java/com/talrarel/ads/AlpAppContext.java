/*
 * Reads the package name and version name once, at construction; AlpAdRequestParams reads the
 * package-private fields.
 */
package com.talrarel.ads;

import android.content.Context;

/** The app asking for ads: its package and version. */
public class AlpAppContext {
    final String packageName;
    String versionName;

    public AlpAppContext(Context context) {
        packageName = context.getPackageName();
        try {
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            versionName = "";
        }
    }
}
