/*
 * Extends DefaultHandler2 with a book field and a book list, overriding no parsing callbacks.
 */
package com.zalratec.books.talrarel.client.manybookssite;

import java.util.ArrayList;

import org.xml.sax.ext.DefaultHandler2;

public class GutenbergHandle extends DefaultHandler2 {

	private final String TAG = "ManyBooksHandle";
	ManybooksBook mBook;
	private ArrayList<ManybooksBook> mData;
}
