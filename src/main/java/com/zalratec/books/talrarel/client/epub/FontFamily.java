/*
 * Maps font family names to a font type code.
 */
package com.zalratec.books.talrarel.client.epub;

public class FontFamily {
    public static final int FONT_TYPE_SYSTEM = 1;
    public static final int FONT_TYPE_EXTERNAL = 2;
    public static final String FONT_FAMILY_SANS = "Sans";
    public static final String FONT_FAMILY_SERIF = "Serif";
    public static final String FONT_FAMILY_GEORGIA = "Georgia";
    public static final String FONT_FAMILY_ZACHARY = "Zachary";
    public static final String FONT_FAMILY_ACCIDENTAL = "Accidental";
    public static final String FONT_FAMILY_ZAP_CHANCE="Zap-Chance";
    public static final String FONT_FAMILY_BANK_GOTHIC_LIGHT = "Bank Gothic Light";
    public static final String FONT_FAMILY_OLD_ENGLISH = "Old English";
    
    /**
     * Only "Sans" and "Serif" count as system fonts. Every other value, including null and unknown
     * names, returns FONT_TYPE_EXTERNAL.
     */
    public static int getFontType(String fontFamily) {
        if (FONT_FAMILY_SANS.equals(fontFamily) || FONT_FAMILY_SERIF.equals(fontFamily)) {
            return FONT_TYPE_SYSTEM;
        } else {
            return FONT_TYPE_EXTERNAL;
        }
        
    }
}
