/*
 * Stand-in for the old AdSense for mobile SDK's ad view callbacks. Only what the app calls.
 */
package com.google.ads;

public interface AdViewListener {
    void onStartFetchAd();

    void onFinishFetchAd();

    void onClickAd();

    void onAdFetchFailure();
}
