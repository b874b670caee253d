package com.zalratec.books.talrarel.client.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Book button view holder, hold containing view elements.
 */
public class BookViewHolder {
	/**
	 * Public fields with no setters; the code using the holder fills them directly.
	 */
	public ImageView cover;
	public TextView title;
	public TextView author;
}
