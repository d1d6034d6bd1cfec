/*
 * Adapts an org.json JSONObject to the DataFormat tree. Reads wrap nested objects as JSONFormat
 * views over the same object and turn arrays into lists. Writes turn views, enums and collections
 * back into JSON values. Views share the underlying object, so a write through any view changes
 * the one tree.
 */
package com.zoho.security.util.format;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONFormat implements DataFormat<JSONObject> {
	private final JSONObject json;

	public JSONFormat(JSONObject json) {
		this.json = json;
	}

	@Override
	public Object get(String key) {
		// An absent key and a JSON null both come back as null, so the two cannot be told apart
		// here.
		return wrap(json.opt(key));
	}

	@Override
	public String getString(String key) {
		Object value = get(key);
		// Non-string values come back through toString, so the number 3 becomes "3" and a nested
		// object becomes its JSON text.
		return value == null ? null : value.toString();
	}

	@Override
	public void put(String key, Object value) {
		// Putting null deletes the key instead of storing JSON null.
		if (value == null) {
			json.remove(key);
		} else {
			json.put(key, unwrap(value));
		}
	}

	@Override
	public void putChildViaFormat(String key, Collection<? extends DataFormat> children) {
		// Children go through the same conversion as put and become a JSON array of their objects.
		put(key, children);
	}

	private static Object wrap(Object value) {
		if (value instanceof JSONObject) {
			return new JSONFormat((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			// The list is a fresh copy, so changing it does not change the JSON.
			List<Object> list = new ArrayList<>();
			for (Object o : (JSONArray) value) {
				list.add(wrap(o));
			}
			return list;
		}
		// JSON null inside arrays also becomes null.
		return value == JSONObject.NULL ? null : value;
	}

	private static Object unwrap(Object value) {
		// Enums are stored by name and read back as plain strings.
		if (value instanceof Enum) {
			return ((Enum<?>) value).name();
		}
		if (value instanceof JSONFormat) {
			// The view's own object is inserted, not a copy, so later changes through that view
			// show up here too.
			return ((JSONFormat) value).json;
		}
		if (value instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Object o : (Collection<?>) value) {
				// Null elements become JSON null so the array keeps its positions.
				array.put(o == null ? JSONObject.NULL : unwrap(o));
			}
			return array;
		}
		return value;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
