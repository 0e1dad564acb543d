/*
 * Accepts every file name except hidden ones that start with a dot.
 */
package com.jalvirio.wifiscan;

import java.io.File;
import java.io.FilenameFilter;

class filefilter implements FilenameFilter {
	public boolean accept(File dir, String name) {
		if (name.startsWith(".")) {
			return false;
		}

		return true;
	}
}
