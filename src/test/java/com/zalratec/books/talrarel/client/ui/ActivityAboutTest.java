/*
 * Checks that the about screen's banner loads an ad for its own placement. A stored config comes
 * first, then the activity is built, and the test waits until the banner reports the expected
 * channel.
 */
package com.zalratec.books.talrarel.client.ui;

import android.app.Application;

import com.talrarel.ads.view.AdsView;
import com.talrarel.ads.view.AdsViewTest;
import com.talrarel.ads.view.ConfigUpdateTaskTest;
import com.zalratec.books.talrarel.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityAboutTest {
    @Test
    public void aboutScreenShowsItsBanner() throws Exception {
        // Stored before the activity is built, so the config is already in place when the screen
        // and its banner are set up.
        ConfigUpdateTaskTest.storeConfig();
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        AdsView banner = about.findViewById(R.id.AboutAds);
        // the "about" placement's own channel (adnetwork.properties)
        AdsViewTest.waitForAd(banner, "channel: 0000000002");
    }
}
