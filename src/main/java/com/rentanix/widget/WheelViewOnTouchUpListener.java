/*
 * Declares the single no-argument callback for the wheel's touch-up.
 */
package com.rentanix.widget;

/**
 * Told when the finger leaves a {@link TouchWheelView} that is not running on by itself.
 */
public interface WheelViewOnTouchUpListener {
	void onWheelViewOnTouchUp();
}
