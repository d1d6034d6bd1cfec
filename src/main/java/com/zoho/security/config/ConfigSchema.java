/*
 * Builds typed configuration attributes with the converters that turn raw values into each type.
 * Raw values may be already typed or may be strings, such as those read from XML. A converter's
 * IllegalArgumentException or other runtime error is wrapped by ConfigAttribute.getValue into a
 * validation error.
 */
package com.zoho.security.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Pattern;

import com.zoho.security.util.format.DataFormat;

/** Defines attributes; one defined without a default is required. */
public class ConfigSchema {

	public ConfigAttributeSchema<String> defineString(String name) {
		// String.valueOf accepts any raw value, so a number comes back as its text.
		return new ConfigAttributeSchema<>(name, null, true, String::valueOf, null);
	}

	public ConfigAttributeSchema<String> defineString(String name, String defaultValue) {
		return new ConfigAttributeSchema<>(name, defaultValue, false, String::valueOf, null);
	}

	public ConfigAttributeSchema<Boolean> defineBoolean(String name, boolean defaultValue) {
		// Only "true" or "false" pass, in any case and with surrounding spaces trimmed. "yes" or
		// "1" fail.
		return new ConfigAttributeSchema<>(name, defaultValue, false, ConfigSchema::toBoolean, null);
	}

	public ConfigAttributeSchema<Long> defineLong(String name, ConfigAttributeConstraint<? super Long> constraint) {
		return new ConfigAttributeSchema<>(name, null, true, ConfigSchema::toLong, constraint);
	}

	public ConfigAttributeSchema<Integer> defineInt(String name, int defaultValue, ConfigAttributeConstraint<? super Integer> constraint) {
		// toIntExact throws ArithmeticException beyond the int range, so "3000000000" fails
		// validation.
		return new ConfigAttributeSchema<>(name, defaultValue, false, v -> Math.toIntExact(toLong(v)), constraint);
	}

	public <E extends Enum<E>> ConfigAttributeSchema<E> defineEnum(String name, Class<E> type) {
		return new ConfigAttributeSchema<>(name, null, true, enumConverter(type), null);
	}

	public <E extends Enum<E>> ConfigAttributeSchema<E> defineEnum(String name, Class<E> type, E defaultValue) {
		return new ConfigAttributeSchema<>(name, defaultValue, false, enumConverter(type), null);
	}

	/** A list or a comma string; an unknown name becomes the fallback, or fails when there is none. */
	public <E extends Enum<E>> ConfigAttributeSchema<Collection<E>> defineEnumCollection(String name, Class<E> type, Collection<E> defaultValue, E fallback) {
		Function<Object, E> one = enumConverter(type);
		return new ConfigAttributeSchema<>(name, defaultValue, false, raw -> {
			List<E> result = new ArrayList<>();
			// Example: "read, ,WRITE" splits into three items. The blank one is skipped, and
			// enumConverter trims and uppercases the rest to READ and WRITE.
			for (Object item : raw instanceof Collection ? (Collection<?>) raw : Arrays.asList(raw.toString().split(","))) {
				if (item == null || item.toString().isBlank()) {
					continue;
				}
				try {
					result.add(one.apply(item));
				} catch (IllegalArgumentException e) {
					if (fallback == null) {
						// With no fallback, one unknown name fails the whole attribute.
						throw e;
					}
					result.add(fallback);
				}
			}
			return result;
		}, null);
	}

	public ConfigAttributeSchema<DataFormat<?>> defineConfig(String name) {
		return new ConfigAttributeSchema<>(name, null, true, ConfigSchema::toConfig, null);
	}

	/** Absent or an empty XML element: empty; a single object counts as one. */
	public ConfigAttributeSchema<Collection<DataFormat<?>>> defineConfigCollection(String name) {
		// An absent attribute gives the shared empty list as its default.
		return new ConfigAttributeSchema<>(name, Collections.emptyList(), false, raw -> {
			List<DataFormat<?>> result = new ArrayList<>();
			if (raw instanceof Collection) {
				for (Object item : (Collection<?>) raw) {
					result.add(toConfig(item));
				}
			} else if (!raw.toString().isBlank()) {
				result.add(toConfig(raw));
			}
			return result;
		}, null);
	}

	public ConfigAttributeSchema<Pattern> definePattern(String name) {
		// Text is compiled here. A bad regex throws PatternSyntaxException, an
		// IllegalArgumentException, which fails validation.
		return new ConfigAttributeSchema<>(name, null, true, v -> v instanceof Pattern ? (Pattern) v : Pattern.compile(v.toString()), null);
	}

	static <E extends Enum<E>> Function<Object, E> enumConverter(Class<E> type) {
		// Locale.ROOT keeps the uppercasing the same in every default locale, so " control "
		// becomes CONTROL.
		return v -> type.isInstance(v) ? type.cast(v) : Enum.valueOf(type, v.toString().trim().toUpperCase(Locale.ROOT));
	}

	private static Boolean toBoolean(Object v) {
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		String s = v.toString().trim();
		if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
			return Boolean.valueOf(s);
		}
		throw new IllegalArgumentException("not a boolean");
	}

	private static Long toLong(Object v) {
		// A Number is truncated through longValue, so 2.7 gives 2. Text is trimmed and then parsed
		// as a decimal long.
		return v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
	}

	private static DataFormat<?> toConfig(Object v) {
		if (v instanceof DataFormat) {
			return (DataFormat<?>) v;
		}
		throw new IllegalArgumentException("not a configuration object");
	}
}
