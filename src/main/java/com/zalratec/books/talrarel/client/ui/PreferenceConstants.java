package com.zalratec.books.talrarel.client.ui;

/**
 * Non-ui constants for referring to preference identifiers.
 */
public interface PreferenceConstants {
	
    // Preference constants
    String FIRST_TIME_PREF = "firstTimePref";
    /**
     * Interface fields are implicitly public static final, so the modifiers below add nothing.
     */
    String TO_DOWNLOAD_BOOK_PREF = "toDownLoadBookPref";
    
    public static final String ROTATE_SCREEN_PREF = "rotateScreenPref";
    public static final String SORT_ORDER_PREF = "sortOrderPref";

}
