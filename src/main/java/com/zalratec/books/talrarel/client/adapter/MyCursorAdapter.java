/*
 * Backs the bookshelf grid with rows from a database cursor that the activity supplies. Each row
 * becomes a BookInfo on a reused ShelfBookViewHolder: newView inflates an item and attaches the
 * holder and a cross-fade drawable, and bindView fills it. While the activity reports a fling or a
 * pending cover update, rows get the shared default cover and are flagged in queryCover. Otherwise
 * the cover comes from ImageUtilities' cache, and the title is shown as text whenever that lookup
 * yields the default.
 */
package com.zalratec.books.talrarel.client.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.books.talrarel.Utilities.tool.ImageUtilities;
import com.zalratec.books.talrarel.client.viewholder.ShelfBookViewHolder;
import com.zalratec.books.talrarel.model.BookInfo;
import com.zalratec.books.talrarel.ui.BookShelfActivity;
import com.zalratec.books.talrarel.ui.R;

public class MyCursorAdapter extends CursorAdapter {
	private final LayoutInflater mInflater;
	private Cursor mCursor;
	/**
	 * Default cover scaled to COVER_WIDTH x COVER_HEIGHT; one bitmap is shared by the default
	 * drawable and by every item's cross-fade drawable.
	 */
	private Bitmap mDefaultCoverBitmap;
	private FastBitmapDrawable mDefaultCover;
	BookShelfActivity mContext;

	public MyCursorAdapter(BookShelfActivity context) {
		super(context, context.getCursor());
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_book_cover);
		mDefaultCoverBitmap = Bitmap.createScaledBitmap(bmp,
				ImageUtilities.COVER_WIDTH, ImageUtilities.COVER_HEIGHT, false);
		mDefaultCover = new FastBitmapDrawable(mDefaultCoverBitmap);
		bmp.recycle();

	}

	/**
	 * Rebuilds the default drawable lazily if it has been cleared, and reuses the scaled bitmap
	 * when it still exists; repeated calls return the same instance.
	 */
	public FastBitmapDrawable getDefaultCover() {
		if (mDefaultCover == null) {
			if (mDefaultCoverBitmap == null) {
				Bitmap bmp = BitmapFactory.decodeResource(
						mContext.getResources(),
						R.drawable.default_book_cover);
				mDefaultCoverBitmap = Bitmap.createScaledBitmap(bmp,
						ImageUtilities.COVER_WIDTH,
						ImageUtilities.COVER_HEIGHT, false);
				bmp.recycle();
			}
			mDefaultCover = new FastBitmapDrawable(mDefaultCoverBitmap);
		}
		return mDefaultCover;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Columns are looked up by name, so the activity's cursor must project all six; a column
		// it lacks yields index -1.
		String bNameString = cursor.getString(cursor
				.getColumnIndex("book_name"));
		String bCoverString = cursor.getString(cursor
				.getColumnIndex("book_cover_path"));
		String bPathString = cursor.getString(cursor
				.getColumnIndex("book_directory_sdcard_path"));

		String bookSource = cursor.getString(cursor
				.getColumnIndex("book_source"));
		String bookDownloadUrl = cursor.getString(cursor
				.getColumnIndex("book_download_url"));
		String bookAuthor = cursor.getString(cursor
				.getColumnIndex("book_author"));

		ShelfBookViewHolder holder = (ShelfBookViewHolder) view.getTag();
		holder.bookInfo = new BookInfo();
		holder.bookInfo.setBookCoverFullPath(bCoverString);
		holder.bookInfo.setBookName(bNameString);
		holder.bookInfo.setBookDirPath(bPathString);

		holder.bookInfo.setBookSource(bookSource);
		holder.bookInfo.setBookDownLoadURL(bookDownloadUrl);
		holder.bookInfo.setBookAuthor(bookAuthor);

		// During a fling no cache lookup happens at all; queryCover = true records that this row
		// still shows the placeholder.
		if (mContext.getScrollState() == OnScrollListener.SCROLL_STATE_FLING
				|| mContext.isPendingCoversUpdate()) {
			holder.title.setVisibility(View.VISIBLE);
			holder.cover.setBackgroundDrawable(mDefaultCover);
			holder.title.setText(bNameString);
			holder.queryCover = true;

		} else {

			Drawable cover = ImageUtilities.getCachedCover(bCoverString,
					mDefaultCover, bookSource);
			holder.cover.setBackgroundDrawable(cover);

			// Identity comparison with the default drawable passed in: when that same instance
			// comes back, the row shows the title as text; any other drawable is treated as a real
			// cover and hides the title.
			if (cover == mDefaultCover) {
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(bNameString);
			} else {
				holder.title.setVisibility(View.GONE);
			}

			holder.queryCover = false;

		}

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.night_item, parent, false);
		ShelfBookViewHolder holder = new ShelfBookViewHolder();
		holder.title = (TextView) view
				.findViewById(R.id.ItemText);
		holder.cover = (ImageView) view.findViewById(R.id.ItemImage);

		CrossFadeDrawable back = null;

		back = new CrossFadeDrawable(mDefaultCoverBitmap, null);
		// The callback directs invalidations from the cross-fade drawable to this item view so it
		// redraws.
		back.setCallback(view);
		back.setCrossFadeEnabled(true);

		// Kept on the holder only; it is not placed on the ImageView here.
		holder.transition = back;
		view.setTag(holder);
		return view;
	}

}
