/*
 * Pages a fixed number of full-width PageViews horizontally inside one FlingableLinearLayout.
 * setTotalPages builds the pages, and onMeasure sizes each page to this view and the container to
 * their combined width. On finger release, onInterceptTouchEvent picks a target page from the
 * container's fling direction and animates there. The container's scroll callback reacts to
 * offsets that land exactly on a page boundary: it has the PageProvider fill empty neighbouring
 * pages and reports the page to the PageEventObserver. showPage may run before the first measure,
 * in which case the scroll waits for onLayout.
 */
package com.rentanix.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 能够切换说明模板的View，可以左右滚动或fling来翻页。
 * 
 * 
 */
public class ScrollablePageView extends FrameLayout {

    /**
     * Notified from the container's scroll callback when the offset lands exactly on a page
     * boundary, or for page 0 while this view is still unmeasured.
     */
    public interface PageEventObserver {
        /**
         * 上一个页面进入到消失状态，这个页面进入显示状态
         * 
         * @param page
         */
        void onPageShown(PageView page);
    }

    /**
     * 要求页面的接口，用于viewflow的维护
     * 
     * 
     */
    public interface PageProvider {
        /**
         * 要求 page提供具体的页面，布置好即可
         * 
         * @param page
         * @return 如果请求发送成功，则返回true
         */
        boolean requestPage(PageView page);
    }

    private FlingableLinearLayout pageContainer;

    /**
     * Index equals page number and child order in pageContainer; rebuilt by setTotalPages.
     */
    private List<PageView> pages;

    private OnFocusChangeListener focusChangeListener;

    private FlingableLinearLayout.OnScrollListener scrollListener;

    private PageProvider pageProvider;

    private PageEventObserver pageEventObserver;

    /**
     * Cleared by whichever comes first: the first onLayout, which applies firstShownPageNumber, or
     * showPage(0), which fires the manual scroll notification. After that, neither step runs
     * again.
     */
    private boolean isPageFirstShown;

    /**
     * 当前页的序号，程序中表明当前处于显示状态的View
     */
    private int curPageNumber;
    /**
     * 首先显示的第一页的页号
     */
    private int firstShownPageNumber;

    /**
     * fling到指定的页
     * 
     * @param newPageNum
     */
    private void fingToPage(int newPageNum) {
        // 标明当前view开始显示
        curPageNumber = newPageNum;

        // Page n starts at n times this view's width, so page 2 of 1080-px pages animates to 2160.
        // No range check or page request happens here.
        int pageWidth = this.getMeasuredWidth();
        int left = pageWidth * newPageNum;
        pageContainer.flingTo(left);

    }

    public void flingToPage(int index) {
        fingToPage(index);
    }

    /**
     * 得到当前滚动x所对应的左边位于的页
     * 
     * @param x
     * @return
     */
    private int getLeftPageNum(int x) {
        int pageWidth = getMeasuredWidth();
        // x一定处于[pageNumber*pageWidth,pageNumber*pageWidth+pageWidth)
        // pre+1 *pageWidth <=x
        // pre <= x/pageWidth -1
        int pageNumber = (x - 1) / pageWidth;
        return pageNumber;
    }

    /**
     * 得到当前滚动x所对应的右边位于的页，没有则返回-1
     * 
     * @param x
     * @return
     */
    private int getRightPageNum(int x) {
        int pageWidth = getMeasuredWidth();
        // x一定处于[pageNumber*pageWidth,pageNumber*pageWidth+pageWidth)
        // pre <= x/pageWidth,最右边的view所对应的左边的x主要x是不等于pageWidth的整数倍的最大值
        int pageNumber = x / pageWidth + 1;
        if (pageNumber >= pages.size()) {
            pageNumber = -1;
        }
        return pageNumber;
    }

    /**
     * 当fling到某一个页的时候，调用本方法。
     * 
     * 调用本方法的时候，目前已经最少保证pageNumber对应的templateView是存在的。
     * 
     * 进行相关的View的prepare操作。
     * 
     * @param pageNumber
     */
    private void preparePage(int pageNumber) {
        // Only neighbours without children are requested, so filled pages are not rebuilt.
        // requestLayout then lets newly provided content be measured.
        int leftNum = pageNumber - 1;
        int rightNum = pageNumber + 1;
        if (leftNum >= 0 && pages.get(leftNum).getChildCount() == 0) {
            pageProvider.requestPage(pages.get(leftNum));
        }
        if (rightNum < pages.size()
                && pages.get(rightNum).getChildCount() == 0) {
            pageProvider.requestPage(pages.get(rightNum));
        }
        this.requestLayout();
    }

    private void removePage(int pageNumber) {
        if (pageNumber >= 0 && pageNumber < pages.size()) {
            pages.get(pageNumber).removeAllViews();
        }
    }

    /**
     * 滚动结束的时候，自动滚到最接近当前位置的页
     * 
     * @param x
     */
    private void scrollToPage(int x) {
        int pageWidth = getMeasuredWidth();
        // Rounds to the nearest page by adding half a width before dividing: with 1000-px pages, x
        // 1499 gives 1 and x 1500 gives 2.
        int newPageNum = (pageWidth / 2 + x) / pageWidth;
        this.showPage(newPageNum, true);
    }

    /**
     * 当指定新的页的时候，进行相关的view的显示和隐藏操作。
     * @param pageNumber
     * @param show 为true时fling到该页，否则直接滚动到该页
     */
    private void showPage(int pageNumber, boolean show) {

        // Out-of-range numbers are ignored and leave curPageNumber unchanged.
        if (pageNumber < 0 || pageNumber > pages.size() - 1) {
            return;
        }
        curPageNumber = pageNumber;
        int children = pages.get(pageNumber).getChildCount();
        if (children == 0) {
            pageProvider.requestPage(pages.get(pageNumber));
        }

        // A width of 0 means no measure has happened yet, so the number is stored and onLayout
        // scrolls to it later.
        int pageWidth = this.getMeasuredWidth();
        // 如果pageWidth为0，则表示requstLayout还没有开始，记下页号等layout时再滚动。
        if (pageWidth == 0) {
            firstShownPageNumber = pageNumber;
        } else {
            if (show) {
                int startX = pageWidth * pageNumber;
                pageContainer.flingTo(startX);

            } else {
                int toX = pageWidth * pageNumber;
                int toY = pageContainer.getScrollY();
                // The jump goes through the container's clamped scrollTo, which does nothing while
                // its content fits.
                pageContainer.scrollTo(toX, toY);
            }
        }

        // 设置首先显示的物体
        if (isPageFirstShown && pageNumber == 0) {
            // Fires the scroll callback by hand with unchanged offsets, because page 0 may already
            // sit at offset 0 and so produce no scroll change. The callback then prepares page 0's
            // neighbours and notifies the observer.
            isPageFirstShown = false;
            // 手动触发事件，通知prepare第一个view
            if (scrollListener != null) {
                int x = pageContainer.getScrollX();
                int y = pageContainer.getScrollY();
                scrollListener.onScrollChanged(x, y, x, y);
            }
        }
    }

    private void init(Context context) {
        pages = new ArrayList<PageView>();
        isPageFirstShown = true;

        pageContainer = new FlingableLinearLayout(context);
        pageContainer.setHorizontalScrollBarEnabled(true);
        pageContainer.setVerticalScrollBarEnabled(false);
        LayoutParams layoutparams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        this.addView(pageContainer, layoutparams);

        focusChangeListener = new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    PageView page = (PageView) v;

                    int pageNumber = page.getPageNumber();
                    // Focusing a page jumps straight to it without animation, so focus navigation
                    // and the visible page stay in step.
                    ScrollablePageView.this.showPage(pageNumber);

                }
            }
        };
    }

    public PageView getPage(int index) {
        return pages.get(index);
    }

    public ScrollablePageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ScrollablePageView(Context context) {
        super(context);
        init(context);
    }

    public ScrollablePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onFinishInflate() {
        pageContainer.setAlwaysDrawnWithCacheEnabled(true);
        pageContainer.setAnimationCacheEnabled(true);
        // The scroll callback is created and attached only here; onFinishInflate runs when this
        // view is inflated from layout XML.
        scrollListener = new FlingableLinearLayout.OnScrollListener() {

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                int pageWidth = ScrollablePageView.this.getMeasuredWidth();
                // Before measuring, every scroll change is treated as page 0 being shown.
                if (pageWidth == 0) {
                    ScrollablePageView.this.preparePage(0);
                    if (pageEventObserver != null) {
                        pageEventObserver.onPageShown(pages.get(0));
                    }
                } else {
                    // Only offsets exactly on a page boundary count as arrival; frames in between
                    // do nothing. Numbers past the end clamp to the last page, and with no pages
                    // nothing happens.
                    int m = l % pageWidth;
                    if (m == 0) {
                        // 计算到达.假设是0,1,2...,(这里不用rightPageNum是因为2，3中可能photoNum为2）
                        int newPageNumber = l / pageWidth;
                        int pageNum = pages.size();
                        if (newPageNumber >= pageNum) {
                            if (pageNum > 0) {
                                newPageNumber = pageNum - 1;
                            } else {
                                return;
                            }
                        }
                        ScrollablePageView.this.preparePage(newPageNumber);
                        if (pageEventObserver != null) {
                            pageEventObserver.onPageShown(pages
                                    .get(newPageNumber));
                        }
                    }
                }
            }
        };
        pageContainer.setOnScrollListener(scrollListener);
    }

    /**
     * 抬起手指时根据fling方向切换到相应的页，事件本身不拦截
     * 
     * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The parent's intercept runs before the event reaches pageContainer, so the fling
        // direction is read before the container's own ACTION_UP handling resets its detector. It
        // always returns false, so the container still gets the gesture.
        int action = ev.getAction();
        if (MotionEvent.ACTION_UP == action) {
            int scrollX = pageContainer.getScrollX();
            FlingableLinearLayout.FlingDirection direction = pageContainer.getFlingDirection();
            // A slow release snaps to the nearest page. LEFT (finger moving left) advances to the
            // page on the right, and RIGHT returns to the page on the left.
            if (FlingableLinearLayout.FlingDirection.NONE == direction) {
                scrollToPage(scrollX);
            } else if (FlingableLinearLayout.FlingDirection.LEFT == direction) {
                int pageNum = getRightPageNum(scrollX);
                if (pageNum >= 0) {
                    fingToPage(pageNum);
                }
            } else {
                int pageNum = getLeftPageNum(scrollX);
                if (pageNum >= 0) {
                    fingToPage(pageNum);
                }
            }
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        // The container is laid out at this view's size, although it is measured many pages wide.
        // The gap between its measured and laid-out width is its scroll range.
        pageContainer.layout(0, 0, right - left, bottom - top);
        if (isPageFirstShown) {
            isPageFirstShown = false;
            int pageWidth = this.getMeasuredWidth();
            int toX = pageWidth * firstShownPageNumber;
            int toY = pageContainer.getScrollY();
            pageContainer.scrollTo(toX, toY);
        }

        // On a size change the current page is shown again without animation, so the offset
        // matches the new page width.
        if (changed) {
            showPage(curPageNumber);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int width = 0;
        int height = 0;
        // Only an exact width resizes the pages and the container. The container is made exactly
        // pages times width wide (4 pages at 1080 px gives 4320) and gets the incoming height spec
        // unchanged; any other mode skips measuring children.
        if (MeasureSpec.EXACTLY == mode) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
            for (PageView page : pages) {
                page.setPageDimension(width, height);
            }
            int num = pages.size();
            int childWidth = width * num;
            int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth,
                    MeasureSpec.EXACTLY);
            pageContainer.measure(childWidthSpec, heightMeasureSpec);
        }
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * @param pageEventObserver
     *            要设置的 pageEventObserver
     */
    public void setPageEventObserver(PageEventObserver pageEventObserver) {
        this.pageEventObserver = pageEventObserver;
    }

    /**
     * 设置 PageProvider，用于页面管理
     * 
     * @param provider
     */
    public void setPageProvider(PageProvider provider) {
        // preparePage and showPage call the provider without a null check, so it must be set
        // before pages are shown.
        this.pageProvider = provider;
    }

    /**
     * 设置页面数目，会清除原有的所有页面
     * 
     * @param pageNum
     */
    public void setTotalPages(int pageNum) {
        // 清除资源
        Context context = this.getContext();
        // Pages are emptied and removed, so all existing content is discarded.
        while (pageContainer.getChildCount() > 0) {
            ViewGroup child = (ViewGroup) pageContainer.getChildAt(0);
            child.removeAllViews();
            pageContainer.removeView(child);
        }
        pages.clear();
        for (int t = 0; t < pageNum; t++) {
            PageView page = new PageView(context);
            // 页面本身先于子节点获得Focus
            page.setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
            // Page number equals its index, which the focus listener uses to show it.
            page.setPageNumber(t);
            // 需要使得用户能够获得Focus变化，所以可以实现自己的逻辑
            page.setOnFocusChangeListener(focusChangeListener);

            pageContainer.addView(page);
            pages.add(page);
        }
    }

    /**
     * 获得当前页面的数目
     * 
     * @return
     */
    public int getTotalPages() {
        return pages.size();
    }

    /**
     * 显示指定编号的页
     * 
     * @param pageNum
     *            显示的页码
     */
    public void showPage(int pageNum) {
        // The public form jumps without animation; internally, snapping after a release uses the
        // animated form.
        showPage(pageNum, false);
    }

}
