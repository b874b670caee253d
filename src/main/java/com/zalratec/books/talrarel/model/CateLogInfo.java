package com.zalratec.books.talrarel.model;

import java.io.Serializable;

/**
 * A category entry of an online catalogue: its title, link to the entries under it, and the
 * texts the feed gives. The text fields start empty because the feed handler appends to them.
 */
public class CateLogInfo implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private String title = "";
	private String update = "";
	private String id = "";
	private String content = "";
	private String link;
	private String image;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLink() {
		return link;
	}

	public void setLinks(String link) {
		this.link = link;
	}

	public void setImage(String image) {
		this.image = image;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
