/*
 * Stand-in for the reader engine's file abstraction (the engine itself is not available here).
 * Only what the app calls: a path, its stream, and the archive questions the reader asks.
 */
package org.geometerplus.zlibrary.core.filesystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public abstract class ZLFile {

	public abstract String getPath();

	public abstract InputStream getInputStream() throws IOException;

	/**
	 * Never an archive here; FBReader's file detects archives and lists their entries.
	 */
	public boolean isArchive() {
		return false;
	}

	public List<ZLFile> children() {
		return Collections.emptyList();
	}

	@Override
	public String toString() {
		return getPath();
	}
}
