/*
 * Tests converted configuration values. It offers a non-null check and an inclusive numeric range.
 */
package com.zoho.security.config;

public interface ConfigAttributeConstraint<T> {
	boolean isValid(T value);

	static <T> ConfigAttributeConstraint<T> nonNull() {
		return value -> value != null;
	}

	/**
	 * Bounds are inclusive and compared through longValue, so 1.9 is tested as 1.
	 */
	class Range implements ConfigAttributeConstraint<Number> {
		private final long min;
		private final long max;

		private Range(long min, long max) {
			this.min = min;
			this.max = max;
		}

		public static Range atLeast(long min) {
			return new Range(min, Long.MAX_VALUE);
		}

		public static Range between(long min, long max) {
			return new Range(min, max);
		}

		@Override
		public boolean isValid(Number value) {
			// Null passes, so an optional attribute with a null value is not rejected by its
			// range.
			return value == null || (value.longValue() >= min && value.longValue() <= max);
		}

		@Override
		public String toString() {
			// This text appears in the error message of ConfigAttribute.getValue.
			return "range " + min + ".." + max;
		}
	}
}
