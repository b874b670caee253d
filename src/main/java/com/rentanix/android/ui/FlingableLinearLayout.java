/*
 * Scrolls a horizontal row of PageView children, either under the finger or through an animation
 * on one Scroller, and keeps the offset between a left margin and the content width plus a right
 * margin. onInterceptTouchEvent claims a gesture only when the MotionDetector classifies it as
 * horizontal and the touched PageView's canScroll agrees. After that, onTouchEvent drags the row
 * by finger deltas. fling and flingTo start the Scroller, and computeScroll steps it each frame,
 * then tells the OnFlingListener once when it stops. onLayout decides whether scrolling is
 * possible at all, and the overridden scrollTo ignores requests while it is not.
 */
package com.rentanix.android.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 支持Fling，scroll功能的Linear布局。用于viewflow中
 * 
 * 
 */
public class FlingableLinearLayout extends LinearLayout {
    // 使用了Fling，所以使用了1000作为measure时间
    private static final int VELOCITY_MEASURE_TIME_MS = 1000;

    /**
     * Fling的方向，分别表示无效、向左和向右
     */
    public enum FlingDirection {
        /**
         * NONE when the x speed is at or below the platform's scaled minimum fling velocity, LEFT
         * for a negative x velocity (finger moving left), RIGHT for a positive one.
         */
        NONE, LEFT, RIGHT
    }

    /**
     * Called from computeScroll on the first frame after any Scroller animation ends, with the
     * final offsets; flingTo animations trigger it as well as velocity flings.
     */
    public interface OnFlingListener {
        /**
         * fling结束对应的位置
         * 
         * @param x
         * @param y
         */
        void onFlingFinished(int x, int y);
    }

    /**
     * Fed from onScrollChanged, so it sees finger drags, animation frames and clamped scrollTo
     * calls alike.
     */
    public interface OnScrollListener {
        /**
         * 当ScrollView进行滚动时得到通知。
         * 
         * @param l
         *            当前的scrollX值。
         * @param t
         *            当前的scrollY值。
         * @param oldl
         *            旧的ScrollX值。
         * @param oldt
         *            旧的ScrollY值。
         */
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    // 是否可以滚动
    private boolean scrollable;

    /**
     * Set on every frame while the Scroller still runs and cleared once the end is reported, so
     * the listener fires once per animation rather than on every computeScroll.
     */
    private boolean notifyFlingFinished;

    private OnFlingListener flingListener;

    private OnScrollListener scrollListener;

    /**
     * Last finger x in this view's coordinates; seeded when a gesture is claimed and advanced on
     * each move, so drags apply incremental deltas.
     */
    private int preX;

    private Scroller scroller;

    /**
     * Reset to UNKNOWN on each ACTION_DOWN and kept at HORIZONTAL_SCROLL only when the touched
     * page allows it; onTouchEvent, fling and getFlingDirection act only in that state.
     */
    private MotionDetector.MotionIntent motionIntent;

    private MotionDetector motionDetector = new MotionDetector();

    // 处于滚动模式（true）或fling模式（false）
    private boolean isScrollMode;

    /**
     * 最左边的滚动margin
     */
    private int leftScrollMargin;

    /**
     * 最右边的滚动margin
     */
    private int rightScrollMargin;

  

    public FlingableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlingableLinearLayout(Context context) {
        super(context);
        init();
    }

    /**
     * 执行滚动
     * 
     * @param x
     */
    private void doScrolling(int x) {
        int scrollX = this.getScrollX();
        // The delta is negated because content follows the finger: a finger moving right by 30 px
        // lowers scrollX by 30. scrollBy goes through the overridden scrollTo, so the result is
        // clamped to the margins.
        this.scrollBy(-x, 0);
        invalidate();
    }

    /**
     * fling，需要知道左右两边可以滚动的边界
     * 
     * @param startX
     * @param endX
     * @return
     */
    private boolean fling(int startX, int endX) {
        boolean isFlinged = false;
        // Refuses when layout found that the content fits, or when the current gesture was not
        // claimed as horizontal.
        if (scrollable && MotionDetector.MotionIntent.HORIZONTAL_SCROLL == motionIntent) {
            int velocityX = getVelocityX();
            FlingDirection direction = getFlingDirection(velocityX);
            if (direction != FlingDirection.NONE) {
                int startY = getScrollY();
                int finalY = startY;
                isScrollMode = false;
                // Velocity is negated because the offset moves opposite to the finger: a rightward
                // fling of +2000 px/s drives scrollX down. The y minimum and maximum both equal
                // scrollY, so the motion is horizontal only. isScrollMode false lets the next
                // ACTION_DOWN abort it.
                scroller.fling(getScrollX(), getScrollY(), -velocityX, 0,
                        startX, endX, startY, finalY);
                this.invalidate();
                isFlinged = true;
            }
        }
        return isFlinged;
    }

    /**
     * 通过速度获得Fling的方向
     * 
     * @param velocityX
     * @return
     */
    private FlingDirection getFlingDirection(int velocityX) {
        FlingDirection direction = FlingDirection.NONE;
        if (MotionDetector.MotionIntent.HORIZONTAL_SCROLL == motionIntent) {
            int absVelocityX = Math.abs(velocityX);
            // The threshold scales with screen density; a speed exactly equal to it still gives
            // NONE.
            int minimumVelocity = ViewConfiguration.get(getContext())
                    .getScaledMinimumFlingVelocity();
            if (absVelocityX > minimumVelocity) {
                if (velocityX > 0) {
                    direction = FlingDirection.RIGHT;
                } else {
                    direction = FlingDirection.LEFT;
                }
            }
        }
        return direction;
    }

    /**
     * 获得X方向的Velocity
     * 
     * @return
     */
    private int getVelocityX() {
        // Reads x velocity in pixels per second (1000 ms units, the same units as the minimum
        // fling velocity it is compared with), then resets the detector before returning.
        VelocityTracker tracker = motionDetector.getVelocityTracker();
        tracker.computeCurrentVelocity(VELOCITY_MEASURE_TIME_MS);
        int velocityX = (int) tracker.getXVelocity();
        motionDetector.reset();
        return velocityX;
    }

    private void init() {
        scroller = new Scroller(getContext());
    }

    private void scrollInTouch(MotionEvent ev) {
        int endX = (int) ev.getX();
        // dx is the move since the previous event, so two moves of 10 px scroll 10 px each instead
        // of adding up from the gesture start.
        int dx = endX - preX;
        doScrolling(dx);
        preX = endX;
    }

    private void stopScroll() {
        // Called on ACTION_DOWN only in fling mode, so a touch stops a momentum fling where it is.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
    }

    /**
     * 通知正在进行fling模式
     */
    @Override
    public void computeScroll() {
        // The framework calls this during drawing. While the Scroller runs, the view takes its
        // current x, keeps its own scrollY, and posts another invalidate so the next frame
        // continues. super.scrollTo skips the margin clamp, so the Scroller's positions are
        // applied as computed.
        if (scroller.computeScrollOffset()) {
            notifyFlingFinished = true;
            int newX = scroller.getCurrX();
            int newY = scroller.getCurrY();
            int oldY = getScrollY();
            super.scrollTo(newX, oldY);
            postInvalidate();
        } else {
            // First frame after an animation has stopped: report the final offsets once.
            if (notifyFlingFinished) {
                notifyFlingFinished = false;
                if (flingListener != null) {
                    flingListener.onFlingFinished(getScrollX(), getScrollY());
                }
            }
        }
    }

    /**
     * 进行Fling动作
     * 
     * @return
     */
    public boolean fling() {
        // These are the same bounds scrollTo clamps to. With content 3000 px wide, a visible width
        // of 1000 and zero margins, the fling stays in [0, 2000].
        int startX = -leftScrollMargin;
        int endX = getMeasuredWidth() - getWidth() + rightScrollMargin;
        return fling(startX, endX);
    }

    /**
     * 滚动到一个指定的位置
     * 
     * @param newX
     * @return
     */
    public boolean flingTo(int newX) {
        boolean scrolled = false;
        // Returns false and does nothing while the content fits. Otherwise it animates from the
        // current offsets by dx, with zero vertical travel, at the Scroller's default duration.
        // isScrollMode true keeps a new ACTION_DOWN from aborting this animation.
        if (scrollable) {
            int oldY = this.getScrollY();
            int oldX = this.getScrollX();
            int startY = oldY;
            int endY = oldY;
            int startX = oldX;
            int dx = newX - startX;
            int dy = endY - startY;
            // 设置成为Scroller的模式
            isScrollMode = true;
            scroller.startScroll(oldX, oldY, dx, dy);
            invalidate();
            scrolled = true;

        }
        return scrolled;

    }

    /**
     * 通过速度插值获得fling的方向
     * 
     * @return
     */
    public FlingDirection getFlingDirection() {
        // Reads and resets the detector's velocity, and returns NONE unless the current gesture
        // was claimed as horizontal.
        int velocityX = getVelocityX();
        return getFlingDirection(velocityX);
    }

    /**
     * 是否可以滚动
     * 
     * @return
     */
    public boolean isScrollable() {
        return scrollable;
    }

    /**
     * 拦截事件，只有是水平滑动事件才被响应
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        int action = ev.getAction();
        if (MotionEvent.ACTION_DOWN == action) {
            // A new touch stops a momentum fling but not a flingTo animation, then starts fresh
            // gesture tracking.
            if (!isScrollMode) {
                // 开始滚动的时候，停止惯性的滚动
                stopScroll();
            }
            motionDetector.start(ev);
            motionIntent = MotionDetector.MotionIntent.UNKNOWN;
        } else if (MotionEvent.ACTION_MOVE == action) {
            // Classification runs only while undecided. Once a gesture is claimed, its events go
            // to onTouchEvent instead; any other decided intent makes later moves pass through
            // untouched until the next down.
            if (MotionDetector.MotionIntent.UNKNOWN == motionIntent) {
                motionDetector.addMotionEvent(ev);
                motionIntent = motionDetector.detect();
                if (MotionDetector.MotionIntent.HORIZONTAL_SCROLL == motionIntent) {

                    VelocityTracker tracker = motionDetector
                            .getVelocityTracker();
                    tracker.computeCurrentVelocity(VELOCITY_MEASURE_TIME_MS);
                    int xVelocity = (int) tracker.getXVelocity();
                    int yVelocity = (int) tracker.getYVelocity();
                    int curX = (int) ev.getX();
                    int curY = (int) ev.getY();
                    // 是否可以令当前的viewPager进行前后滚动
                    PageView page = getTouchedPageView(curX, curY);
                    if (page != null
                            && page.canScroll(curX, curY, xVelocity, yVelocity)) {
                        // Seeding preX at takeover keeps the row from jumping by the distance the
                        // finger moved during detection.
                        preX = (int) ev.getX();
                        result = true;
                    } else {
                        motionIntent = MotionDetector.MotionIntent.UNKNOWN;
                    }
                }
            }
        } else if (MotionEvent.ACTION_UP == action) {
            motionDetector.reset();
        }

        return result;
    }

    /**
     * Returns the first child whose bounds contain the point (in this view's coordinates, as the
     * touch events give it), or null if none does. Every matching child is cast to PageView.
     */
    protected PageView getTouchedPageView(int x, int y) {
        PageView page = null;

        Rect rect = new Rect();
        int childCount = this.getChildCount();
        for (int t = 0; t < childCount; t++) {
            View child = this.getChildAt(t);
            child.getHitRect(rect);
            // Hit rects are in content coordinates, so the scroll offset is added. At scrollX 1000
            // with 1000-px pages, a touch at x 200 tests content x 1200 and hits the second child.
            if (rect.contains(x + getScrollX(), y + getScrollY())) {
                page = (PageView) child;
                break;
            }
        }
        return page;
    }

    /**
     * layout的时候，判断是否需要滚动？
     * LinearLayout在layout方面做事实上等效于普通的ScrollView.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // 比标准的ScrollView不一样的是，我们的layout是水平的。虽然还是看成是一个单ViewGroup
        int totalWidth = 0;
        // Sums the laid-out child widths plus both margins; scrolling is enabled only when the
        // total exceeds the visible width. For example, three 1000-px pages in a 1000-px view can
        // scroll, while one page with zero margins cannot.
        int childCount = this.getChildCount();
        for (int t1 = 0; t1 < childCount; t1++) {
            View child = getChildAt(t1);
            int childWidth = child.getWidth();
            totalWidth += childWidth;
        }

        totalWidth += rightScrollMargin + leftScrollMargin;
        // 如果能够容纳，则不进行滚动
        scrollable = totalWidth > getWidth();
        if (!scrollable) {
            // super is needed here because the overridden scrollTo ignores calls while the row is
            // not scrollable.
            super.scrollTo(-leftScrollMargin, getScrollY());
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Every change in offset reaches the listener, including intermediate animation frames.
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;

        // Only a claimed horizontal gesture is consumed; others return false. Moves also feed the
        // detector, so the velocity at release reflects the drag.
        if (MotionDetector.MotionIntent.HORIZONTAL_SCROLL == motionIntent) {
            int action = ev.getAction();
            if (MotionEvent.ACTION_MOVE == action) {
                scrollInTouch(ev);
                motionDetector.addMotionEvent(ev);
            } else if (MotionEvent.ACTION_UP == action) {
                motionDetector.reset();
            }
            result = true;
        }
        return result;
    }

    /**
     * 为了Page保持位于整个ScrollView的左端。
     * 
     * @param x
     * @param y
     */
    @Override
    public void scrollTo(int x, int y) {
        // Every scroll, including scrollBy drags, is clamped. With content 3000, view 1000 and a
        // right margin of 50, x 2500 becomes 2050. While the row is not scrollable the call is
        // dropped, leaving the position onLayout set.
        if(scrollable){
        int rightBound = getMeasuredWidth() - getWidth() + rightScrollMargin ;//内容的宽度减去正在显示的宽度
        int leftBound = -leftScrollMargin;
        
        int finalX ;
        if (x<leftBound){
            finalX = leftBound;
        }else if(x>rightBound){
            finalX = rightBound;
        }else{
            finalX = x;
        }
        super.scrollTo(finalX, y);
        }
    
    }

    /**
     * The new margin takes effect at once: the view moves to the new left edge, bypassing the
     * clamp.
     */
    public void setLeftScrollMargin(int leftScrollMargin) {
        this.leftScrollMargin = leftScrollMargin;
    //使得该值能够有效起作用
        super.scrollTo(-leftScrollMargin, getScrollY());
    }

    public void setOnFlingListener(OnFlingListener flingListener) {
        this.flingListener = flingListener;
    }

    /**
     * Only stored; it takes effect at the next onLayout, fling or scrollTo bound computation.
     */
    public void setRightScrollMargin(int rightScrollMargin) {
        this.rightScrollMargin = rightScrollMargin;

    }

    /**
     * @param listener 要设置的 listener
     */
    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

}
