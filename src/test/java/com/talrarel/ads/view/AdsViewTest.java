package com.talrarel.ads.view;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsViewTest {
    /** Waits (10 s at most) until the view shows an ad whose text holds the given text. */
    public static String waitForAd(AdsView view, String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (view.getChildCount() > 0) {
                String shown = ((TextView) view.getChildAt(0)).getText().toString();
                if (shown.contains(text)) {
                    return shown;
                }
            }
            Thread.sleep(100);
        }
        fail("no ad with " + text);
        return null;
    }

    @Test
    public void storedConfigShowsTheAdSenseAdAndSwapsToTheNext() throws Exception {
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
}
