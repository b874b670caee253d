package com.zalratec.books.talrarel.client.manybookssite;

import java.util.ArrayList;

/**
 * One list of the ManyBooks and Gutenberg screens: categories (type 1) or books (type 2).
 */
public class ManybookData implements Cloneable {

	ArrayList<Object> data = new ArrayList<Object>();
	private int type;

	public ArrayList<Object> getData() {
		return data;
	}

	@SuppressWarnings("unchecked")
	public void setData(ArrayList data) {
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The copy has its own list, so adding to one does not change the other.
	 */
	@Override
	public ManybookData clone() throws CloneNotSupportedException {
		ManybookData copy = (ManybookData) super.clone();
		copy.data = data == null ? null : new ArrayList<Object>(data);
		return copy;
	}
}
