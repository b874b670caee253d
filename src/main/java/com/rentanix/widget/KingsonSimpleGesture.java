/*
 * Forwards each GestureDetector callback to one call on the TouchWheelView given at construction.
 */
package com.rentanix.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns touches on a {@link TouchWheelView} into its moves: a press stops a running wheel, a
 * scroll drags the strip with the finger, and a fling lets it run on in the fling's direction
 * at the fling's speed until it slows down and snaps to a card.
 */
public class KingsonSimpleGesture extends GestureDetector.SimpleOnGestureListener {
	private final TouchWheelView mWheel;

	public KingsonSimpleGesture(TouchWheelView wheel) {
		mWheel = wheel;
	}

	/**
	 * The true returned here is what the detector's onTouchEvent returns for the press.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		mWheel.setIfShouldGoOnMove(false);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// distanceX is the previous x minus the new one, so moving the finger 10 px right passes
		// -10.
		mWheel.changeStartX(distanceX);
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		mWheel.setIfShouldGoOnMove(true);
		mWheel.setGoOnMoveVelocity(velocityX);
		// A speed of zero counts as MOVEUP, and the flag and speed are both set before the message
		// is sent.
		mWheel.sendGoOnMoveMessage(velocityX > 0 ? mWheel.MOVEDOWN : mWheel.MOVEUP);
		return true;
	}
}
