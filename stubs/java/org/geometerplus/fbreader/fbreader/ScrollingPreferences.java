/*
 * Stand-in for the reader engine's page turning preferences. The widget turns pages on a flick
 * while FlickOption is on; the other two are only kept.
 */
package org.geometerplus.fbreader.fbreader;

import org.geometerplus.zlibrary.core.options.ZLBooleanOption;

public class ScrollingPreferences {
	private static final ScrollingPreferences ourInstance = new ScrollingPreferences();

	public static ScrollingPreferences Instance() {
		return ourInstance;
	}

	public final ZLBooleanOption FlickOption = new ZLBooleanOption("Reader", "Flick", true);
	public final ZLBooleanOption AnimateOption = new ZLBooleanOption("Reader", "Animate", true);
	public final ZLBooleanOption HorizontalOption = new ZLBooleanOption("Reader", "Horizontal", true);
}
