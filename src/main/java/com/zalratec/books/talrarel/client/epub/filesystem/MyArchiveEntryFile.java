/*
 * Represents an entry inside an archive as a file. Its path is the archive's path and the entry
 * name joined by a colon. Its physical file is the archive's own physical file.
 */
package com.zalratec.books.talrarel.client.epub.filesystem;

/** An entry of an archive file, named "archive path:entry name". */
public abstract class MyArchiveEntryFile extends MyFile {
	protected final MyFile myParent;
	protected final String myName;

	protected MyArchiveEntryFile(MyFile parent, String name) {
		myParent = parent;
		myName = name;
		// Called last so that any override of init can already read myParent and myName.
		init();
	}

	public boolean isDirectory() {
		return false;
	}

	public String getPath() {
		return myParent.getPath() + ":" + myName;
	}

	public String getNameWithExtension() {
		return myName;
	}

	public MyFile getParent() {
		return myParent;
	}

	public MyPhysicalFile getPhysicalFile() {
		return myParent.getPhysicalFile();
	}
}
