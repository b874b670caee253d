/*
 * Lists books with a cover, title, author and a checkbox that shows whether each book already
 * belongs to a category. It uses the same row layout and cover loading as the category book list,
 * but over one fixed list kept by reference, with no sorting. The checkbox and divider visibility
 * are never set, so they keep the layout's defaults.
 */
package com.zalratec.books.talrarel.client.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.books.talrarel.model.BookInfo;
import com.zalratec.books.talrarel.ui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LibraryaddCategoryListAdapter extends SmallImageAdapterBase {
	/**
	 * This is the caller's own list, so the caller's edits appear after the view is notified.
	 */
	private final List<BookInfo> mCurrentShowBooks;

	private final SharedPreferences mPreferences;
	private final LayoutInflater mLayoutInflater;
	private final Context mContext;
	private final Drawable mDefaultCover;

	ViewTreeObserver.OnPreDrawListener mPreDrawListener;

	private static final String KEY = "sortType";

	public LibraryaddCategoryListAdapter(Context context,
			ArrayList<BookInfo> books) {
		super(context);
		mCurrentShowBooks = books;
		mPreferences = context.getSharedPreferences("firstTimePref", 0);
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		mDefaultCover = mContext.getResources().getDrawable(
				R.drawable.default_book_cover);

	}

	@Override
	public int getCount() {

		return mCurrentShowBooks == null ? 0 : mCurrentShowBooks.size();
	}

	@Override
	public Object getItem(int position) {

		// Unlike getCount, this has no null check and returns the BookInfo itself.
		return mCurrentShowBooks.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		View convertview = convertView;
		// A holder is made only for a newly inflated row, and recycled rows carry theirs in the
		// tag.
		if (convertView == null) {
			convertview = mLayoutInflater.inflate(
					R.layout.library_with_category_list_item, null);
			holder = new ItemHolder();

			holder.cover = (ImageView) convertview
					.findViewById(R.id.ImageView001);
			holder.title = (TextView) convertview
					.findViewById(R.id.TextView001);
			holder.author = (TextView) convertview
					.findViewById(R.id.TextView002);
			holder.checkBox = (CheckBox) convertview
					.findViewById(R.id.onShelfCheckBox01);
			holder.divider = convertview.findViewById(R.id.ViewDivider);
			convertview.setTag(holder);
		} else {
			holder = (ItemHolder) convertview.getTag();
		}
		BookInfo book = mCurrentShowBooks.get(position);
		new File(book.getBookCoverFullPath());

		// A cache miss shows the default cover, and the path is queued for loading only when the
		// file exists on disk.
		Drawable cachedImage = ImageCacheManager.getCachedImage(book
				.getBookCoverFullPath());
		if (cachedImage != null) {
			holder.cover.setImageDrawable(cachedImage);
		} else {
			holder.cover.setImageDrawable(mDefaultCover);
			if (ImageCacheManager.isImageHasCache(book.getBookCoverFullPath())) {
				enqueueRequest(book.getBookCoverFullPath());
			}
		}

		holder.title.setText(book.getBookName());
		// The author is always shown here, with no "Recent Read" case.
		holder.author.setText(book.getBookAuthor());
		// The checkbox is set both ways, because a recycled row would otherwise keep the last
		// book's state.
		if (book.getIsbelongToACategory()) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		// The base class gets the bound row after all fields are set, and its return value is
		// ignored.
		super.getView(position, convertview, parent);
		return convertview;
	}

	private class ItemHolder {
		TextView title;
		TextView author;
		ImageView cover;
		CheckBox checkBox;
		View divider;
	}
}
