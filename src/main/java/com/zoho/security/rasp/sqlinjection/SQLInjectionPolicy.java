/*
 * Builds an SQL injection policy. The base class reads the shared policy fields, and then the
 * delete-on-read flag and the enabled query rules are read, in that order.
 */
package com.zoho.security.rasp.sqlinjection;

import com.zoho.security.config.ConfigAttributeSchema;
import com.zoho.security.config.ConfigSchema;
import com.zoho.security.config.error.ConfigValidationException;
import com.zoho.security.core.rule.action.error.ActionException;
import com.zoho.security.rasp.RASPPolicy;
import com.zoho.security.rasp.RASPRule;
import com.zoho.security.util.format.DataFormat;

import java.util.Collection;

public class SQLInjectionPolicy extends RASPPolicy {

	public static final ConfigSchema SCHEMA = new ConfigSchema();
	/** Flags a DELETE query run while serving a read-only (e.g. GET) request. */
	public static final ConfigAttributeSchema<Boolean> DELETE_ON_READ_PROTECTION = SCHEMA.defineBoolean("DELETE_ON_READ_PROTECTION", false);
	public static final ConfigAttributeSchema<Collection<DataFormat<?>>> QUERY_RULES = SCHEMA.defineConfigCollection("QUERY_RULES");

	private final boolean deleteOnReadProtection;
	private final Collection<RASPRule> queryRules;

	public SQLInjectionPolicy(DataFormat<?> data) throws ConfigValidationException, ActionException {
		super(data);
		this.deleteOnReadProtection = DELETE_ON_READ_PROTECTION.getValue(data);
		// enabledRules drops every rule whose enabled flag is false, so getQueryRules holds only
		// active rules, in the collection's iteration order. A rule that fails to read aborts the
		// policy.
		this.queryRules = enabledRules(QUERY_RULES.getValue(data), RASPRule::new);
	}

	public boolean isDeleteOnReadProtectionEnabled() {
		return deleteOnReadProtection;
	}

	public Collection<RASPRule> getQueryRules() {
		return queryRules;
	}
}
