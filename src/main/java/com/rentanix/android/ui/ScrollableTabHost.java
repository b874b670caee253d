/*
 * Keeps an ordered list of tab specs whose positions are the page numbers of the page view, and
 * acts as that view's page provider and page observer. setup must run before any other call,
 * because every method that touches pages reads the page view it stores. When a page is requested
 * or shown, the spec at that page's number supplies the tag and Intent for LocalActivityManager,
 * and the resulting window's decor view is moved onto the page. Showing a page also records it as
 * the current tab.
 */
package com.rentanix.android.ui;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab host whose tabs are the pages of a {@link ScrollablePageView} (id android:id/tabcontent):
 * the user swipes from tab to tab, or the code flings to one. Each tab's Intent runs as a child
 * activity started on its page when the page is first needed; the tab on screen is the resumed
 * one. There is no tab bar, so a tab's indicator is not shown.
 */
public class ScrollableTabHost extends FrameLayout implements ScrollablePageView.PageProvider,
        ScrollablePageView.PageEventObserver {

    /**
     * The callback of a tab change, as TabHost's; Main implements it but registers with none.
     */
    public interface OnTabChangeListener {
        void onTabChanged(String tabId);
    }

    private final List<TabSpec> mTabSpecs = new ArrayList<TabSpec>();
    private ScrollablePageView mTabContent;
    private LocalActivityManager mLocalActivityManager;
    /**
     * A value of -1 means no tab has been shown yet, or all tabs were cleared. getCurrentView
     * checks for it.
     */
    private int mCurrentTab = -1;

    public ScrollableTabHost(Context context) {
        super(context);
    }

    public ScrollableTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(LocalActivityManager activityGroup) {
        mLocalActivityManager = activityGroup;
        mTabContent = (ScrollablePageView) findViewById(android.R.id.tabcontent);
        mTabContent.setPageProvider(this);
        mTabContent.setPageEventObserver(this);
    }

    public TabSpec newTabSpec(String tag) {
        return new TabSpec(tag);
    }

    /**
     * The pages are made anew for the new count; their activities come back on them when shown.
     */
    public void addTab(TabSpec tabSpec) {
        mTabSpecs.add(tabSpec);
        // The size is passed after adding, so the new tab's page number equals its list position,
        // which requestPage relies on.
        mTabContent.setTotalPages(mTabSpecs.size());
    }

    public void clearAllTabs() {
        mTabSpecs.clear();
        mTabContent.setTotalPages(0);
        mCurrentTab = -1;
    }

    public ScrollablePageView getTabContentView() {
        return mTabContent;
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public View getCurrentView() {
        // Returns null when no tab is current or its page has no child yet. Otherwise child 0 is
        // the decor view that requestPage placed there.
        if (mCurrentTab < 0 || mTabContent.getPage(mCurrentTab).getChildCount() == 0) {
            return null;
        }
        return mTabContent.getPage(mCurrentTab).getChildAt(0);
    }

    public void setCurrentTab(int index) {
        // An out-of-range index is ignored and leaves the current tab as it was. With no tabs,
        // every index is out of range.
        if (index < 0 || index >= mTabSpecs.size()) {
            return;
        }
        mTabContent.showPage(index);
        // onPageShown is called directly, so the tab's activity is started and mCurrentTab is
        // updated before this method returns.
        onPageShown(mTabContent.getPage(index));
    }

    /**
     * Starts (or brings back) the tab's activity and puts its window on the page.
     */
    @Override
    public boolean requestPage(PageView page) {
        // The page number must be a position in mTabSpecs, or get throws
        // IndexOutOfBoundsException.
        TabSpec spec = mTabSpecs.get(page.getPageNumber());
        Window window = mLocalActivityManager.startActivity(spec.mTag, spec.mIntent);
        View view = window.getDecorView();
        // A View has one parent at a time, so the decor view is taken off any other parent before
        // addView. A repeat call for the same page skips both steps.
        if (view.getParent() != page) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            page.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        page.setScrollListener(spec.mScrollListener);
        return true;
    }

    /**
     * The page on screen gets its activity resumed last, so it is the one that runs.
     */
    @Override
    public void onPageShown(PageView page) {
        requestPage(page);
        // This is set after requestPage, so if starting the activity throws, the previous tab
        // stays current.
        mCurrentTab = page.getPageNumber();
    }

    public class TabSpec {
        private final String mTag;
        private Intent mIntent;
        private ScrollListener mScrollListener;

        private TabSpec(String tag) {
            mTag = tag;
        }

        /**
         * The label is dropped; the spec is returned only so calls can be chained.
         */
        public TabSpec setIndicator(CharSequence label) {
            return this;
        }

        public TabSpec setContent(Intent intent) {
            mIntent = intent;
            return this;
        }

        /**
         * Lets the tab's page decide where a horizontal drag may switch tabs.
         */
        public TabSpec setScrollListener(ScrollListener listener) {
            mScrollListener = listener;
            return this;
        }
    }
}
