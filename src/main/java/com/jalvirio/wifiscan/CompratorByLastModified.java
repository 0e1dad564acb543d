package com.jalvirio.wifiscan;

import java.io.File;
import java.util.Comparator;

class CompratorByLastModified implements Comparator<File> {

	/**
	 * Folders first, then ascending by last-modified time, in CompratorBySize's form.
	 */
	public int compare(File f1, File f2) {
		if (f1.isDirectory() != f2.isDirectory())
			return f1.isDirectory() ? -1 : 1;
		long diff = f1.lastModified() - f2.lastModified();
		if (diff > 0)
			return 1;
		else if (diff == 0)
			return 0;
		else
			return -1;
	}
}
