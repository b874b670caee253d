/*
 * Stand-in for the reader engine's file on the device's storage.
 */
package org.geometerplus.zlibrary.core.filesystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ZLPhysicalFile extends ZLFile {
	private final File myFile;

	public ZLPhysicalFile(File file) {
		myFile = file;
	}

	@Override
	public String getPath() {
		return myFile.getPath();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return new FileInputStream(myFile);
	}
}
