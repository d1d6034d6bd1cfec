/*
 * Tells whether an HTTP method name is one of GET, HEAD, OPTIONS or TRACE, ignoring case.
 */
package com.zoho.security.util;

import java.util.Locale;
import java.util.Set;

public class HttpMethod {
	private static final Set<String> READ_ONLY = Set.of("GET", "HEAD", "OPTIONS", "TRACE");

	public static boolean isReadOnlyMethod(String method) {
		// Upper-casing with the root locale keeps "get" matching under any default locale. Null
		// answers false.
		return method != null && READ_ONLY.contains(method.toUpperCase(Locale.ROOT));
	}
}
