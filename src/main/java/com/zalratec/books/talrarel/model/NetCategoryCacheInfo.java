/*
 * Holds the same paging state as the book cache, but for a list of CateLogInfo and without a URL.
 */
package com.zalratec.books.talrarel.model;

import java.util.ArrayList;

public class NetCategoryCacheInfo {
	/**
	 * Starts at page 1 with no next page. categories stays null until setCategories is called, so
	 * getCategories may return null.
	 */
	int requestNum = 1;
    boolean hasNextPage = false;
    ArrayList<CateLogInfo>categories;

	public int getRequestNum() {
		
		return requestNum;
	}

	public void setRequestNum(int requestNum) {
		
		this.requestNum = requestNum;
	}

	public boolean isHasNextPage() {
		
		return hasNextPage;
	}

	public void setHasNextPage(boolean hasNextPage) {
		
		this.hasNextPage = hasNextPage;
	}

	public ArrayList<CateLogInfo> getCategories() {
		
		return categories;
	}

	public void setCategories(ArrayList<CateLogInfo> categories) {
		
		this.categories = categories;
	}
    
    
}
