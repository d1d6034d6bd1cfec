package com.zoho.security.rasp;

import com.zoho.security.config.error.ConfigValidationException;
import com.zoho.security.util.format.DataFormat;

import java.util.regex.Pattern;

/**
 * A custom RASP rule: the input matches when the regex is found in it.
 */
public class RASPRule {

	public final String name;
	public final Pattern regex;
	private final boolean enabled;

	public RASPRule(DataFormat<?> data) throws ConfigValidationException {
		this.name = RASPRuleSchema.NAME.getValue(data);
		this.enabled = RASPRuleSchema.ENABLED.getValue(data);
		this.regex = RASPRuleSchema.REGEX.getValue(data);
	}

	public boolean isEnabled() {
		return enabled;
	}
}
