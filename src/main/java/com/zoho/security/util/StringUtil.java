/*
 * Null-safe prefix test that ignores case.
 */
package com.zoho.security.util;

public class StringUtil {
	public static boolean startsWithIgnoreCase(String str, String prefix) {
		// A str shorter than prefix gives false, and an empty prefix matches any non-null str.
		return str != null && prefix != null && str.regionMatches(true, 0, prefix, 0, prefix.length());
	}
}
