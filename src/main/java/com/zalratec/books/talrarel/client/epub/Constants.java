/*
 * Holds the books root directory from SDcardIO and a hidden cache directory under it, both set
 * when the class initializes.
 */
package com.zalratec.books.talrarel.client.epub;

import com.zalratec.books.talrarel.Utilities.tool.SDcardIO;

public abstract class Constants {
    public static String BOOKS_DIRECTORY = SDcardIO.getTalrarelRootPath();
    public static String CACHE_DIRECTORY = BOOKS_DIRECTORY + "/.TalrarelReaderCache";
}
