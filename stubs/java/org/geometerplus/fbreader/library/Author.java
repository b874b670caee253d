/*
 * Stand-in for the reader engine's book author.
 */
package org.geometerplus.fbreader.library;

public final class Author {
	public final String DisplayName;

	public Author(String displayName) {
		DisplayName = displayName;
	}
}
