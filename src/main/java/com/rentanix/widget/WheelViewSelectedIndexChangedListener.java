/*
 * Declares the single callback that carries the wheel's resting index.
 */
package com.rentanix.widget;

/**
 * Told the card index a {@link TouchWheelView} has come to rest on.
 */
public interface WheelViewSelectedIndexChangedListener {
	void OnWheelViewSelectedIndexChanged(int selectedIndex);
}
