/*
 * TimerTask that polls for the ad policy on the view's config timer and turns it into the view's
 * ad state. Each tick reads the stored policy through ConfigHelper and parses it into an AdSpec,
 * choosing the placement or the default spec. The first tick that yields a spec cancels the
 * polling. If the spec is enabled, the task sets test mode, posts the main config to the handler,
 * creates the AdDisplayTask, builds the AdSense spec and starts the swap timers. A tick that finds
 * no policy or cannot parse one changes nothing, and the next tick 1500 ms later tries again.
 */
package com.talrarel.ads.view;

import android.os.Message;

import com.talrarel.ads.AdSpec;
import com.talrarel.ads.entity.BetaAdPolicyItem;
import com.talrarel.ads.entity.MainConfigSpec;
import com.talrarel.ads.util.ConfigHelper;
import com.talrarel.ads.util.LogHelper;
import com.talrarel.ads.util.StringUtil;

import java.util.TimerTask;

final class ConfigFetchTask extends TimerTask {

    ConfigFetchTask(AdsView adsView) {
        this.adsView = adsView;
    }

    private AdsView adsView;

    @Override
    public final void run() {
        LogHelper.i("AdsView", "Get Ad Policy");
        // A null policy leaves everything as is, and the next timer tick retries.
        BetaAdPolicyItem adPolicy = ConfigHelper.getConfigInfo(adsView.context);
        if (adPolicy != null) {
            MainConfigSpec mainConfig = ConfigHelper.getMainConfigSpec();
            String alphaCfg = adPolicy.mSpecialPolicy;
            String mainCfg = adPolicy.mDefaultPolicy;

            // Use the placement's spec when a placement is set, else the default one.
            if (mainCfg != null) {
                // Parse failures are swallowed, leaving adSpec as it was. When it is still null,
                // polling continues.
                try {
                    if (adsView.adPlacement != null) {
                        adsView.adSpec = AdSpec.getSpecAdSpec(mainCfg, alphaCfg,
                                adsView.adPlacement);

                    } else
                        adsView.adSpec = AdSpec.getAdSpec(mainCfg, alphaCfg);

                } catch (Exception ex) {
                }
            }

            // Polling stops as soon as any spec exists, even a disabled one. A disabled spec then
            // shows nothing until the view is attached again and polling restarts.
            if (adsView.adSpec != null) {
                if (adsView.configTimer != null) {
                    adsView.configTimer.cancel();
                    adsView.configTimer = null;
                }

                if (adsView.adSpec.isEnable()) {
                    AdsView.testMode = ConfigHelper.isTestMode(adsView.context);

                    // The message carries the main config over to the handler's thread. This task
                    // runs on the timer thread.
                    Message message = new Message();
                    message.obj = mainConfig;
                    message.what = AdsHandler.MESSAGE_RECEIVED_MAIN_CONFIG;
                    adsView.handler.sendMessage(message);

                    // Created before scheduleTimers, because the runner built there takes whatever
                    // adSenseTask holds at that moment.
                    adsView.adSenseTask = new AdDisplayTask(adsView);

                    // Only execute the following segments when Ads is on.

                    // Initialize Adsense
                    if (!StringUtil.isNullOrEmpty(adsView.adSpec.getAdSenseClientId())
                            && !StringUtil.isNullOrEmpty(adsView.adSpec.getAdSenseCompanyName())
                            && !StringUtil.isNullOrEmpty(adsView.adSpec.getAdSenseAppName())
                            && !StringUtil.isNullOrEmpty(adsView.adSpec.getAdSenseChannelId())) {
                        try {
                            if (!StringUtil.isNullOrEmpty(null)
                                    && adsView.adSpec.isGetAdsenseByContents()) {
                                adsView.adSenseSpec = new ExtendedAdSenseSpec(adsView.adSpec
                                        .getAdSenseClientId()).setContents(null)
                                        .setCompanyName(adsView.adSpec.getAdSenseCompanyName())
                                        .setAppName(adsView.adSpec.getAdSenseAppName()).setChannel(
                                                adsView.adSpec.getAdSenseChannelId());
                            } else {
                                // The spec is built from the client id and then chained with
                                // company, app name and channel. All four were checked as
                                // non-empty above.
                                adsView.adSenseSpec = new ExtendedAdSenseSpec(adsView.adSpec
                                        .getAdSenseClientId()).setCompanyName(
                                        adsView.adSpec.getAdSenseCompanyName()).setAppName(
                                        adsView.adSpec.getAdSenseAppName()).setChannel(
                                        adsView.adSpec.getAdSenseChannelId());
                            }
                            // In test mode, test ads are requested from the start, and
                            // displayAdSense sets the flag again on every show.
                            if (AdsView.isInTestMode()) {
                                adsView.adSenseSpec.setAdTestEnabled(true);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Runs even when the AdSense ids are missing. The swaps then reach
                    // AdDisplayTask, which skips while adSenseSpec is null.
                    adsView.scheduleTimers(true);
                }
            }
        }
    }
}
