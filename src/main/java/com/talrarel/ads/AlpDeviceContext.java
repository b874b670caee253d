/*
 * Takes the device id from SecurityUtil once, at construction, and hands out that same string
 * afterwards for the request parameters.
 */
package com.talrarel.ads;

import android.content.Context;

import com.zalratec.books.talrarel.Utilities.SecurityUtil.SecurityUtil;

/** The device asking for ads. */
public class AlpDeviceContext {
    private final String deviceId;

    public AlpDeviceContext(Context context) {
        deviceId = SecurityUtil.getSystemDeviceID(context);
    }

    public String getDeviceId() {
        return deviceId;
    }
}
