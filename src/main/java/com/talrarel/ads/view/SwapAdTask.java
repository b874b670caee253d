/*
 * TimerTask that scheduleTimers runs at the swap interval. Each tick asks the view to show its
 * next ad.
 */
package com.talrarel.ads.view;

import java.util.TimerTask;

final class SwapAdTask extends TimerTask {
    private AdsView adsView;

    SwapAdTask(AdsView adsView) {
        this.adsView = adsView;
    }

    @Override
    public final void run() {
        adsView.showAd();
    }
}
