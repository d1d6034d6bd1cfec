/*
 * Is the attribute type returned by ConfigSchema's define methods, with behaviour the same as
 * ConfigAttribute.
 */
package com.zoho.security.config;

import java.util.function.Function;

public class ConfigAttributeSchema<T> extends ConfigAttribute<T> {
	ConfigAttributeSchema(String name, T defaultValue, boolean required, Function<Object, T> converter, ConfigAttributeConstraint<? super T> constraint) {
		super(name, defaultValue, required, converter, constraint);
	}
}
