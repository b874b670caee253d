/*
 * Runnable that the ad runner runs as its only task. When an AdSense spec exists, it shows AdSense
 * ads in the view, creating the GoogleAdView child the first time.
 */
package com.talrarel.ads.view;

import com.google.ads.GoogleAdView;

final class AdDisplayTask implements Runnable {
    private AdsView adsView;

    AdDisplayTask(AdsView adsView) {
        this.adsView = adsView;
    }

    @Override
    public final void run() {
        if (adsView.adSenseSpec != null) {
            // The GoogleAdView is created and added as a child only on the first run, then reused
            // by every later swap.
            if (adsView.googleAdView == null) {

                adsView.googleAdView = new GoogleAdView(adsView.context);
                adsView.addView(adsView.googleAdView);
            }
            adsView.displayAdSense();
        }
    }
}
