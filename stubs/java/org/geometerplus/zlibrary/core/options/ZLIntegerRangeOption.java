/*
 * Stand-in for the reader engine's bounded integer option (see ZLOption): values outside the
 * range are stored as the nearest bound.
 */
package org.geometerplus.zlibrary.core.options;

public class ZLIntegerRangeOption extends ZLOption {
	private final int myMin;
	private final int myMax;
	private final int myDefault;

	public ZLIntegerRangeOption(String group, String name, int minValue, int maxValue, int defaultValue) {
		super(group, name);
		myMin = minValue;
		myMax = maxValue;
		myDefault = defaultValue;
	}

	public int getValue() {
		return preferences().getInt(myName, myDefault);
	}

	public void setValue(int value) {
		preferences().edit().putInt(myName, Math.max(myMin, Math.min(myMax, value))).apply();
	}
}
