/*
 * Presents each entry of a zip archive as a file whose parent is the archive and whose name is the
 * entry's file name. Size and content are read through a ZipFile for the parent archive. Those
 * ZipFile objects are kept in a static map keyed by the archive, but only when the archive reports
 * isCached(); otherwise a new ZipFile is built on every call. Lookup and insertion happen while
 * holding the map's lock.
 */
package com.zalratec.books.talrarel.client.epub.filesystem;

import com.zalratec.books.talrarel.client.epub.zip.LocalFileHeader;
import com.zalratec.books.talrarel.client.epub.zip.ZipFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * ZipEntryFile 文件管理
 * 
 */
final class MyZipEntryFile extends MyArchiveEntryFile {

	/**
	 * 列出压缩包中的条目
	 * 
	 * @param archive
	 * @return
	 */
	static List<MyFile> archiveEntries(MyFile archive) {
		try {
			final ZipFile zf = getZipFile(archive);
			final Collection<LocalFileHeader> headers = zf.headers();
			if (!headers.isEmpty()) {
				final ArrayList<MyFile> entries = new ArrayList<MyFile>(headers.size());

				for (LocalFileHeader h : headers) {
					entries.add(new MyZipEntryFile(archive, h.FileName));
				}

				return entries;
			}
		} catch (IOException e) {
		}
		// Both an archive with no headers and a read that throws IOException end here with an
		// empty list.
		return Collections.emptyList();
	}

	/**
	 * 根据MyFile获取ZipFile
	 * 
	 * @param file
	 * @return
	 * @throws IOException
	 */
	private static ZipFile getZipFile(final MyFile file) throws IOException {
		synchronized (ourZipFileMap) {
			ZipFile zipFile;
			if (file.isCached()) {
				zipFile = ourZipFileMap.get(file);
			} else {
				zipFile = null;
			}
			// An uncached archive always reaches this branch, because its lookup is skipped above.
			if (zipFile == null) {
				// The ZipFile gets its data through this holder, which asks the archive file for
				// an input stream each time the holder is called.
				zipFile = new ZipFile(new ZipFile.InputStreamHolder() {
					public InputStream getInputStream() throws IOException {
						return file.getInputStream();
					}
				});
				if (file.isCached()) {
					ourZipFileMap.put(file, zipFile);
				}
			}
			return zipFile;
		}
	}

	/**
	 * 从HashMap中移除
	 * 
	 * @param file
	 */
	static void removeFromCache(MyFile file) {
		ourZipFileMap.remove(file);
	}

	private static HashMap<MyFile, ZipFile> ourZipFileMap = new HashMap<MyFile, ZipFile>();

	MyZipEntryFile(MyFile parent, String name) {
		super(parent, name);
	}

	/**
	 * 获取条目大小，出错时返回0
	 */
	public long size() {
		try {
			return getZipFile(myParent).getEntrySize(myName);
		} catch (IOException e) {
			return 0;
		}
	}

	public InputStream getInputStream() throws IOException {
		return getZipFile(myParent).getInputStream(myName);
	}
}
