package com.zoho.security.rasp;

import com.zoho.security.config.ConfigAttributeSchema;
import com.zoho.security.config.ConfigSchema;
import com.zoho.security.util.format.DataFormat;

/**
 * Defines the schema for RASP policy.
 */
public class RASPPolicySchema extends ConfigSchema {
	
	/**
	 * The attribute definitions below are created on this instance. Static fields initialize top
	 * to bottom, so it must stay declared first.
	 */
	public static final ConfigSchema SCHEMA = new ConfigSchema();
	public static final ConfigAttributeSchema<String> NAME = SCHEMA.defineString("NAME");

	/** Determines whether built-in detections for attack are used. Accepts {@code true} or {@code false}. */
	public static final ConfigAttributeSchema<Boolean> USE_BUILTIN_DETECTIONS = SCHEMA.defineBoolean("USE_BUILTIN_DETECTIONS", false);
	
	/** Action to perform when attack is found. */
	public static final ConfigAttributeSchema<DataFormat<?>> ACTION = SCHEMA.defineConfig("ACTION");
}
