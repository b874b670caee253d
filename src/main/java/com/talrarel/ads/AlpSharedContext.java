/*
 * Looks up the client GUID under "client_guid" in the default preferences at construction; when
 * none is stored, SecurityUtil.generateGUID supplies one for this instance.
 */
package com.talrarel.ads;

import android.content.Context;

import com.zalratec.books.talrarel.Utilities.SecurityUtil.SecurityUtil;

/** What the ad library keeps across requests: the install's client GUID, made on first use. */
public class AlpSharedContext {
    private final String clientGuid;

    public AlpSharedContext(Context context) {
        String guid = PreferencesHelper.getPreferences(context).getString("client_guid", null);
        clientGuid = guid != null ? guid : SecurityUtil.generateGUID();
    }

    public String getClientGuid() {
        return clientGuid;
    }
}
