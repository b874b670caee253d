package com.zalratec.books.talrarel.model;

/**
 * An author of the library's books; two are equal when their names are.
 */
public class AuthorInfo {

	private String authorName;

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AuthorInfo && java.util.Objects.equals(authorName, ((AuthorInfo) o).authorName);
	}

	@Override
	public int hashCode() {
		return authorName == null ? 0 : authorName.hashCode();
	}
}
