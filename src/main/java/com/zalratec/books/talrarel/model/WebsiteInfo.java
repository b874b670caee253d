/*
 * A plain record for one website entry: an id, a URI, a name, a summary, an image path and two int
 * flags. Every field is set and read through accessors with no checks.
 */
package com.zalratec.books.talrarel.model;

public class WebsiteInfo {
	/**
	 * The id defaults to 0 until setId is called.
	 */
	int id;
	String uri;
	String webName;
	String webSummary;
	String webImagePath;
	/**
	 * Both flags are ints, not booleans, and start at 0. Their setters accept any int.
	 */
	int iswebImageDowned = 0;
	int isUserdefine = 0;
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUri() {
		return uri;
	}
	
	public int getIsUserdefine() {
		return isUserdefine;
	}
	
	public void setIsUserdefine(int isUserdefine) {
		this.isUserdefine = isUserdefine;
	}	
	
	public int getIswebImageDowned() {
		return iswebImageDowned;
	}
	public void setIswebImageDowned(int iswebImageDowned) {
		this.iswebImageDowned = iswebImageDowned;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
	public String getWebName() {
		return webName;
	}
	public void setWebName(String webName) {
		this.webName = webName;
	}
	public String getWebSummary() {
		return webSummary;
	}
	public void setWebSummary(String webSummary) {
		this.webSummary = webSummary;
	}
	public String getWebImagePath() {
		return webImagePath;
	}
	public void setWebImagePath(String webImagePath) {
		this.webImagePath = webImagePath;
	}
	
}
