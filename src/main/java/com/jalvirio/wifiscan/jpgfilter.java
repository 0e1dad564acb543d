/*
 * Accepts non-hidden names ending in common image extensions, ignoring case; only the suffix is
 * checked, so "notjpg" passes too.
 */
package com.jalvirio.wifiscan;

import java.io.File;
import java.io.FilenameFilter;

class jpgfilter implements FilenameFilter {
	public boolean accept(File dir, String name) {
		name = name.toLowerCase();
		if (name.startsWith(".")) {
			return false;
		}
		if (name.endsWith("jpg")) {
			return true;
		}
		if (name.endsWith("gif")) {
			return true;
		}
		if (name.endsWith("png")) {
			return true;
		}
		if (name.endsWith("jpeg")) {
			return true;
		}
		if (name.endsWith("bmp")) {
			return true;
		}
		return false;
	}
}
