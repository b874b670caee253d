/*
 * Binds the layout's tab host to this activity's LocalActivityManager each time the content view
 * is set, and hands that host out to callers.
 */
package com.rentanix.android.ui;

import android.app.ActivityGroup;

/**
 * An activity that hosts a {@link ScrollableTabHost}, as TabActivity hosts a TabHost: its layout
 * holds a ScrollableTabHost with id android:id/tabhost, and each tab's Intent runs as a child
 * activity of this one.
 */
public class ScrollableTabActivity extends ActivityGroup {
    private ScrollableTabHost mTabHost;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // The cast, or the setup call that follows, fails if the layout has no ScrollableTabHost
        // under this id.
        mTabHost = (ScrollableTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(getLocalActivityManager());
    }

    public ScrollableTabHost getTabHost() {
        return mTabHost;
    }
}
