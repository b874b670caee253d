/*
 * Supplies spinner rows from a string array, optionally as a font picker where each row is drawn
 * in the typeface it names. With the fonts flag, the typefaces are loaded once in the constructor
 * and getItem returns a Typeface instead of the string. The closed spinner and its dropdown share
 * one view-building path and differ only in the text size they set.
 */
package com.zalratec.books.talrarel.client.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalratec.books.talrarel.Utilities.tool.BreakTextUtil;
import com.zalratec.books.talrarel.ui.R;

public class MySpinnerAdapter extends BaseAdapter {


	private LayoutInflater mInflater;
	private Context mContext;
	private boolean mIsFonts;
	private Typeface[] mTypeFaces;
	private String[] mContent;

	public MySpinnerAdapter(Context context, String[] content, boolean isFonts) {
		mContext = context;
		mContent = content;
		mIsFonts = isFonts;
		mInflater = LayoutInflater.from(context);
		if(mIsFonts){
			loadTypeFace();
		}
	}

	public int getCount() {
		return mContent.length;
	}

	public Object getItem(int position) {
		// In font mode the index must fall in the typeface array filled by loadTypeFace.
		return mIsFonts ? mTypeFaces[position] : mContent[position];
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		TextView view = createItemView(convertView);
		view.setTextSize(BreakTextUtil.dipToPixel(20));

		setContent(view, position);
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		TextView view = createItemView(convertView);
		view.setTextSize(BreakTextUtil.dipToPixel(15));
		setContent(view, position);
		return view;
	}
	
	private void setContent(TextView view, int position)
	{
		if (mIsFonts) {
			view.setTypeface(mTypeFaces[position]);
		}
		view.setText(mContent[position]);				
	}

	/**
	 * Reuses convertView through the holder in its tag; a new view is inflated only when the list
	 * has none to recycle.
	 */
	private TextView createItemView(View convertView) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = (TextView) mInflater.inflate(mContext.getResources()
					.getLayout(R.layout.spinner_txt_view), null);
			holder.text = (TextView) convertView;
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		return holder.text;
	}

	private class ViewHolder {
		TextView text;
	}

	/**
	 *  加载Assets目录下的字体，点击Spinner弹出的列表显示每个字体。
	 */
	private void loadTypeFace() {
		// At least five slots are allocated. Slots 0 and 1 are the system sans-serif and serif
		// faces, and each later entry names a file in the assets fonts folder, e.g. content
		// {"A","B","Kai"} loads fonts/Kai.ttf into slot 2.
		mTypeFaces = new Typeface[Math.max(5, mContent.length)];
		AssetManager mgr = mContext.getAssets();

		mTypeFaces[0] = Typeface.SANS_SERIF;
		mTypeFaces[1] = Typeface.SERIF;
		int len = mContent.length;
		for (int i = 2; i < len; i++) {
			mTypeFaces[i] = Typeface.createFromAsset(mgr, "fonts/"
					+ mContent[i] + ".ttf");
		}
	}

}
