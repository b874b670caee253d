package com.zalratec.books.talrarel.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of an online catalogue: its entries (type 1: CateLogInfo, type 2: NetBookInfo,
 * type 3: an HTML page kept in htmlStr), the link to the next page and the content type the
 * server answered with.
 */
public class NetDataInfo implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	public ArrayList<Object> data = new ArrayList<Object>();
	private int type;
	private String nextURL;
	private String contentType = "";
	private String htmlStr;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getNextURL() {
		return nextURL;
	}

	public void setNextURL(String nextURL) {
		this.nextURL = nextURL;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setHtmlStr(String htmlStr) {
		this.htmlStr = htmlStr;
	}

	@SuppressWarnings("unchecked")
	public void setData(ArrayList data) {
		this.data = data;
	}

	/**
	 * The copy has its own list, so entries appended to it leave this page as it is.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		NetDataInfo copy = (NetDataInfo) super.clone();
		copy.data = data == null ? null : new ArrayList<Object>(data);
		return copy;
	}
}
