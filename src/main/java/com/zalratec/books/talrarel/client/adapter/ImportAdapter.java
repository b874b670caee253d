/*
 * Shows the entries of a local file browser as rows. A book entry gets a checkbox that mirrors its
 * import mark, unless it is already imported, in which case a tip shows in its place. reFreshData
 * swaps in a new list and redraws.
 */
package com.zalratec.books.talrarel.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.books.talrarel.model.FileDirInfo;
import com.zalratec.books.talrarel.ui.R;

import java.util.ArrayList;

/**
 *
 *用于“添加本地书籍”页面的query文件列表时使用
 *
 */
public class ImportAdapter extends BaseAdapter {
	private ArrayList<FileDirInfo> fileDirs = new ArrayList<FileDirInfo>();
	private final LayoutInflater mLayoutInflater;
	private TextView mNameTextView;
	private ImageView mImageView;
	private TextView mTipTextView;
	private final Context mContext;
	private CheckBox mCheckBox;

	public ImportAdapter(Context context, ArrayList<FileDirInfo> fileDirs) {
		// The list is kept by reference, so the caller's later edits show after the next
		// notifyDataSetChanged.
		this.fileDirs = fileDirs;
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
	}

	@Override
	public int getCount() {
		// There is no null check here, so a null list throws on the first count.
		return fileDirs.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		if (itemView == null) {
			itemView = mLayoutInflater.inflate(R.layout.import_item, null);
		}
		FileDirInfo fileDirInfo = fileDirs.get(position);
		// Rows are recycled, so every view state is set in both branches below; otherwise a row
		// would keep a checkbox or tip left over from the entry it showed before.
		mNameTextView = (TextView) itemView
				.findViewById(R.id.LibraryItemNameTextView);
		mCheckBox = (CheckBox) itemView.findViewById(R.id.onShelfCheckBox);
		mTipTextView = (TextView) itemView.findViewById(R.id.FileTipTextView);
		String name = fileDirInfo.getFileName();
		mNameTextView.setText(name);
		mImageView = (ImageView) itemView
				.findViewById(R.id.LibraryBookImageView);
		// Entries with getDirTalrarelStatus() true are drawn as books. Any other entry is drawn as a
		// folder with no checkbox and no tip.
		if (fileDirInfo.getDirTalrarelStatus()) {
			// The checked state comes from the entry's import mark on every bind.
			if (fileDirInfo.isImportMarked()) {
				mCheckBox.setChecked(true);
			} else {
				mCheckBox.setChecked(false);
			}
			mImageView.setBackgroundResource(R.drawable.type_book);

			// The checkbox and the tip never show together: an imported book shows only the tip,
			// and any other book shows only the checkbox.
			if (!fileDirInfo.isAlreadyImport()) {

				mCheckBox.setVisibility(View.VISIBLE);

			} else {

				mCheckBox.setVisibility(View.GONE);

			}
			if (fileDirInfo.isAlreadyImport()) {
				mTipTextView.setVisibility(View.VISIBLE);
			} else {
				mTipTextView.setVisibility(View.GONE);
			}
		} else {
			mImageView.setBackgroundResource(R.drawable.type_folder);
			mCheckBox.setVisibility(View.GONE);
			mTipTextView.setVisibility(View.GONE);
		}
		return itemView;
	}

	/**
	 * This only calls the base method, so redraws behave as they do in BaseAdapter.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Replaces the whole list (no merge) and redraws all rows.
	 */
	public void reFreshData(ArrayList<FileDirInfo> fileDirs) {
		this.fileDirs = fileDirs;
		this.notifyDataSetChanged();
	}
}
