/*
 * Work that AdService runs on its daemon thread to refresh the ad configuration from the server.
 * If the stored expiry time has passed, it builds request parameters from the device, app and
 * shared contexts, encrypts them, and fetches a JSON reply. It stores the main, alpha, about and
 * full configs plus fields parsed from the decrypted main config in the default preferences. It
 * stores the update and promotion configs in their own preference files and downloads the default
 * icon and image. If the expiry has not passed, it only records the update time. Either way it
 * ends by calling stopSelf on the service.
 */
package com.talrarel.ads.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talrarel.ads.AlpAdRequestParams;
import com.talrarel.ads.AlpAppContext;
import com.talrarel.ads.AlpDeviceContext;
import com.talrarel.ads.AlpHttpClient;
import com.talrarel.ads.AlpSecurityUtil;
import com.talrarel.ads.AlpSharedContext;
import com.talrarel.ads.PreferencesHelper;
import com.talrarel.ads.entity.MainConfigSpec;
import com.talrarel.ads.util.FileHelper;
import com.talrarel.ads.util.LogHelper;
import com.talrarel.ads.util.StringUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

final class ConfigUpdateTask implements Runnable {
    private AdService service;

    ConfigUpdateTask(AdService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        LogHelper.i(service.logTag, "Update...");
        long nowTicks = System.currentTimeMillis();
        Context context = service.getBaseContext();
        SharedPreferences sharedPreferences = PreferencesHelper.getPreferences(context);
        // The default of 0 means a device with no stored expiry always fetches.
        long expiredTicks = sharedPreferences.getLong("expired", 0);
        LogHelper.i(service.logTag, "Expired:" + expiredTicks);
        LogHelper.i(service.logTag, "Now:" + nowTicks);
        // A fetch happens once the stored expiry is at or before now. For example, an expiry of
        // 1000 with now at 1500 fetches, while an expiry of 2000 skips.
        if (expiredTicks <= nowTicks) {
            try {

                AlpSharedContext sharedContext = new AlpSharedContext(context);
                AlpDeviceContext deviceContext = new AlpDeviceContext(context);
                AlpAppContext appContext = new AlpAppContext(context);
                AlpAdRequestParams params;
                String paramString;
                params = new AlpAdRequestParams(deviceContext, appContext, sharedContext);
                paramString = params.getQueryString();
                LogHelper.i(service.logTag, "Sig is:" + paramString);

                // The "Multi" argument matches the cmd=Multi command sent in the query.
                String encrypted = AlpSecurityUtil.encrypt(paramString, "Multi");
                LogHelper.i(service.logTag, encrypted);

                // The encrypted parameters are URL-encoded as UTF-8 before they go into the sig
                // query parameter.
                String url = String.format("http://dev.adnetwork.example/api/api.ashx?%s&sig=%s",
                        "cmd=Multi", URLEncoder.encode(encrypted, "UTF-8"));
                LogHelper.i(service.logTag, "Start Request....");

                AlpHttpClient client = new AlpHttpClient();
                LogHelper.i(service.logTag, url);
                // Blocking network call. It is acceptable here only because this runs on the
                // service's background thread.
                String jsonString = client.get(url).asString();
                LogHelper.i(service.logTag, "Requst end...");
                LogHelper.i(service.logTag, "Json:" + jsonString);
                // Edits to the default preferences collect in this editor and are committed once
                // near the end. An exception before that commit discards them all, while the
                // update and promotion files below commit on their own.
                SharedPreferences.Editor editor = sharedPreferences.edit();

                String mainConfig = null;
                String alpConfig = null;

                String defaultIcon = null;
                String defaultIconName = null;

                String defaultImage = null;
                String defaultImageName = null;

                String updateConfig = null;

                String promoteConfig = null;

                String aboutConfig = null;

                String fullConfig = null;

                // For an empty reply nothing is parsed, and only updated_time is committed, so the
                // expiry stays past and the next start fetches again.
                if (!TextUtils.isEmpty(jsonString)) {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // getLong throws if "key" is missing, which jumps to the outer catch and
                    // discards every pending edit.
                    long key = jsonObject.getLong("key");

                    // The isNull check turns a JSON null into a Java null rather than a string.
                    if (!jsonObject.isNull("main_config")) {
                        mainConfig = jsonObject.optString("main_config", null);
                    }

                    MainConfigSpec config = new MainConfigSpec();
                    if (mainConfig != null) {

                        try {

                            // The raw encrypted config and its key are queued before decryption,
                            // so they are still saved if decryption or parsing fails.
                            editor.putLong("key", key);

                            editor.putString("main_config", mainConfig);

                            // decrypt object.
                            String retval = AlpSecurityUtil.decrypt(mainConfig, key, deviceContext
                                    .getDeviceId());
                            config = config.parseMainConfig(retval);
                            LogHelper.i(service.logTag, retval);
                            // Store main Config

                            editor.putString("defaultAdContent",
                                    config.mDefaultAdContent);
                            // The expiry is now plus mExpired seconds. For example, 3600 gives now
                            // + 3 600 000 ms. The 1000L makes the multiply long, so large values
                            // do not overflow int.
                            editor.putLong("expired", nowTicks
                                    + config.mExpired * 1000L);
                           //确认是否显示缺省广告
                            editor.putBoolean("isShowDefaultAd",
                                    config.mIsOpenDefaultAd);
                            editor.putBoolean("isTestMode", config.mIsTestMode);
                            editor.putInt("policyId", config.mPolicyId);
                            editor.putInt("policyVersion", config.mPolicyVersion);

                            defaultIcon = config.mDefaultAdIcon;
                            if (defaultIcon != null) {
                                // The file name is the text after the last slash, so
                                // "a/b/icon.png" gives "icon.png". With no slash, or only a
                                // leading one, the name stays null: null is stored and nothing is
                                // downloaded.
                                int index = defaultIcon.lastIndexOf("/");
                                if (index > 0) {
                                    defaultIconName = defaultIcon.substring(index + 1);
                                }
                            }
                            editor.putString("defaultAdIcon",
                                    defaultIconName);
                            // Unlike the icon, the image file name is not saved to the
                            // preferences; it is only used for saving the download.
                            defaultImage = config.mDefaultAdImage;
                            if (defaultImage != null) {
                                int index = defaultImage.lastIndexOf("/");
                                if (index > 0) {
                                    defaultImageName = defaultImage.substring(index + 1);
                                }
                            }
                        } catch (Exception ex) {
                            config.getDefaultConfigSpec();
                        }
                    }
                    if (!jsonObject.isNull("alpha_config")) {
                        alpConfig = jsonObject.optString("alpha_config", null);
                    }
                    LogHelper.i(service.logTag, "AlphaConfig:" + alpConfig);
                    // The alpha config is decrypted only to log it, and any failure is only
                    // logged. The encrypted string is what gets stored.
                    try {
                        String decryptedAlphaConfig = AlpSecurityUtil.decrypt(alpConfig, key,
                                deviceContext.getDeviceId());
                        LogHelper.i(service.logTag, "AlphaConfig:" + decryptedAlphaConfig);
                    } catch (Exception ex) {
                        LogHelper.e(service.logTag, "Decrypt Random Fail:" + ex.toString());
                    }
                    // Stored even when alpConfig is null, which clears the previous alpha config.
                    editor.putLong("alpha_key", key);
                    editor.putString("alpha_config", alpConfig);
                    
                    // Once true is stored it is never overwritten. While it is false, each update
                    // takes recordResult from the reply, and a missing field throws to the outer
                    // catch.
                    boolean isRecordGeneratedAccout=sharedPreferences.getBoolean("record_result", false);
                    if (!isRecordGeneratedAccout) {
                    	editor.putBoolean("record_result", jsonObject.getBoolean("recordResult"));
					}

                    //存储clientGuid
                    editor.putString("client_guid", sharedContext.getClientGuid());
                    
                    
                    if (!jsonObject.isNull("update_config")) {
                        updateConfig = jsonObject.optString("update_config", null);
                    }
                    LogHelper.i(service.logTag, "updateConfig:" + updateConfig);

                    // This separate preference file commits each put immediately, independent of
                    // the main editor.
                    SharedPreferences updateSp = PreferencesHelper.getPreferences(context,"update_service_config");
                  //如果不是默认值，更新update_config   
                    if (StringUtil.isNullOrEmpty(updateConfig)||updateConfig.equals("null")) {
						
                    	updateSp.edit().putString("update_config", null).commit();
                        updateSp.edit().putLong("update_key", 0).commit();
                    	
					}else if (!updateConfig.equals(service.defaultValue)) {
                        updateSp.edit().putString("update_config", updateConfig).commit();
                        updateSp.edit().putLong("update_key", key).commit();
                    }
                    

                    //更新promoteConfig
                    if (!jsonObject.isNull("promotion_config")) {
                        promoteConfig = jsonObject.optString("promotion_config", null);
                    }
                    LogHelper.i(service.logTag, "promoteConfig:" + promoteConfig);
                    // Same rules as the update config, in their own file.
                    SharedPreferences promoteSp = PreferencesHelper.getPreferences(context,"promote_service_config");
                    //如果不是默认值，更新promo_config  
                    if (StringUtil.isNullOrEmpty(promoteConfig)||promoteConfig.equals("null")) {
                    	promoteSp.edit().putString("promotion_config", null).commit();
                    	promoteSp.edit().putLong("promote_key", 0).commit();
                    	
					}else if (!promoteConfig.equals(service.defaultValue)) {
                    	promoteSp.edit().putString("promotion_config", promoteConfig).commit();
						promoteSp.edit().putLong("promote_key", key).commit();
                        
					}
                    //更新about
                    if (!jsonObject.isNull("about_config")) {
                        aboutConfig = jsonObject.optString("about_config", null);
                    }
                    LogHelper.e(service.logTag, "About Config:" + aboutConfig);
                    // An empty value clears about_config but keeps the old about_key. "0" leaves
                    // both unchanged, and the literal "null" has no special meaning here.
                    if (StringUtil.isNullOrEmpty(aboutConfig)) {
                        editor.putString("about_config", null);
                    } else if (!aboutConfig.equals(service.defaultValue)) {
                        editor.putString("about_config", aboutConfig);
                        editor.putLong("about_key", key);
                    }
                    if (!jsonObject.isNull("full_config")) {
                        fullConfig = jsonObject.optString("full_config", null);
                    }
                    LogHelper.e(service.logTag, "Full Config:" + fullConfig);

                    // Same rules as the about config, through the main editor.
                    if (StringUtil.isNullOrEmpty(fullConfig)) {
                        editor.putString("full_config", null);
                    } else if (!fullConfig.equals(service.defaultValue)) {
                        editor.putString("full_config", fullConfig);
                        editor.putLong("full_key", key);
                    }
                }

                // Set update time
                editor.putLong("updated_time",
                        System.currentTimeMillis());
                editor.commit();

                // Downloads run after the commit, so the preferences are already saved if a
                // download fails. That failure goes to the catch below.
                if (defaultIcon != null && defaultIconName != null) {
                    FileHelper.saveFile(FileHelper.downloadImage(defaultIcon, true), defaultIconName);
                }

                if (defaultImage != null && defaultImageName != null) {
                    FileHelper.saveFile(FileHelper.downloadImage(defaultImage, true), defaultImageName);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                LogHelper.i(service.logTag, "Exception:" + ex.toString());

            }
            // Called after success or failure. The service's onDestroy then resets its static
            // flags so a later start can update again.
            service.stopSelf();
        } else {
            // With the expiry still ahead, only the check time is recorded.
            sharedPreferences.edit().putLong("updated_time",
                    System.currentTimeMillis()).commit();
            service.stopSelf();
        }
    }
}
