package com.zoho.security.rasp;

import com.zoho.security.config.ConfigAttributeSchema;
import com.zoho.security.config.ConfigSchema;

import java.util.regex.Pattern;

/**
 * Defines the schema for RASP rule.
 */
public class RASPRuleSchema extends ConfigSchema {
	
	/**
	 * The attribute definitions below are created on this instance. Static fields initialize top
	 * to bottom, so it must stay declared first.
	 */
	public static final ConfigSchema SCHEMA = new ConfigSchema();

	/** Name of the RASP Rule */
	public static final ConfigAttributeSchema<String> NAME = SCHEMA.defineString("NAME");

	/** Indicates whether the rule is enabled. Accepts {@code true} or {@code false}. */
	public static final ConfigAttributeSchema<Boolean> ENABLED = SCHEMA.defineBoolean("ENABLED", true);
	
	/** Regular expression by which rule is evaluated .*/
	public static final ConfigAttributeSchema<Pattern> REGEX = SCHEMA.definePattern("REGEX");
	
}
