/*
 * Holds the fields of one configuration. parseMainConfig fills them from JSON text and returns the
 * same instance, and getDefaultConfigSpec returns a fresh one left at Java defaults.
 */
package com.talrarel.ads.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** The ad library's main configuration, as the ad server sends it. */
public class MainConfigSpec {
    public String mDefaultAdContent;
    /** Seconds until the configuration is asked for again. */
    public long mExpired;
    public boolean mIsOpenDefaultAd;
    public boolean mIsTestMode;
    public int mPolicyId;
    public int mPolicyVersion;
    public String mDefaultAdIcon;
    public String mDefaultAdImage;

    public MainConfigSpec parseMainConfig(String json) throws JSONException {
        // Throws JSONException if json is not an object. Absent keys leave the strings null and
        // the numbers and flags at 0 and false.
        JSONObject config = new JSONObject(json);
        mDefaultAdContent = config.optString("defaultAdContent", null);
        mExpired = config.optLong("expired");
        mIsOpenDefaultAd = config.optBoolean("isOpenDefaultAd");
        mIsTestMode = config.optBoolean("isTestMode");
        mPolicyId = config.optInt("policyId");
        mPolicyVersion = config.optInt("policyVersion");
        mDefaultAdIcon = config.optString("defaultAdIcon", null);
        mDefaultAdImage = config.optString("defaultAdImage", null);
        return this;
    }

    /** The configuration that holds when none could be read: no default ad, no test mode. */
    public MainConfigSpec getDefaultConfigSpec() {
        // Every field is at its Java default: null strings, mExpired 0, and policy id and version
        // 0.
        return new MainConfigSpec();
    }
}
