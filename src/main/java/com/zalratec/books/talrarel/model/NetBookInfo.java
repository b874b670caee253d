/*
 * Holds one catalogue book as parsed from a feed and kept for download tasks. Apart from plain
 * getters and setters, its identity rests on the epub link alone. Lists, sets and maps of entries
 * therefore treat two listings of the same download as one book, whatever their other fields say.
 */
package com.zalratec.books.talrarel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A book entry of an online catalogue. The text fields start empty because the feed handlers
 * append to them; links are keyed by MIME type ("application/epub+zip", "image/jpeg").
 */
public class NetBookInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title = "";
	private String bookId = "";
	private String authorName = "";
	private String authorURL = "";
	private String update = "";
	private String language = "";
	private String issued = "";
	private String summary = "";
	/**
	 * Unlike the other text fields, starts with its own text, which stays when setRight is never
	 * called.
	 */
	private String right = "No Rights Available";
	private String source = "";
	private ArrayList<String> categories = new ArrayList<String>();
	/**
	 * Keyed by MIME type. equals and hashCode read only the epub key, so changing that link while
	 * the object sits in a HashSet, or serves as a HashMap key, makes it unfindable there.
	 */
	private HashMap<String, String> links = new HashMap<String, String>();
	// failed download attempts, stored in the update task table's "retry" column
	private int retryTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getAuthorURL() {
		return authorURL;
	}

	public void setAuthorURL(String authorURL) {
		this.authorURL = authorURL;
	}

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getIssued() {
		return issued;
	}

	public void setIssued(String issued) {
		this.issued = issued;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getRight() {
		return right;
	}

	public void setRight(String right) {
		this.right = right;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public ArrayList<String> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<String> categories) {
		this.categories = categories;
	}

	public HashMap<String, String> getLinks() {
		return links;
	}

	public void setLinks(HashMap<String, String> links) {
		this.links = links;
	}

	public int getRetryTime() {
		return retryTime;
	}

	public void setRetryTime(int retryTime) {
		this.retryTime = retryTime;
	}

	/**
	 * Two entries are the same book when they download the same epub.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof NetBookInfo)) {
			return false;
		}
		String epub = links.get("application/epub+zip");
		// Only the epub link is compared: two entries with the same epub URL but different titles
		// or ids are equal. An entry without an epub link is equal to no other entry.
		return epub != null && epub.equals(((NetBookInfo) o).links.get("application/epub+zip"));
	}

	@Override
	public int hashCode() {
		// Consistent with equals: equal entries share their epub link and so their hash. Every
		// entry without an epub link hashes to 0.
		String epub = links.get("application/epub+zip");
		return epub == null ? 0 : epub.hashCode();
	}
}
