/*
 * Adds a shelf row's book, a cover-query flag and a cross-fade drawable to the book view holder.
 */
package com.zalratec.books.talrarel.client.viewholder;

import com.zalratec.books.talrarel.client.adapter.CrossFadeDrawable;
import com.zalratec.books.talrarel.model.BookInfo;

public class ShelfBookViewHolder extends BookViewHolder {
	public boolean queryCover;
	public BookInfo bookInfo;
	public CrossFadeDrawable transition;
}
