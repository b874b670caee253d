package com.zalratec.books.talrarel.client.epub.filesystem;

/** A file on the device's storage. */
public abstract class MyPhysicalFile extends MyFile {
}
