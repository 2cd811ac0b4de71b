package com.bellevo.diskoverer.core.utils;

import java.io.File;

public class FileUtils {

	/**
	 * Tells whether the given file exists and is a file
	 * @param file file to check
	 * @return true if the file exists
	 */
	public static boolean fileExists(File file) {
		// Null, a directory or a missing path all give false.
		return file != null && file.isFile();
	}
}
