package com.zoho.security.util.format;

import java.util.Collection;

/** Configuration tree: nested objects come back as DataFormat, arrays as List. */
public interface DataFormat<T> {
	Object get(String key);

	String getString(String key);

	void put(String key, Object value);

	void putChildViaFormat(String key, Collection<? extends DataFormat> children);
}
