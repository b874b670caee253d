/*
 * Decrypts the ad policies kept in the library's preferences. getConfigInfo reads the main and
 * alpha strings and decrypts each with its own stored key and this device's id. It also parses the
 * main policy into a MainConfigSpec kept in a static field, so getMainConfigSpec returns null
 * until getConfigInfo has succeeded once.
 */
package com.talrarel.ads.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrarel.ads.AlpDeviceContext;
import com.talrarel.ads.AlpSecurityUtil;
import com.talrarel.ads.PreferencesHelper;
import com.talrarel.ads.entity.BetaAdPolicyItem;
import com.talrarel.ads.entity.MainConfigSpec;

/** Reads the configuration that AdService stored. */
public final class ConfigHelper {
    /**
     * Shared by all callers. It is replaced only when both decrypting and parsing the main policy
     * succeed, so a failed read keeps the previous spec.
     */
    private static MainConfigSpec mainConfigSpec;

    /** The stored policies, decrypted for this device, or null while none is stored. */
    public static BetaAdPolicyItem getConfigInfo(Context context) {
        SharedPreferences prefs = PreferencesHelper.getPreferences(context);
        String mainConfig = prefs.getString("main_config", null);
        if (mainConfig == null) {
            return null;
        }
        String deviceId = new AlpDeviceContext(context).getDeviceId();
        BetaAdPolicyItem item = new BetaAdPolicyItem();
        try {
            item.mDefaultPolicy = AlpSecurityUtil.decrypt(mainConfig, prefs.getLong("key", 0), deviceId);
            mainConfigSpec = new MainConfigSpec().parseMainConfig(item.mDefaultPolicy);
        } catch (Exception e) {
            LogHelper.e("ConfigHelper", "main config: " + e);
            return null;
        }
        // A failed alpha policy is only logged, and the item still returns with its main policy.
        String alphaConfig = prefs.getString("alpha_config", null);
        if (alphaConfig != null) {
            try {
                item.mSpecialPolicy = AlpSecurityUtil.decrypt(alphaConfig, prefs.getLong("alpha_key", 0), deviceId);
            } catch (Exception e) {
                LogHelper.e("ConfigHelper", "alpha config: " + e);
            }
        }
        return item;
    }

    /** The main configuration last read by getConfigInfo. */
    public static MainConfigSpec getMainConfigSpec() {
        return mainConfigSpec;
    }

    public static boolean isTestMode(Context context) {
        return PreferencesHelper.getPreferences(context).getBoolean("isTestMode", false);
    }
}
