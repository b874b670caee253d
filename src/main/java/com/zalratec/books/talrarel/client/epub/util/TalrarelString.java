/*
 * Pairs a string with a modified flag; the one-argument constructor marks it modified, and neither
 * constructor sets modifiedString.
 */
package com.zalratec.books.talrarel.client.epub.util;

public class TalrarelString {

	public String string;
	public String modifiedString;
	public boolean isModified = false;

	public TalrarelString(String str, boolean bModified) {
		string = str;
		isModified = bModified;

	}

	public TalrarelString(String str) {
		this(str, true);
	}

}
