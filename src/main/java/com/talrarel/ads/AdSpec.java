/*
 * Builds one flat JSON object per placement and answers typed questions about it. getSpecAdSpec
 * picks a policy text, parses it, takes its "ad" object and copies the placement's fields over it;
 * getAdSpec does the same with no placement. The getters then each read a single key.
 */
package com.talrarel.ads;

import com.google.ads.AdSenseSpec;
import com.talrarel.ads.util.StringUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad policy of one placement, read from a policy (the decrypted main configuration):
 * its "ad" object, with the fields of "placements".{placement} over it. A special policy,
 * when there is one, stands in for the default one.
 */
public class AdSpec {
    private final JSONObject spec;

    private AdSpec(JSONObject spec) {
        this.spec = spec;
    }

    /**
     * Throws JSONException when the chosen text is not a JSON object or has no "ad" object. A
     * missing "placements" object or placement entry leaves "ad" as it is.
     */
    public static AdSpec getSpecAdSpec(String defaultPolicy, String specialPolicy, String placement)
            throws JSONException {
        JSONObject policy = new JSONObject(StringUtil.isNullOrEmpty(specialPolicy) ? defaultPolicy : specialPolicy);
        JSONObject spec = policy.getJSONObject("ad");
        JSONObject placements = policy.optJSONObject("placements");
        JSONObject own = placements == null || placement == null ? null : placements.optJSONObject(placement);
        if (own != null) {
            // Placement fields replace same-named ones: ad {"enable":true,"swapInterval":30} with
            // placements.banner {"swapInterval":60} gives the banner enable true and swapInterval
            // 60.
            for (Iterator<String> names = own.keys(); names.hasNext();) {
                String name = names.next();
                // The object changed here was parsed in this call, so the policy strings passed in
                // are untouched.
                spec.put(name, own.get(name));
            }
        }
        return new AdSpec(spec);
    }

    public static AdSpec getAdSpec(String defaultPolicy, String specialPolicy) throws JSONException {
        return getSpecAdSpec(defaultPolicy, specialPolicy, null);
    }

    private String text(String name) {
        // The null fallback lets the string getters tell an absent key apart from a present one.
        return spec.optString(name, null);
    }

    /**
     * A missing key reads as false here and as 0 in the int getters below.
     */
    public boolean isEnable() { return spec.optBoolean("enable"); }
    public boolean isToggle() { return spec.optBoolean("toggle"); }
    /** Milliseconds between two ads; 0 shows no ads. */
    public int getSwapInterval() { return spec.optInt("swapInterval"); }
    public int getAdSenseRate() { return spec.optInt("adSenseRate"); }
    public int getDefaultAdRate() { return spec.optInt("defaultAdRate"); }
    public String getAdSenseClientId() { return text("adSenseClientId"); }
    public String getAdSenseCompanyName() { return text("adSenseCompanyName"); }
    public String getAdSenseAppName() { return text("adSenseAppName"); }
    public String getAdSenseChannelId() { return text("adSenseChannelId"); }
    public String getAdSenseKeyword() { return text("adSenseKeyword"); }
    public boolean isGetAdsenseByKeyword() { return spec.optBoolean("getAdsenseByKeyword"); }
    public boolean isGetAdsenseByContents() { return spec.optBoolean("getAdsenseByContents"); }
    public String getAdSenseColorBackground() { return text("adSenseColorBackground"); }
    public String getAdSenseColorBorder() { return text("adSenseColorBorder"); }
    public String getAdSenseColorLink() { return text("adSenseColorLink"); }
    public String getAdSenseColorText() { return text("adSenseColorText"); }
    public String getAdSenseColorUrl() { return text("adSenseColorUrl"); }
    public String getAdSenseAlternateColor() { return text("adSenseAlternateColor"); }
    public String getAdSenseAlternateAdUrl() { return text("adSenseAlternateAdUrl"); }

    public AdSenseSpec.AdType getAdSenseAdType() {
        String type = text("adSenseAdType");
        // valueOf needs the exact name of an AdType constant and throws IllegalArgumentException
        // for any other text.
        return type == null ? null : AdSenseSpec.AdType.valueOf(type);
    }

    public AdSenseSpec.AdFormat getAdsenseAdFormat() {
        String format = text("adSenseAdFormat");
        return format == null ? null : AdSenseSpec.AdFormat.valueOf(format);
    }
}
