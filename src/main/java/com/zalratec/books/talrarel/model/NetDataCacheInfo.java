package com.zalratec.books.talrarel.model;

import java.util.ArrayList;

public class NetDataCacheInfo {
	
	/**
	 * Starts at page 1, with 20 per page and no next page. The URL is stored untrimmed until
	 * setRequestNum is called.
	 */
	public NetDataCacheInfo(String url){
		requestNum = 1;
		perPageNum = DefaultPerPagenum;
		hasNextPage = false;
		urlString = url;
		baseUrl = url;
	}
    /**
     * As a constant, this already holds 20 when the constructor body reads it.
     */
    private final int DefaultPerPagenum= 20;
    
    /**
     * 请求的页面数
     */
    int requestNum = 1;
    /**
     * 是否还有下一页
     */
    boolean hasNextPage = false;
    /**
     * 当前的URL请求字符串
     */
    String urlString;
    /**
     * The URL as given, from which each page's URL is built
     */
    String baseUrl;
    /**
     * 缓存类型
     */
    int mType;
    
    int totalNum;
    
    int perPageNum = DefaultPerPagenum;
    
    String nextPageUrl;
    
    
	public int getTotalNum() {
		
		return totalNum;
	}
	
	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}
	public int getPerPageNum() {
		
		return perPageNum;
	}
	public void setPerPageNum(int perPageNum) {
		this.perPageNum = perPageNum;
	}
	public String getNextPageUrl() {
		
		return nextPageUrl;
	}
	public void setNextPageUrl(String nextPageUrl) {
		this.nextPageUrl = nextPageUrl;
	}

	public int getRequestNum() {
		
		return requestNum;
	}

	/**
	 * 设置请求页数，并据此改写请求URL
	 */
	public void setRequestNum(int requestNum) {
		this.requestNum = requestNum;
		
		// Page 1 keeps the URL as given apart from trimming, and later pages are built from it. It must
		// not be null here.
		if(requestNum == 1){//第一页，只去掉首尾空白
			
			urlString = baseUrl.trim();
		}
		else{
			
			if(urlString.contains("query")){//有查询参数 query
				
				if(urlString.contains("http://www.feedbooks.com/")){
					
					int index = baseUrl.trim().indexOf("query");
					
					// Drops the character just before "query", so "query" must not be the first
					// character. For example, "/search?query=x" becomes
					// "/search?page=2&query=x".
					String sub1 = baseUrl.trim().substring(0, index-1);
					
					
					String sub2 = baseUrl.trim().substring(index);
					
					urlString = sub1 + "?page=" + requestNum + "&" + sub2;
				}
				else if(urlString.contains("http://www.blazerbook.com/")){
					
					urlString = baseUrl.trim() +";page="+ requestNum ;
				}
			}
			else{
				
				// Without "query", a question mark starts the parameter, so "/list" becomes
				// "/list?page=2".
				urlString = baseUrl.trim() +"?page="+ requestNum ;
			}
		}
		
	}

	public boolean isHasNextPage() {
		
		return hasNextPage;
	}

	public void setHasNextPage(boolean hasNextPage) {
		
		this.hasNextPage = hasNextPage;
	}

	public String getUrlString() {
		
		return urlString;
	}

	public void setUrlString(String urlString) {
		
		this.urlString = urlString;
		this.baseUrl = urlString;
	}
	
	/**
	 * 缓存的数据
	 * book, feeds, summary等
	 */
	ArrayList<Object> data;
	
	
	

	public int getType() {
		
		return mType;
	}

	public void setType(int type) {
		
		this.mType = type;
	}

	public ArrayList<Object> getData() {
		
		return data;
	}

	public void setData(ArrayList<Object> data) {
		
		this.data = data;
	}

	/**
	 * data must already be set. The page number then advances by one, which rewrites the URL.
	 */
	public void addData(ArrayList<Object>feeds) {
		
		this.data.addAll(feeds);
		
		setRequestNum( getRequestNum()+1 );
	}
}
