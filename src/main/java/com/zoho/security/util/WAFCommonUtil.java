/*
 * Null-safe emptiness test for collections, and masking of query-string values in URLs.
 */
package com.zoho.security.util;

import java.util.Collection;

public class WAFCommonUtil {
	public static boolean isValid(Collection<?> collection) {
		return collection != null && !collection.isEmpty();
	}

	/** Replaces every query parameter value by *****. */
	public static String getMaskedUrl(String url) {
		// A null URL is handled like one without a query and returned as is.
		int query = url == null ? -1 : url.indexOf('?');
		if (query < 0) {
			return url;
		}
		// Only the text from the first '?' is rewritten. For "/a?x=1&y=2#f" the result is
		// "/a?x=*****&y=*****#f", and a parameter without '=' stays as it is.
		return url.substring(0, query) + url.substring(query).replaceAll("([?&][^=&#]*)=[^&#]*", "$1=*****");
	}
}
