/*
 * One shared factory parses JSON text into a JSONObject.
 */
package com.zoho.security.util.json;

import org.json.JSONObject;

public class JSONFactory {
	private static final JSONFactory LIBRARY = new JSONFactory();

	public static JSONFactory library() {
		return LIBRARY;
	}

	public JSONObject desJSONObject(String json) {
		// JSONObject throws JSONException on malformed text.
		return new JSONObject(json);
	}
}
