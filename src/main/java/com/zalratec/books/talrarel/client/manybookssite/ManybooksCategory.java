package com.zalratec.books.talrarel.client.manybookssite;

/**
 * A category of the ManyBooks site or an author of Gutenberg: its name and the page that lists
 * its books.
 */
public class ManybooksCategory {

	private String categoryName = "";
	private String link = "";
	private String summary = "";

	public ManybooksCategory() {
	}

	public ManybooksCategory(String categoryName, String link) {
		this.categoryName = categoryName;
		this.link = link;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * The sites give no summary for a category, so it stays empty.
	 */
	public String getSummary() {
		return summary;
	}
}
