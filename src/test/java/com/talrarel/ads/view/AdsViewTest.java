/*
 * Robolectric tests for AdsView, built on stored ad configuration from
 * ConfigUpdateTaskTest.storeConfig. The first test attaches the view with configuration already
 * stored and polls with waitForAd until the first ad's text appears. It then sets a web-equivalent
 * URL and waits for a later ad that carries it. The second test detaches the view before any
 * configuration exists, checks that configTimer is cleared, then stores configuration and
 * re-attaches.
 */
package com.talrarel.ads.view;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.zalratec.books.talrarel.TestBooks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsViewTest {
    /** Waits (as TestBooks.waitFor does) until the view shows an ad whose text holds the given text; returns that text. */
    public static String waitForAd(AdsView view, String text) {
        // The view's first child must be a TextView, or the cast throws. If the text never
        // appears, TestBooks.waitFor gives up with an AssertionError.
        TestBooks.waitFor(() -> view.getChildCount() > 0 && ((TextView) view.getChildAt(0)).getText().toString().contains(text));
        return ((TextView) view.getChildAt(0)).getText().toString();
    }

    @Test
    public void storedConfigShowsTheAdSenseAdAndSwapsToTheNext() throws Exception {
        // Configuration is stored before the view exists, so the first ad can come straight from
        // it.
        ConfigUpdateTaskTest.storeConfig();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdsView adsView = new AdsView(activity);
        activity.setContentView(adsView);

        String ad = waitForAd(adsView, "client: ca-mb-app-pub-0000000000000001");
        assertTrue(ad, ad.contains("kw: books,reading"));

        // the next ad (3 s later, adnetwork.properties) is targeted by the page's URL
        adsView.setWebEquivalentUrl("http://books.example/shelf");
        waitForAd(adsView, "url: http://books.example/shelf");
    }

    @Test
    public void aViewDetachedBeforeAnyConfigStopsAskingForItUntilAttachedAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdsView adsView = new AdsView(activity);
        activity.setContentView(adsView);
        // Replacing the activity's content detaches adsView from the window.
        activity.setContentView(new View(activity));
        // A null configTimer means no timer is left waiting for configuration while the view is
        // detached.
        assertNull(adsView.configTimer);

        ConfigUpdateTaskTest.storeConfig();
        // Re-attaching with configuration now stored must bring an ad again.
        activity.setContentView(adsView);
        waitForAd(adsView, "client: ca-mb-app-pub-0000000000000001");
    }
}
