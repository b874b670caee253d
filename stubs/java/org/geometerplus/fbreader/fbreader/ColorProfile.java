/*
 * Stand-in for the reader engine's colour profiles: "defaultLight" (black on white) and
 * "defaultDark" (light grey on dark grey), each colour an option.
 */
package org.geometerplus.fbreader.fbreader;

import java.util.HashMap;

import org.geometerplus.zlibrary.core.options.ZLColorOption;
import org.geometerplus.zlibrary.core.util.ZLColor;

public class ColorProfile {
	public static final String DAY = "defaultLight";
	public static final String NIGHT = "defaultDark";

	private static final HashMap<String, ColorProfile> ourProfiles = new HashMap<String, ColorProfile>();

	public static ColorProfile get(String name) {
		ColorProfile profile = ourProfiles.get(name);
		if (profile == null) {
			profile = new ColorProfile(name);
			ourProfiles.put(name, profile);
		}
		return profile;
	}

	public final ZLColorOption BackgroundOption;
	public final ZLColorOption RegularTextOption;
	public final ZLColorOption HighlightingOption;

	/**
	 * Three colours only; FBReader's profiles also hold wallpaper, selection and hyperlink
	 * colours.
	 */
	private ColorProfile(String name) {
		final boolean night = NIGHT.equals(name);
		BackgroundOption = new ZLColorOption("Reader", "ColorProfile." + name + ".Background", new ZLColor(night ? 0x1E1E1E : 0xFFFFFF));
		RegularTextOption = new ZLColorOption("Reader", "ColorProfile." + name + ".RegularText", new ZLColor(night ? 0xC8C8C8 : 0x000000));
		HighlightingOption = new ZLColorOption("Reader", "ColorProfile." + name + ".Highlighting", new ZLColor(night ? 0x6E5A00 : 0xFFE066));
	}
}
