/*
 * Pairs an attribute name with a constraint, built only through of.
 */
package com.zoho.security.config;

public class ConfigAttributeValidator<T> {
	private final String name;
	private final ConfigAttributeConstraint<? super T> constraint;

	private ConfigAttributeValidator(String name, ConfigAttributeConstraint<? super T> constraint) {
		this.name = name;
		this.constraint = constraint;
	}

	public static <T> ConfigAttributeValidator<T> of(String name, ConfigAttributeConstraint<? super T> constraint) {
		return new ConfigAttributeValidator<>(name, constraint);
	}
}
