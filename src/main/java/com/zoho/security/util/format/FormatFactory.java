/*
 * Creates an empty DataFormat backed by a new JSONObject.
 */
package com.zoho.security.util.format;

import org.json.JSONObject;

public class FormatFactory {
	public DataFormat newInstance() {
		return new JSONFormat(new JSONObject());
	}
}
