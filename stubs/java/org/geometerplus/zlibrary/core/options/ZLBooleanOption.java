/*
 * Stand-in for the reader engine's boolean option (see ZLOption).
 */
package org.geometerplus.zlibrary.core.options;

public class ZLBooleanOption extends ZLOption {
	private final boolean myDefault;

	public ZLBooleanOption(String group, String name, boolean defaultValue) {
		super(group, name);
		myDefault = defaultValue;
	}

	public boolean getValue() {
		return preferences().getBoolean(myName, myDefault);
	}

	public void setValue(boolean value) {
		preferences().edit().putBoolean(myName, value).apply();
	}
}
