/*
 * Reads one named value from configuration data. A missing value takes the default, or raises an
 * error when the attribute is required. A present value goes through the converter, then the
 * optional constraint. Every failure surfaces as ConfigValidationException.
 */
package com.zoho.security.config;

import java.util.function.Function;

import com.zoho.security.config.error.ConfigValidationException;
import com.zoho.security.util.format.DataFormat;

public class ConfigAttribute<T> {
	private final String name;
	private final T defaultValue;
	private final boolean required;
	private final Function<Object, T> converter;
	private final ConfigAttributeConstraint<? super T> constraint;

	/**
	 * Package-private, so attributes are built only through the define methods in this package.
	 */
	ConfigAttribute(String name, T defaultValue, boolean required, Function<Object, T> converter, ConfigAttributeConstraint<? super T> constraint) {
		this.name = name;
		this.defaultValue = defaultValue;
		this.required = required;
		this.converter = converter;
		this.constraint = constraint;
	}

	/**
	 * The enum attribute is required and has no default.
	 */
	public static <E extends Enum<E>> ConfigAttribute<E> defineEnum(String name, Class<E> type) {
		return new ConfigAttribute<>(name, null, true, ConfigSchema.enumConverter(type), null);
	}

	public String getName() {
		return name;
	}

	/** Absent: the default (or an error when required); present: converted (strings from XML too), then constrained. */
	public T getValue(DataFormat<?> data) throws ConfigValidationException {
		// Null data is treated the same as an absent attribute.
		Object raw = data == null ? null : data.get(name);
		T value = defaultValue;
		if (raw == null) {
			if (required) {
				throw new ConfigValidationException("Required attribute " + name + " is missing");
			}
		} else {
			// Any RuntimeException from the converter, such as NumberFormatException, is rethrown
			// with the raw value and the attribute name in its message.
			try {
				value = converter.apply(raw);
			} catch (RuntimeException e) {
				throw new ConfigValidationException("Invalid value '" + raw + "' for attribute " + name + ": " + e.getMessage());
			}
		}
		// The constraint also checks the default. Example: defineInt("x", 5, Range.between(1, 10))
		// returns 5 when x is absent, and rejects "11".
		if (constraint != null && !constraint.isValid(value)) {
			throw new ConfigValidationException("Value " + value + " of attribute " + name + " violates " + constraint);
		}
		return value;
	}
}
