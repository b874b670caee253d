/*
 * Holds a test for strings that are null or have no characters.
 */
package com.talrarel.ads.util;

public final class StringUtil {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
