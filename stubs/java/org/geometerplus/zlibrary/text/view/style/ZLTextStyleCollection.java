/*
 * Stand-in for the reader engine's text styles: only the base style, its font family and size.
 */
package org.geometerplus.zlibrary.text.view.style;

import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;

public class ZLTextStyleCollection {
	public static class ZLTextBaseStyle {
		public final ZLStringOption FontFamilyOption = new ZLStringOption("Reader", "FontFamily", "Sans");
		public final ZLIntegerRangeOption FontSizeOption = new ZLIntegerRangeOption("Reader", "FontSize", 5, 50, 18);

		public String getFontFamily() {
			return FontFamilyOption.getValue();
		}
	}

	private static final ZLTextStyleCollection ourInstance = new ZLTextStyleCollection();
	/**
	 * Only the base style here; FBReader's collection also loads a style for each text kind.
	 */
	private final ZLTextBaseStyle myBaseStyle = new ZLTextBaseStyle();

	public static ZLTextStyleCollection Instance() {
		return ourInstance;
	}

	public ZLTextBaseStyle getBaseStyle() {
		return myBaseStyle;
	}
}
