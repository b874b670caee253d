/*
 * Tests ConfigUpdateTask and AdService against the local ad server. The task must store
 * "main_config" and an absolute "expired" time in the app preferences, and must leave them
 * untouched before that time. A second start of AdService must not stop the update that is already
 * running. After the service has stopped itself and been destroyed, a new start must fetch again.
 * storeConfig is shared with AdsViewTest.
 */
package com.talrarel.ads.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.talrarel.ads.PreferencesHelper;
import com.zalratec.books.talrarel.TestBooks;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigUpdateTaskTest {
    /** Asks the ad server (the local one) for the configuration and stores it, as AdService does. */
    public static void storeConfig() {
        LocalServer.start();
        // run() is called directly on the test thread rather than handed to a thread or executor,
        // and the tests read the preferences right after it returns.
        new ConfigUpdateTask(Robolectric.setupService(AdService.class)).run();
    }

    @Test
    public void storesTheConfigAndAsksNothingBeforeItExpires() {
        storeConfig();
        SharedPreferences prefs = PreferencesHelper.getPreferences(RuntimeEnvironment.getApplication());
        String mainConfig = prefs.getString("main_config", null);
        // "expired" is a wall-clock time in milliseconds. The check below asks for at least
        // 86,000,000 ms ahead of now, which leaves 400 s of slack under the configured 86,400 s.
        long expired = prefs.getLong("expired", 0);
        assertNotNull(mainConfig);
        // adnetwork.properties: main_config.expired=86400 seconds
        assertTrue(expired > System.currentTimeMillis() + 86000 * 1000L);

        // A second fetch inside the validity window must keep both the stored text and the expiry
        // time exactly as they were.
        storeConfig();
        assertEquals(mainConfig, prefs.getString("main_config", null));
        assertEquals(expired, prefs.getLong("expired", 0));
    }

    @Test
    public void aSecondStartLeavesTheRunningUpdateAndAStartAfterTheServiceEndedUpdatesAgain() {
        LocalServer.start();
        SharedPreferences prefs = PreferencesHelper.getPreferences(RuntimeEnvironment.getApplication());
        // Each round clears the preferences first, so a non-null "main_config" afterwards proves a
        // new fetch. Round 0 sends a second start (startId 2) while the first is still running.
        // Round 1 starts once on a service built after the previous one was destroyed.
        for (int run = 0; run < 2; run++) {
            prefs.edit().clear().commit();
            ServiceController<AdService> service = Robolectric.buildService(AdService.class, new Intent()).create().startCommand(0, 1);
            if (run == 0) {
                service.startCommand(0, 2);
                assertFalse(shadowOf(service.get()).isStoppedBySelf());
            }
            // The service's own stopSelf marks the update as finished.
            TestBooks.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
            assertNotNull(prefs.getString("main_config", null));
            // The service is destroyed so the next round starts from a new instance.
            service.destroy();
        }
    }
}
