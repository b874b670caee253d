/*
 * Records one touch gesture at a time. start fixes the origin and empties the shared
 * VelocityTracker, addMotionEvent moves the latest point and records each event, and detect
 * compares the distance from origin to latest point on each axis. Call start first, then
 * addMotionEvent for each move; detect may be read at any time after that.
 */
package com.rentanix.android.ui;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Tells what a gesture is meant to be from its first moves: a horizontal or a vertical scroll once
 * the finger has gone past the touch slop, UNKNOWN before that. It also tracks the gesture's
 * velocity for the fling that may end it.
 */
public class MotionDetector {

    public enum MotionIntent {
        UNKNOWN, HORIZONTAL_SCROLL, VERTICAL_SCROLL
    }

    /**
     * Read once per instance. detect needs a displacement strictly greater than this value.
     */
    private final int touchSlop = ViewConfiguration.getTouchSlop();

    private VelocityTracker velocityTracker;

    private float startX;
    private float startY;
    private float lastX;
    private float lastY;

    /**
     * Begins a gesture at its ACTION_DOWN.
     */
    public void start(MotionEvent ev) {
        // reset only clears the tracker, so velocities from an earlier gesture do not carry into
        // this one.
        reset();
        startX = lastX = ev.getX();
        startY = lastY = ev.getY();
        getVelocityTracker().addMovement(ev);
    }

    public void addMotionEvent(MotionEvent ev) {
        lastX = ev.getX();
        lastY = ev.getY();
        getVelocityTracker().addMovement(ev);
    }

    /**
     * The direction that has gone further wins, once it is past the touch slop.
     */
    public MotionIntent detect() {
        float dx = Math.abs(lastX - startX);
        float dy = Math.abs(lastY - startY);
        // The strict comparisons make ties go vertical. With a slop of 8, dx 20 and dy 20 give
        // VERTICAL_SCROLL, while dx 8 and dy 3 stay UNKNOWN.
        if (dx > touchSlop && dx > dy) {
            return MotionIntent.HORIZONTAL_SCROLL;
        }
        if (dy > touchSlop && dy >= dx) {
            return MotionIntent.VERTICAL_SCROLL;
        }
        return MotionIntent.UNKNOWN;
    }

    /**
     * Never null: the tracker is kept for the detector's life and emptied by reset.
     */
    public VelocityTracker getVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        return velocityTracker;
    }

    public void reset() {
        if (velocityTracker != null) {
            velocityTracker.clear();
        }
    }
}
