/*
 * Stand-in for the reader engine's book: a file and the title and authors read from it, and its
 * id in the reader's BooksDatabase once saved there.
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
	private long myId = -1;

	public Book(ZLFile file) {
		File = file;
	}

	/** A book as the database keeps it. */
	public Book(long id, ZLFile file, String title) {
		this(file);
		myId = id;
		myTitle = title;
	}

	/** The book the database keeps under this id, or null. */
	public static Book getById(long id) {
		return BooksDatabase.Instance().loadBook(id);
	}

	public long getId() {
		return myId;
	}

	/** Keeps the book in the database, which gives it its id. */
	public void save() {
		myId = BooksDatabase.Instance().saveBook(File.getPath(), myTitle);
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
