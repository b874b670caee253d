/*
 * Stand-in for the old AdSense for mobile SDK's ad view. showAds() fetches nothing: it shows a
 * plain placeholder that lists the request the spec describes (client id, keywords, format, ...),
 * so a screen shows where its ad stands. Only what the app calls.
 */
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class GoogleAdView extends TextView {
    public GoogleAdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(255, 236, 160));
        setTextColor(Color.BLACK);
        setPadding(8, 8, 8, 8);
    }

    /**
     * Requests nothing and calls no AdViewListener; the real view fetches an ad over the network.
     */
    public void showAds(AdSenseSpec spec) {
        StringBuilder text = new StringBuilder("AdSense ad");
        for (AdSpec.Parameter parameter : spec.generateParameters(getContext())) {
            text.append('\n').append(parameter.getName()).append(": ").append(parameter.getValue());
        }
        setText(text);
    }
}
