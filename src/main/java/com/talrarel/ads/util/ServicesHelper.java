/*
 * Gives callers one place to start AdService with their context.
 */
package com.talrarel.ads.util;

import android.content.Context;

import com.talrarel.ads.view.AdService;

/** Starts the ad library's background services. */
public final class ServicesHelper {
    public static void start(Context context) {
        AdService.startService(context);
    }
}
