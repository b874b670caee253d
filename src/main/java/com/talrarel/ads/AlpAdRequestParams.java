/*
 * Encodes the device id, client GUID, package name and version once, at construction, into a query
 * string in that fixed order.
 */
package com.talrarel.ads;

import android.net.Uri;

/** The parameters of an ad configuration request. */
public class AlpAdRequestParams {
    private final String queryString;

    public AlpAdRequestParams(AlpDeviceContext device, AlpAppContext app, AlpSharedContext shared) {
        // A builder with no scheme or path yields only the percent-encoded query, so version "1.2
        // beta" goes out as 1.2%20beta.
        queryString = new Uri.Builder()
                .appendQueryParameter("deviceId", device.getDeviceId())
                .appendQueryParameter("clientGuid", shared.getClientGuid())
                .appendQueryParameter("package", app.packageName)
                .appendQueryParameter("version", app.versionName)
                .build().getEncodedQuery();
    }

    public String getQueryString() {
        return queryString;
    }
}
