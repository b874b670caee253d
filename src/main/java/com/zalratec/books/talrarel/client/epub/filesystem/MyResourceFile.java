/*
 * Base for a file known only by a path string: it is never a directory, gives the path as its
 * name, and has no parent or physical file.
 */
package com.zalratec.books.talrarel.client.epub.filesystem;

public abstract class MyResourceFile extends MyFile {
	private final String myPath;

	protected MyResourceFile(String path) {
		myPath = path;
		init();
	}

	public boolean isDirectory() {
		return false;
	}

	public String getPath() {
		return myPath;
	}

	public String getNameWithExtension() {
		return myPath;
	}

	public MyFile getParent() {
		return null;
	}

	public MyPhysicalFile getPhysicalFile() {
		return null;
	}
}
