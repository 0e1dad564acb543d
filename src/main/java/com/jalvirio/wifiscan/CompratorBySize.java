package com.jalvirio.wifiscan;

import java.io.File;
import java.util.Comparator;

class CompratorBySize implements Comparator<File> {

	/**
	 * Folders first (Scan finds a tapped folder by its row, above the day headers), then ascending
	 * by length. Returns the sign of the long difference instead of narrowing it to int.
	 */
	public int compare(File f1, File f2) {
		if (f1.isDirectory() != f2.isDirectory())
			return f1.isDirectory() ? -1 : 1;
		long diff = f1.length() - f2.length();
		if (diff > 0)
			return 1;
		else if (diff == 0)
			return 0;
		else
			return -1;
	}
}
