/*
 * Handler that receives messages for an AdsView on the thread whose looper it was created with.
 * Codes 2 and 3 hide the GoogleAdView, and code 3 then makes it visible again. ConfigFetchTask
 * sends MESSAGE_RECEIVED_MAIN_CONFIG from its timer thread, and code 10 takes a package name
 * string.
 */
package com.talrarel.ads.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class AdsHandler extends Handler {
    private AdsView adsView;

    AdsHandler(AdsView adsView) {
        this.adsView = adsView;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                adsView.hideAdView();
                break;
            case 3:
                adsView.hideAdView();

                if (adsView.googleAdView != null) {
                    // Hiding first and then setting VISIBLE leaves the ad view shown, whatever its
                    // earlier state.
                    adsView.googleAdView.setVisibility(View.VISIBLE);
                }
                break;
            case MESSAGE_RECEIVED_MAIN_CONFIG:
                if (msg.obj != null) {
                }
                break;
            case 10:
                // msg.obj must be a String. Any other type throws ClassCastException here, before
                // the try block.
                String packageName = (String) msg.obj;
                if (adsView.context != null) {
                    try {
                        adsView.context.getPackageManager().getPackageInfo(packageName, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }

        super.handleMessage(msg);
    }

    /**
     * Sent by ConfigFetchTask with the MainConfigSpec as msg.obj.
     */
    public static final int MESSAGE_RECEIVED_MAIN_CONFIG = 8;
};
