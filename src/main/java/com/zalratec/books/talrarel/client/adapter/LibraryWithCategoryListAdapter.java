/*
 * Shows a category's books with a cover, title and author, or the last read time under "Recent
 * Read", plus an optional on-shelf checkbox. It keeps two orders of the same BookInfo objects: the
 * caller's list as given, and a copy sorted by name. mCurrentShowBooks points at one of them,
 * chosen by the "sortType" flag in the "firstTimePref" preferences. Covers come from
 * ImageCacheManager, and a missing cover shows a default while its path is queued with the base
 * class.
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

import com.zalratec.books.talrarel.client.ui.LibraryWithCategoryActivity;
import com.zalratec.books.talrarel.model.BookInfo;
import com.zalratec.books.talrarel.ui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的分类中书籍适配器，可以自由选择是否使用已加入书架checkbox
 *
 *
 */
public class LibraryWithCategoryListAdapter extends SmallImageAdapterBase {
	/**
	 * This is a separate list over the same BookInfo objects, so sorting it never reorders the
	 * caller's list.
	 */
	private List<BookInfo> mBooksSortByAlphabet = new ArrayList<BookInfo>();
	/**
	 * This only points at one of the two lists and is never a third copy, so changes to it also
	 * change the list it points at.
	 */
	private List<BookInfo> mCurrentShowBooks;
	private ArrayList<BookInfo> mBookSortByTime;
	/**
	 * The stored flag is true when the key is absent, and true selects the time order (the
	 * caller's list).
	 */
	private static final String KEY = "sortType";
	private final SharedPreferences mPreferences;
	private final Context mContext;
	private final Drawable mDefaultCover;
	private int mCountOnShelf;
	private boolean mShowCheckBox;
	ViewTreeObserver.OnPreDrawListener mPreDrawListener;
	private final LayoutInflater mLayoutInflater;

	public LibraryWithCategoryListAdapter(Context context,
			ArrayList<BookInfo> books, boolean showCheckBox) {
		super(context);
		mShowCheckBox = showCheckBox;
		mBookSortByTime = books;
		// The copy must be filled before the sort, which works in place on mBooksSortByAlphabet.
		listCopy(books);
		sortBooksAlphabetically();
		mPreferences = context.getSharedPreferences("firstTimePref", 0);
		if (mPreferences.getBoolean(KEY, true)) {
			mCurrentShowBooks = mBookSortByTime;
		} else {
			mCurrentShowBooks = mBooksSortByAlphabet;
		}
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		mDefaultCover = mContext.getResources().getDrawable(
				R.drawable.default_book_cover);
		mPreDrawListener = null;
	}

	public void removeFromShelf(BookInfo bookInfo) {
		// Because mCurrentShowBooks is one of the other two lists, one of these calls finds
		// nothing left to remove. Each call drops only the first equal element. Nothing is redrawn
		// here, so the caller must notify.
		mCurrentShowBooks.remove(bookInfo);
		mBooksSortByAlphabet.remove(bookInfo);
		mBookSortByTime.remove(bookInfo);
	}

	/**
	 * A true argument stores true and shows the time order, while false shows the name order. The
	 * view is not refreshed here.
	 */
	public void sortAlphabetically(boolean isSorted) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.remove(KEY);
		editor.putBoolean(KEY, isSorted);
		editor.commit();
		if (isSorted) {
			mCurrentShowBooks = mBookSortByTime;
		} else {
			mCurrentShowBooks = mBooksSortByAlphabet;
		}
	}

	// sort by alphabet
	private void sortBooksAlphabetically() {
		// A stable insertion sort that ignores case. For "b","A","a": "A" moves ahead of "b", then
		// "a" passes "b" and stops after "A" (equal when case is ignored), giving "A","a","b". A
		// null book name throws.
		List<BookInfo> books = mBooksSortByAlphabet;
		int count = books.size();
		int i;
		int j;

		for (i = 1; i < count; i++) {
			final BookInfo temp = books.get(i);

			for (j = i; j > 0; j--) {
				final BookInfo info = books.get(j - 1);
				if (temp.getBookName().compareToIgnoreCase(info.getBookName()) < 0) {
					books.set(j, info);
				} else {
					break;
				}
			}
			// j is 0, or the slot just after the first earlier name that is not greater than temp.
			books.set(j, temp);
		}
	}

	private void listCopy(List<BookInfo> books) {
		for (BookInfo bookInfo : books) {
			mBooksSortByAlphabet.add(bookInfo);
		}
	}

	@Override
	public int getCount() {
		return mCurrentShowBooks == null ? 0 : mCurrentShowBooks.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike the adapters that return positions, this returns the BookInfo itself.
		return mCurrentShowBooks == null ? null : mCurrentShowBooks
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The old time list is cleared only when it is a different object from books, since clearing
	 * the same object would empty the new data. Clearing it also empties the list the caller
	 * passed earlier.
	 */
	public void setData(ArrayList<BookInfo> books) {
		if (mBooksSortByAlphabet != null) {
			mBooksSortByAlphabet.clear();
		}
		if (mBookSortByTime != null && mBookSortByTime != books) {
			mBookSortByTime.clear();
		}
		// This test must run before mBookSortByTime is reassigned below. When the name order is
		// showing, mCurrentShowBooks already points at the refilled sorted list.
		if (mCurrentShowBooks == mBookSortByTime) {
			mCurrentShowBooks = books;
		}
		mBookSortByTime = books;
		listCopy(books);
		sortBooksAlphabetically();

		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		View convertview = convertView;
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
		// Both visibilities are set on every bind, because recycled rows carry over their old
		// state.
		holder.checkBox.setVisibility(mShowCheckBox ? View.VISIBLE : View.GONE);
		holder.divider.setVisibility(mShowCheckBox ? View.VISIBLE : View.GONE);
		BookInfo book = mCurrentShowBooks.get(position);
		new File(book.getBookCoverFullPath());

		// A hit yields a new drawable over the cached bitmap. A miss happens when the path was
		// never loaded or its bitmap was collected; it shows the default cover and queues a load
		// only if the file exists.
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
		// Any count above zero marks the book as on the shelf.
		if (book.getIs_book_on_shelf() > 0) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		holder.title.setText(book.getBookName());

		// This reads a static field of the activity, which must be non-null whenever rows are
		// bound.
		if (LibraryWithCategoryActivity.mSelectCateName
				.equals("Recent Read")) {
			holder.author.setText(book.getLast_read_time());
		} else {
			holder.author.setText(book.getBookAuthor());
		}

		// The base class's result is ignored, and the row bound here is returned.
		super.getView(position, convertview, parent);

		return convertview;
	}

	@Override
	protected void enqueueRequest(String fileName) {
		super.enqueueRequest(fileName);
	}

	private class ItemHolder {
		TextView title;
		TextView author;
		ImageView cover;
		CheckBox checkBox;
		View divider;
	}

}
