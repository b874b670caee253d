/*
 * Fills a list with one row per WebsiteInfo, inflated from epub_website_item, showing the site's
 * name, its summary and an icon picked from the trimmed name. getCount allows a null list, and
 * getItem returns the position rather than the website. The three view fields are found again and
 * overwritten on every getView call, so they always point at the row bound last.
 */
package com.zalratec.books.talrarel.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.books.talrarel.model.WebsiteInfo;
import com.zalratec.books.talrarel.ui.R;

import java.util.ArrayList;

public class EpubWebsitListAdapter extends BaseAdapter {
    private final LayoutInflater mLayoutInflater;
    private final Context mContext;
    /**
     * This list is replaced by the constructor's argument, which is kept by reference and may be
     * null.
     */
    private ArrayList<WebsiteInfo> mWebsites = new ArrayList<>();

    private ImageView mImageView;
    private TextView mNameTextView;
    private TextView mSummaryTextView;

    public EpubWebsitListAdapter(Context context, ArrayList<WebsiteInfo> Websites) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        this.mWebsites = Websites;
    }

    @Override
    public int getCount() {
        // A null list shows zero rows, so getView is never asked for a position in it.
        return mWebsites == null ? 0 : mWebsites.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the WebsiteInfo, so a caller must index its own list to
        // get the website.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (itemView == null) {
            // A recycled row is reused as it is, so every view in it must be set again below.
            itemView = mLayoutInflater.inflate(
                    R.layout.epub_website_item, null);
        }

        // The position must be below the list size; getCount keeps the list view within that
        // range.
        WebsiteInfo website = mWebsites.get(position);

        //+++ get all element views
        mImageView = (ImageView) itemView.findViewById(R.id.WebsiteImageView);
        // No holder is kept, so each bind looks the views up again.
        mNameTextView = (TextView) itemView
                .findViewById(R.id.WebsiteNameTextView);
        mSummaryTextView = (TextView) itemView
                .findViewById(R.id.WebsitesummaryTextView);

        //+++ set icon for epub Website

        String webSiteName = website.getWebName().trim();
        // Exact names are tested first and substrings after, so order decides ties: a name holding
        // both "ManyBooks" and "Gutenberg" gets the ManyBooks icon. The last tests lowercase the
        // name, so for example "Avayewn Shelf" still matches "avayewn".
        if (webSiteName.equals("Blazer")) {
             mImageView.setBackgroundResource(R.drawable.blazer_icon);
            } else if (webSiteName.equals("Public Domain Books")) {
                mImageView.setBackgroundResource(R.drawable.feedbooks_icon);
            } else if (webSiteName.equals("Original Books")) {
                mImageView.setBackgroundResource(R.drawable.feedbooks_icon);
            } else if (webSiteName.equals("Recent eBooks")) {
                mImageView.setBackgroundResource(R.drawable.gutenberg_icon);
            } else if (webSiteName.equals("Rss Feed of Recent eBooks")) {
                mImageView.setBackgroundResource(R.drawable.gutenberg_icon);
            } else if (webSiteName.equals("Top 100")) {
                mImageView.setBackgroundResource(R.drawable.gutenberg_icon);
            } else if (webSiteName.contains("ManyBooks")) {
                mImageView.setBackgroundResource(R.drawable.manybooks_icon);
            } else if (webSiteName.contains("Gutenberg")) {
                mImageView.setBackgroundResource(R.drawable.gutenberg_icon);
            } else if (webSiteName.toLowerCase().contains(mContext.getString(R.string.shucang))) {
                mImageView.setBackgroundResource(R.drawable.shucang_icon);
            }else if (webSiteName.toLowerCase().contains(mContext.getString(R.string.shucang))) {
                mImageView.setBackgroundResource(R.drawable.shucang_icon);
            }else if (webSiteName.toLowerCase().contains("avayewn")) {
                mImageView.setBackgroundResource(R.drawable.avayewn_icon);
            } else {
                // Any name that no test above matches gets the generic category icon.
                mImageView.setBackgroundResource(R.drawable.ebook_category_list_icon);
            } 

        //+++ set name
        mNameTextView.setText(website.getWebName());
        mSummaryTextView.setText(website.getWebSummary());

        return itemView;
    }
}
