/*
 * Formats epoch milliseconds as HTTP dates in GMT.
 */
package com.zoho.security.util.date;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public enum DateFormat {
	IMF_FIX_DATE("EEE, dd MMM yyyy HH:mm:ss 'GMT'");

	private final DateTimeFormatter formatter;

	DateFormat(String pattern) {
		// Locale.US fixes English day and month names and UTC fixes the zone, so 0 formats as
		// "Thu, 01 Jan 1970 00:00:00 GMT" on any host.
		formatter = DateTimeFormatter.ofPattern(pattern, Locale.US).withZone(ZoneOffset.UTC);
	}

	public String format(long millis) {
		return formatter.format(Instant.ofEpochMilli(millis));
	}
}
