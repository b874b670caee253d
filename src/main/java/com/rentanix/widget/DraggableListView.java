/*
 * Reorders ListView rows by handle without changing any data itself. onInterceptTouchEvent claims
 * a press that lands on a row's handle and records the drag state, and onTouchEvent then shifts
 * that row with the finger and reports the positions on release. Both map heights to rows through
 * positionAt. The drag state (mDragPos, mDragRow, mDownY) is set in one place and cleared in one
 * place.
 */
package com.rentanix.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows are dragged to a new place by their handle, the view with the drag view
 * id in each row. The row follows the finger; on release the DropListener gets its old and new
 * positions. Rows are not removed by a gesture in RemoveMode.NONE.
 */
public class DraggableListView extends ListView {

    /**
     * from and to are the adapter positions of the visible rows under the press and under the
     * release, and they are never equal.
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    public enum RemoveMode {
        NONE
    }

    private int mDragViewId;
    private DropListener mDropListener;

    /**
     * INVALID_POSITION while no drag runs; onTouchEvent checks it to decide whether the list
     * handles the touch itself.
     */
    private int mDragPos = INVALID_POSITION;
    private View mDragRow;
    /**
     * Height of the press in list coordinates, the zero point for the row's shift.
     */
    private int mDownY;

    public DraggableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragViewId(int id) {
        mDragViewId = id;
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    /** Rows are never removed by dragging (RemoveMode has NONE only), so the listener is not called. */
    public void setRemoveListener(RemoveListener listener) {
    }

    /**
     * The mode is ignored, since NONE is the only value there is.
     */
    public void setRemoveMode(RemoveMode mode) {
    }

    /**
     * A press on a row's handle starts a drag; any other touch is the list's own.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mDropListener != null && getChildCount() > 0) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int position = positionAt(y);
            // positionAt returns an adapter position, so the first visible position is subtracted
            // to get the child index.
            View row = getChildAt(position - getFirstVisiblePosition());
            View handle = row.findViewById(mDragViewId);
            if (handle != null) {
                // The handle's bounds start in its own coordinates and are moved into the list's,
                // so they can be compared with the touch point.
                Rect rect = new Rect(0, 0, handle.getWidth(), handle.getHeight());
                offsetDescendantRectToMyCoords(handle, rect);
                if (rect.contains(x, y)) {
                    mDragPos = position;
                    mDragRow = row;
                    mDownY = y;
                    // Returning true takes the gesture from the list, so the rest of it comes to
                    // onTouchEvent.
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragPos == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            // Only the drawing moves: with the press at 120 and the finger at 180, the row shows
            // 60 px lower while its layout slot stays put.
            mDragRow.setTranslationY(y - mDownY);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mDragRow.setTranslationY(0);
            int from = mDragPos;
            int to = positionAt(y);
            // State is cleared before the listener runs, so a listener that changes the list finds
            // no drag in progress.
            mDragPos = INVALID_POSITION;
            mDragRow = null;
            // A cancel ends the drag with no drop, and so does a release on the starting row.
            if (ev.getAction() == MotionEvent.ACTION_UP && to != from) {
                mDropListener.drop(from, to);
            }
            break;
        default:
            break;
        }
        // Every event of a drag is consumed, so the list does not scroll under it.
        return true;
    }

    /**
     * The visible row at height y: the last one whose top is above y, so a point above the list
     * gives the first row and one below it the last.
     */
    private int positionAt(int y) {
        int i = getChildCount() - 1;
        // The scan stops at child 0. With tops 0, 100 and 200, first visible position 10 and y
        // 150, i falls from 2 to 1 and 11 is returned.
        while (i > 0 && getChildAt(i).getTop() > y) {
            i--;
        }
        return getFirstVisiblePosition() + i;
    }
}
