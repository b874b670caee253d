/*
 * Reads a zip archive without random access. Every call reopens the holder's stream and scans it
 * from the start with ZipInputStream, so a lookup costs more the further along its entry lies.
 * headers collects all entry names, getInputStream stops at the named entry, and getEntrySize
 * measures that entry by reading through it.
 */
package com.zalratec.books.talrarel.client.epub.zip;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** A zip archive read from the stream its holder opens, once for each call. */
public class ZipFile {
	public interface InputStreamHolder {
		InputStream getInputStream() throws IOException;
	}

	private final InputStreamHolder mHolder;

	public ZipFile(InputStreamHolder holder) {
		mHolder = holder;
	}

	public Collection<LocalFileHeader> headers() throws IOException {
		Collection<LocalFileHeader> headers = new ArrayList<LocalFileHeader>();
		ZipInputStream zip = new ZipInputStream(mHolder.getInputStream());
		try {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				headers.add(new LocalFileHeader(entry.getName()));
			}
		} finally {
			zip.close();
		}
		return headers;
	}

	public long getEntrySize(String name) throws IOException {
		InputStream in = getInputStream(name);
		try {
			long size = 0;
			// skip on a ZipInputStream counts uncompressed bytes and returns 0 at the entry's end,
			// so the sum is the uncompressed size; a 20000-byte entry gives 8192, 8192, 3616, then
			// 0.
			for (long n; (n = in.skip(8192)) > 0;) {
				size += n;
			}
			return size;
		} finally {
			in.close();
		}
	}

	/** The entry's bytes; the caller closes the stream. */
	public InputStream getInputStream(String name) throws IOException {
		ZipInputStream zip = new ZipInputStream(mHolder.getInputStream());
		for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
			// When several entries share a name, the first one in the stream is used.
			if (entry.getName().equals(name)) {
				// The stream is returned positioned at the entry, so reads end where the entry
				// ends; closing it also closes the holder's stream.
				return zip;
			}
		}
		zip.close();
		throw new IOException(name + " is not in the archive");
	}
}
