/*
 * Deletes a directory tree depth-first and reads a whole file decoded as UTF-8.
 */
package com.zoho.security.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {
	public static boolean deleteDir(File dir) {
		// listFiles gives null for a plain file or an unreadable directory, so the recursion stops
		// there and just deletes the entry.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		// The result covers only this entry: a child that failed to delete leaves the directory
		// non-empty, and this then returns false.
		return dir.delete();
	}

	public static String readFileAsString(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
