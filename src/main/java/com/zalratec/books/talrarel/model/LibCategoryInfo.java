package com.zalratec.books.talrarel.model;

/**
 * A collection of the library: its name, time, summary and the names of its books, each
 * followed by '^'.
 */
public class LibCategoryInfo {

	private String name;
	private String time;
	private String summary;
	private String bookList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getBookList() {
		return bookList;
	}

	public void setBookList(String bookList) {
		this.bookList = bookList;
	}
}
