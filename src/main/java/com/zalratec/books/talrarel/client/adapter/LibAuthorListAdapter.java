/*
 * Lists authors by name, each beside the same author icon, using the row layout the library
 * category list uses.
 */
package com.zalratec.books.talrarel.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.books.talrarel.model.AuthorInfo;
import com.zalratec.books.talrarel.ui.R;

import java.util.ArrayList;

public class LibAuthorListAdapter extends BaseAdapter {
	private ArrayList<AuthorInfo> mAuthors = new ArrayList<AuthorInfo>();
	private final LayoutInflater mLayoutInflater;
	private TextView mAuthorNameTextView;
	private ImageView mImageView;
	private final Context mContext;

	public LibAuthorListAdapter(Context context,
			ArrayList<AuthorInfo> authors) {
		this.mAuthors = authors;
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return mAuthors == null ? 0 : mAuthors.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the AuthorInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View ItemView = convertView;
		if (ItemView == null) {
			ItemView = mLayoutInflater.inflate(
					R.layout.lib_category_list_item, null);
		}

		// No holder is kept, so the views are looked up on each bind.
		mImageView = (ImageView) ItemView
				.findViewById(R.id.LibCategoryImageView);
		mAuthorNameTextView = (TextView) ItemView
				.findViewById(R.id.LibCategoryItemNameTextView);
		// Every row gets the same icon, loaded from resources again on each bind.
		mImageView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_author_list));
		mAuthorNameTextView.setText(mAuthors.get(position).getAuthorName());
		return ItemView;
	}
}
