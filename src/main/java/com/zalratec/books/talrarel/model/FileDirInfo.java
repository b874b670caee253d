/*
 * A plain holder for one file's name, path and book type, plus three boolean flags. No method
 * checks or links these values to each other, so callers must keep them consistent.
 */
package com.zalratec.books.talrarel.model;

public class FileDirInfo {
	
    /**
     * Both import flags start false. setImportMarked and setAlreadyImport change them
     * independently, and setting one does not affect the other.
     */
    private boolean isImportMarked = false;
    private boolean isAlreadyImport = false;
    public boolean isAlreadyImport() {
		return isAlreadyImport;
	}

	public void setAlreadyImport(boolean isAlreadyImport) {
		this.isAlreadyImport = isAlreadyImport;
	}

	public boolean isImportMarked() {
		return isImportMarked;
	}

	public void setImportMarked(boolean isImportMarked) {
		this.isImportMarked = isImportMarked;
	}



    private String fileName;
    private String filePath;
    private boolean isTalrarelBook;
    /**
     * The book type defaults to 0. BookInfo uses 0 for .txt and 1 for .epub, but nothing here
     * restricts the value.
     */
    private int bookType;

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public int getBookType() {
		return bookType;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}
	
	public String getFileName() {
		return fileName;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * The field is isTalrarelBook, but its accessors use the DirTalrarelStatus name.
	 */
	public void setDirTalrarelStatus(boolean isTalrarelBook) {
		this.isTalrarelBook = isTalrarelBook;
	}

	public boolean getDirTalrarelStatus() {
		return isTalrarelBook;
	}

}
