/*
 * Binds library category names to rows and caches each row's views in a holder stored as the row's
 * tag. The icon is chosen by an exact name match against four constants, and any other name gets
 * the local collection icon. The "Latest Read" category is shown with the label "Recent Read".
 */
package com.zalratec.books.talrarel.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.books.talrarel.model.LibCategoryInfo;
import com.zalratec.books.talrarel.ui.R;

import java.util.ArrayList;

/**
 * 图书馆分类列表加载数据的适配器
 *
 */
public class LibCateListAdapter extends BaseAdapter {
	private ArrayList<LibCategoryInfo> mLibCategories = new ArrayList<LibCategoryInfo>();
	private final LayoutInflater mLayoutInflater;
	private TextView mLibCateNameTextView;
	private ImageView mImageView;
	private final Context mContext;
	/**
	 * These names are compared with equals, so the match is case-sensitive: a category named "all"
	 * gets the local collection icon.
	 */
	private static final String ALL="All";
	private static final String AUTHOR="Author";
	private static final String LATEST_READ="Latest Read";
	private static final String MY_FAVOURITE="My Favorites";
	public LibCateListAdapter(Context context,
			ArrayList<LibCategoryInfo> mLibCategories) {
		this.mLibCategories = mLibCategories;
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
	}

	@Override
	public int getCount() {
		return mLibCategories == null ? 0 : mLibCategories.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder=null;
		View convertview=convertView;
		// A holder is made only when a row is inflated, so a recycled row must have come from this
		// adapter to carry one in its tag.
		if (convertView == null) {
			convertview = mLayoutInflater.inflate(
					R.layout.lib_category_list_item, null);
			holder=new ItemHolder();
			holder.icon=(ImageView) convertview.findViewById(R.id.LibCategoryImageView);
			holder.text=(TextView) convertview.findViewById(R.id.LibCategoryItemNameTextView);
			convertview.setTag(holder);
		}else{
			holder=(ItemHolder) convertview.getTag();
		}
		
		// The stored name is shown first, and the "Latest Read" branch below overwrites it. Each
		// bind sets the text again, so a reused row never keeps the old label.
		holder.text.setText(mLibCategories.get(position).getName());
		ImageView image=holder.icon;
		  // The name is read from the list for each test, and a null name would throw here.
		  if(mLibCategories.get(position).getName().equals(MY_FAVOURITE))
			 image.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_favor));
		 else if(mLibCategories.get(position).getName().equals(AUTHOR))
			 image.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_author));
		 else if(mLibCategories.get(position).getName().equals(ALL))
			 image.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_all));
		 else if(mLibCategories.get(position).getName().equals(LATEST_READ)){
			 image.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_latest_read));
			 // Only the shown label changes; the category object still holds "Latest Read".
			 holder.text.setText("Recent Read");
		 }
		else 
			image.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_local_collection));
		
		return convertview;
	}
	
	/**
	 * Holds a row's views so that binding a recycled row skips findViewById.
	 */
	private class ItemHolder{
		 TextView  text;
		 ImageView  icon;
	}
	
}
