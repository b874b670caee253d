/*
 * Stand-in for the old AdSense for mobile SDK's AdSense request: it keeps the values the app sets
 * and hands them out as the request's parameters. Only what the app calls; it requests nothing.
 */
package com.google.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdSenseSpec implements AdSpec {
    public enum AdType { TEXT, IMAGE, TEXT_IMAGE }

    public enum AdFormat { FORMAT_320x50 }

    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public AdSenseSpec(String clientId) {
        set("client", clientId);
    }

    private AdSenseSpec set(String name, Object value) {
        if (value == null) {
            values.remove(name);
        } else {
            values.put(name, value.toString());
        }
        return this;
    }

    public AdSenseSpec setCompanyName(String name) { return set("company", name); }
    public AdSenseSpec setAppName(String name) { return set("app", name); }
    public AdSenseSpec setChannel(String channel) { return set("channel", channel); }
    public AdSenseSpec setKeywords(String keywords) { return set("kw", keywords); }
    public AdSenseSpec setWebEquivalentUrl(String url) { return set("url", url); }
    public AdSenseSpec setColorBackground(String color) { return set("color_bg", color); }
    public AdSenseSpec setColorBorder(String color) { return set("color_border", color); }
    public AdSenseSpec setColorLink(String color) { return set("color_link", color); }
    public AdSenseSpec setColorText(String color) { return set("color_text", color); }
    public AdSenseSpec setColorUrl(String color) { return set("color_url", color); }
    public AdSenseSpec setAlternateColor(String color) { return set("alternate_color", color); }
    public AdSenseSpec setAlternateAdUrl(String url) { return set("alternate_ad_url", url); }
    public AdSenseSpec setAdTestEnabled(boolean on) { return set("adtest", on ? "on" : null); }
    public AdSenseSpec setAdType(AdType type) { return set("ad_type", type); }
    public AdSenseSpec setAdFormat(AdFormat format) { return set("format", format); }

    @Override
    public List<AdSpec.Parameter> generateParameters(Context context) {
        List<AdSpec.Parameter> parameters = new ArrayList<AdSpec.Parameter>();
        for (Map.Entry<String, String> value : values.entrySet()) {
            parameters.add(new AdSpec.Parameter(value.getKey(), value.getValue()));
        }
        return parameters;
    }
}
