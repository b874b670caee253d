/*
 * Declares the single no-argument callback for the end of self-movement.
 */
package com.rentanix.widget;

/**
 * Told when a {@link TouchWheelView} running on after a fling has stopped.
 */
public interface WheelViewSelfMoveStopListener {
	void onWheelViewSelfMoveStop();
}
