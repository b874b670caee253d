/*
 * Stand-in for the reader engine's colour option (see ZLOption), stored as an RGB int.
 */
package org.geometerplus.zlibrary.core.options;

import org.geometerplus.zlibrary.core.util.ZLColor;

public class ZLColorOption extends ZLOption {
	private final ZLColor myDefault;

	public ZLColorOption(String group, String name, ZLColor defaultValue) {
		super(group, name);
		myDefault = defaultValue;
	}

	/**
	 * No setter here, unlike FBReader's colour option.
	 */
	public ZLColor getValue() {
		return new ZLColor(preferences().getInt(myName, myDefault.intValue()));
	}
}
