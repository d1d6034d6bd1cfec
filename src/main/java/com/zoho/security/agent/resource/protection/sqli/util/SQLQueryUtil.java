package com.zoho.security.agent.resource.protection.sqli.util;

import java.util.regex.Pattern;

public final class SQLQueryUtil {

	/** Quoted strings (with '' or backslash escapes) and numbers. */
	private static final Pattern LITERALS = Pattern.compile("'(?:[^'\\\\]|\\\\.|'')*'|\"(?:[^\"\\\\]|\\\\.)*\"|\\b\\d+(?:\\.\\d+)?\\b");

	private SQLQueryUtil() {
	}

	/** The query with every literal replaced by ?, e.g. for attack evidence without user data. */
	public static String removeLiterals(String query) {
		return query == null ? null : LITERALS.matcher(query).replaceAll("?");
	}
}
