/*
 * Forwards to Environment so callers get the external storage directory and its state through this
 * class.
 */
package com.zalratec.books.talrarel.Utilities.tool;

import android.os.Environment;

import java.io.File;

/**
 * The external storage that holds the app's books, asked of the platform in one place.
 */
public class StorageHelper {

	public static File getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory();
	}

	public static String getExternalStorageState() {
		return Environment.getExternalStorageState();
	}
}
