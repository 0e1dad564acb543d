package com.jalvirio.wifiscan;

import java.io.File;
import java.util.Comparator;

class CompratorBySize implements Comparator<File> {

	/**
	 * Ascending by length. Returns the sign of the long difference instead of narrowing it to int.
	 */
	public int compare(File f1, File f2) {
		long diff = f1.length() - f2.length();
		if (diff > 0)
			return 1;
		else if (diff == 0)
			return 0;
		else
			return -1;
	}
}
