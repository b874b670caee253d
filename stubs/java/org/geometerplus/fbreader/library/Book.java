/*
 * Stand-in for the reader engine's book: a file and the title and authors read from it.
 */
package org.geometerplus.fbreader.library;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.formats.EpubPackage;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

public class Book {
	public final ZLFile File;
	private String myTitle;
	private final List<Author> myAuthors = new ArrayList<Author>();

	public Book(ZLFile file) {
		File = file;
	}

	/** The book of an .epub file with its metadata read, or null when the file is not one. */
	public static Book getByFile(ZLFile file) {
		if (file == null) {
			return null;
		}
		Book book = new Book(file);
		return book.readMetaInfo() ? book : null;
	}

	/** Reads title and authors from the file's package document; false when it can't be read. */
	public boolean readMetaInfo() {
		try {
			EpubPackage epub = EpubPackage.read(File);
			myTitle = epub.Title;
			myAuthors.clear();
			for (String name : epub.Authors) {
				myAuthors.add(new Author(name));
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public String getTitle() {
		return myTitle;
	}

	public List<Author> authors() {
		return myAuthors;
	}
}
