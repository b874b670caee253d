package com.talrarel.ads.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.talrarel.ads.PreferencesHelper;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigUpdateTaskTest {
    /** Asks the ad server (the local one) for the configuration and stores it, as AdService does. */
    public static void storeConfig() {
        LocalServer.start();
        new ConfigUpdateTask(Robolectric.setupService(AdService.class)).run();
    }

    @Test
    public void storesTheConfigAndAsksNothingBeforeItExpires() {
        storeConfig();
        SharedPreferences prefs = PreferencesHelper.getPreferences(RuntimeEnvironment.getApplication());
        String mainConfig = prefs.getString("main_config", null);
        long expired = prefs.getLong("expired", 0);
        assertNotNull(mainConfig);
        // adnetwork.properties: main_config.expired=86400 seconds
        assertTrue(expired > System.currentTimeMillis() + 86000 * 1000L);

        storeConfig();
        assertEquals(mainConfig, prefs.getString("main_config", null));
        assertEquals(expired, prefs.getLong("expired", 0));
    }
}
