/*
 * Accepts non-hidden names ending in pdf, ignoring case; "report.PDF" passes, ".x.pdf" does not.
 */
package com.jalvirio.wifiscan;

import java.io.File;
import java.io.FilenameFilter;

class pdffilter implements FilenameFilter {
	public boolean accept(File dir, String name) {
		name = name.toLowerCase();
		if (name.startsWith(".")) {
			return false;
		}
		
		if (name.endsWith("pdf")) {
			return true;
		}
		return false;
	}
}
