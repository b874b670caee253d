package com.zalratec.books.talrarel.client.epub.zip;

/** The header of one entry of a zip file. */
public class LocalFileHeader {
	public final String FileName;

	public LocalFileHeader(String fileName) {
		FileName = fileName;
	}
}
