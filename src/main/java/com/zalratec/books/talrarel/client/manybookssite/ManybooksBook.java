package com.zalratec.books.talrarel.client.manybookssite;

/**
 * A book of the ManyBooks or Gutenberg lists. The text fields start empty because the RSS handler
 * appends to them.
 */
public class ManybooksBook implements Cloneable {

	private String title = "";
	private String author = "";
	// the lists give no language or category of a book; the detail screen shows them empty
	private String language = "";
	private String category = "";
	private String link = "";
	private String description = "";
	private String pubDate = "";
	private String guid = "";
	private String tid = "";
	private String bookDownloadURL = "";
	private String imagDownLoadURL = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public String getLanguage() {
		return language;
	}

	public String getCategory() {
		return category;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getBookDownloadURL() {
		return bookDownloadURL;
	}

	public void setBookDownloadURL(String bookDownloadURL) {
		this.bookDownloadURL = bookDownloadURL;
	}

	public String getImagDownLoadURL() {
		return imagDownLoadURL;
	}

	public void setImagDownLoadURL(String imagDownLoadURL) {
		this.imagDownLoadURL = imagDownLoadURL;
	}

	/**
	 * Trims what the feed gave; a title such as "Emma by Jane Austen" is split into its title
	 * and author.
	 */
	public void format() {
		title = title.trim();
		link = link.trim();
		description = description.trim();
		pubDate = pubDate.trim();
		guid = guid.trim();
		if (title.contains(" by ")) {
			author = HtmlUtil.getAuthor(title);
			title = HtmlUtil.getTitle(title);
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
