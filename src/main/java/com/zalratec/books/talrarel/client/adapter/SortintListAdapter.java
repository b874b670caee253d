/*
 * Shows a list of local books with cover, name and author, using the base class's request thread
 * to load covers that ImageCacheManager does not yet hold. getView shows the default cover
 * meanwhile and enqueues the cover path. Once the thread empties its queue, the base class redraws
 * the list and getView then finds the cached image.
 */
package com.zalratec.books.talrarel.client.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.books.talrarel.client.viewholder.BookViewHolder;
import com.zalratec.books.talrarel.model.BookInfo;
import com.zalratec.books.talrarel.ui.BookShelfActivity;
import com.zalratec.books.talrarel.ui.R;

import java.util.ArrayList;

public class SortintListAdapter extends SmallImageAdapterBase {

	private final LayoutInflater mLayoutInflater;
	private final Context mContext;
	private ArrayList<BookInfo> mBooks = new ArrayList<BookInfo>();
	public SortintListAdapter(Context c, ArrayList<BookInfo> books) {
		super(c);
		this.mBooks = books;
		this.mContext = c;
		mLayoutInflater = LayoutInflater.from(mContext);
		// BookShelfActivity.INSTANCE must already exist when this adapter is built.
		mDefaultCover=BookShelfActivity.INSTANCE.getDefaultCover();
	}

	@Override
	public int getCount() {
		return mBooks == null ? 0 : mBooks.size();
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	/**
	 * Returns the position itself, not the book.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		BookViewHolder viewHolder;
		ImageView cover;
		TextView title;
		TextView author;

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.sort_book_list_item,
					null);
			viewHolder = new BookViewHolder();
			viewHolder.cover = (ImageView) convertView
					.findViewById(R.id.sort_bookcover);
			cover = viewHolder.cover;
			title = (TextView) convertView.findViewById(R.id.line1);
			viewHolder.title = title;
			author = (TextView) convertView.findViewById(R.id.line2);
			viewHolder.author = author;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BookViewHolder) convertView.getTag();
			title = viewHolder.title;
			cover = viewHolder.cover;
			author = viewHolder.author;
		}

		// Clamps the position into the list: with 3 books, position 5 shows the book at index 2.
		if (position < 0) {
			position = 0;
		}
		if (position >= mBooks.size()) {
			position = mBooks.size() - 1;
		}
		BookInfo book = mBooks.get(position);
		Drawable drawable = ImageCacheManager.getCachedImage(book
				.getBookCoverFullPath());

		if (drawable != null) {
			viewHolder.cover.setImageDrawable(drawable);
		} else {
			viewHolder.cover
					.setImageDrawable(mDefaultCover);
			// Only paths for which isImageHasCache is true are queued; the others keep the default
			// cover.
			if (ImageCacheManager.isImageHasCache(book.getBookCoverFullPath())) {
				enqueueRequest(book.getBookCoverFullPath());
			}
		}
		title.setText(book.getBookName());
		author.setText(book.getBookAuthor());

		// The base call registers the pre-draw listener on the first row, which starts the request
		// thread one second later.
		super.getView(position, convertView, parent);
		return convertView;
	}
	private FastBitmapDrawable mDefaultCover;
	public void refreshData() {
		notifyDataSetChanged();
	}
}
