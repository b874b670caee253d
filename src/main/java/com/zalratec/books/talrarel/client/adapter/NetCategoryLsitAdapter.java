/*
 * Shows catalogue categories in the same list item layout as the book list, using only the title
 * line. Rows are built directly from the CateLogInfo list given to the constructor; a null list
 * gives a count of zero.
 */
package com.zalratec.books.talrarel.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.books.talrarel.model.CateLogInfo;
import com.zalratec.books.talrarel.ui.R;

import java.util.ArrayList;

public class NetCategoryLsitAdapter extends BaseAdapter{
	private final LayoutInflater mLayoutInflater;
	private ArrayList<CateLogInfo> mCateLogList = new ArrayList<CateLogInfo>(); 
	
	private TextView mCateNameTextView;
	private TextView mCateAuthorTextView;
	private ImageView mImageView;
	
	public NetCategoryLsitAdapter(Context context, ArrayList<CateLogInfo> list) {
		this.mCateLogList = list;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		
		return mCateLogList == null ? 0 : mCateLogList.size();
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup paren) {
		View view=convertView;
		if (view == null) {
			view=mLayoutInflater.inflate(R.layout.new_category_list_item, null);
		}
		mImageView=(ImageView)view.findViewById(R.id.NetCatefgory_ImageView);
		mCateNameTextView=(TextView)view.findViewById(R.id.NetCatefgory_BookNameTextView);
		mCateAuthorTextView=(TextView)view.findViewById(R.id.NetCatefgory_BookContentTextView);
		
		CateLogInfo cateLogInfo = mCateLogList.get(position);
		
		String title = cateLogInfo.getTitle();
		// Removes every "Series-" or "series-" occurrence and upper-cases the first remaining
		// character, e.g. "series-fantasy" becomes "Fantasy"; titles without either marker are
		// shown unchanged.
		if (title.contains("Series-") || title.contains("series-")) {
			title = title.replace("Series-", "").replace("series-", "");
			char firstChar = title.charAt(0);
			title = String.valueOf(firstChar).toUpperCase()
					+ title.substring(1);
		}
		
		mCateNameTextView.setText(title);
		// Category rows have no second line, so it is hidden on every bind, recycled views
		// included.
		mCateAuthorTextView.setVisibility(View.GONE);
		return view;
	}

}
