package com.zalratec.books.talrarel.client.epub.filesystem;

import java.io.IOException;
import java.io.InputStream;

/**
 * A file the reader reads: a file on the card, an entry of an archive or a resource. Two files
 * are equal when their paths are.
 */
public abstract class MyFile {

	/** Called by subclasses once their own fields are set. */
	protected void init() {
	}

	/** Whether an archive's directory is kept once read; none is. */
	public boolean isCached() {
		return false;
	}

	public abstract InputStream getInputStream() throws IOException;

	public abstract String getNameWithExtension();

	public abstract boolean isDirectory();

	public abstract String getPath();

	public abstract MyFile getParent();

	public abstract MyPhysicalFile getPhysicalFile();

	public abstract long size();

	@Override
	public boolean equals(Object o) {
		return o instanceof MyFile && getPath().equals(((MyFile) o).getPath());
	}

	@Override
	public int hashCode() {
		return getPath().hashCode();
	}
}
