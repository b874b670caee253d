/*
 * Stand-in for the reader engine's string option (see ZLOption).
 */
package org.geometerplus.zlibrary.core.options;

public class ZLStringOption extends ZLOption {
	private final String myDefault;

	public ZLStringOption(String group, String name, String defaultValue) {
		super(group, name);
		myDefault = defaultValue;
	}

	public String getValue() {
		return preferences().getString(myName, myDefault);
	}

	public void setValue(String value) {
		preferences().edit().putString(myName, value).apply();
	}
}
