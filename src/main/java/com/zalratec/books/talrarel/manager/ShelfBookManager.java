/*
 * Keeps one shared manager. refreshShelfData asks DatabaseManager for the books on the shelf and
 * stores the result in the static books list.
 */
package com.zalratec.books.talrarel.manager;

import android.content.Context;

import com.zalratec.books.talrarel.model.BookInfo;

import java.util.ArrayList;

public class ShelfBookManager {
	/**
	 * refreshShelfData replaces this reference rather than filling the list, so code that held the
	 * earlier list keeps the old contents.
	 */
	public static ArrayList<BookInfo>books = new ArrayList<BookInfo>();
	
	static ShelfBookManager instance;
	Context mContext;
	
	public static ShelfBookManager getInstance(Context context) {
		
		if (instance == null) {
			instance = new ShelfBookManager(context);
		}

		return instance;
	}
	
	
	private ShelfBookManager(Context context){
	
		mContext = context;
	}
	
	public void refreshShelfData(){
		
		books = DatabaseManager.getInstance(mContext).queryAllBooksOnShelf();
	}
	
}
