/*
 * Builds an SSRF policy. The base class reads the shared fields, and then the enabled URL rules
 * and the internal token protection flag are read, in that order.
 */
package com.zoho.security.rasp.ssrf;

import com.zoho.security.config.ConfigAttributeSchema;
import com.zoho.security.config.ConfigSchema;
import com.zoho.security.config.error.ConfigValidationException;
import com.zoho.security.core.rule.action.error.ActionException;
import com.zoho.security.rasp.RASPPolicy;
import com.zoho.security.rasp.RASPRule;
import com.zoho.security.util.format.DataFormat;

import java.util.Collection;

public class SSRFPolicy extends RASPPolicy {

	public static final ConfigSchema SCHEMA = new ConfigSchema();
	public static final ConfigAttributeSchema<Collection<DataFormat<?>>> URL_RULES = SCHEMA.defineConfigCollection("URL_RULES");
	/** Flags internal tokens (see InternalTokenExposureCheckerRegistry) sent to external hosts. */
	public static final ConfigAttributeSchema<Boolean> INTERNAL_TOKEN_PROTECTION = SCHEMA.defineBoolean("INTERNAL_TOKEN_PROTECTION", false);

	private final Collection<RASPRule> urlRules;
	private final boolean internalTokenProtection;

	public SSRFPolicy(DataFormat<?> data) throws ConfigValidationException, ActionException {
		super(data);
		// Only rules whose enabled flag is set are kept, in the collection's order. A rule that
		// fails to read aborts the policy before the flag is read.
		this.urlRules = enabledRules(URL_RULES.getValue(data), RASPRule::new);
		this.internalTokenProtection = INTERNAL_TOKEN_PROTECTION.getValue(data);
	}

	public Collection<RASPRule> getUrlRules() {
		return urlRules;
	}

	public boolean isInternalTokenProtectionEnabled() {
		return internalTokenProtection;
	}
}
