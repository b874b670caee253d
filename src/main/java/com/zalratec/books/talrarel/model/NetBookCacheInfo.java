/*
 * Holds one paged list of NetBookInfo results, together with its URL, the page number to request
 * and whether another page exists.
 */
package com.zalratec.books.talrarel.model;

import java.util.ArrayList;

public class NetBookCacheInfo {
    /**
     * Paging starts at page 1 with no next page. books stays null until setBooks is called.
     */
    int requestNum = 1;
    String urlString;
    boolean hasNextPage = false;
    ArrayList<NetBookInfo>books;
	
    public String getUrlString() {
		return urlString;
	}
	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}
	
	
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

	public ArrayList<NetBookInfo> getBooks() {
		return books;
	}
	public void setBooks(ArrayList<NetBookInfo> books) {
		this.books = books;
	}
}
