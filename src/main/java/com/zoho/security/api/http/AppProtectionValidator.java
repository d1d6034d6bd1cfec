/*
 * Rejects an HTTP request whose method the configured app protection does not allow. It records
 * the violation with the access tracker before throwing, so the rejection is counted.
 */
package com.zoho.security.api.http;

import com.zoho.security.agent.config.AppProtection;
import com.zoho.security.agent.config.SystemFirewallConfiguration;
import com.zoho.security.agent.error.AppProtectionException;
import com.zoho.security.agent.http.HttpAPIAccessTracker;
import com.zoho.security.api.error.APIParseException;
import com.zoho.security.api.error.APIValidationException;
import com.zoho.security.core.rule.RuleException;
import com.zoho.security.core.type.def.HttpRequestDefinition;
import com.zoho.security.core.type.def.TypeDefinition;
import com.zoho.security.core.validator.error.ValidatorErrorCode;

/** Refuses HTTP methods that the app protection does not allow. */
public class AppProtectionValidator {
	private final AppProtection appProtection;
	private final HttpAPIAccessTracker tracker;

	public AppProtectionValidator(SystemFirewallConfiguration systemConfig, HttpAPIAccessTracker tracker) {
		// The AppProtection is looked up once here. Every later validate call uses this same
		// reference.
		this.appProtection = systemConfig.getHttpAPIFirewallConfig().getAppProtection();
		this.tracker = tracker;
	}

	public void validate(TypeDefinition definition) throws AppProtectionException, APIValidationException, APIParseException, RuleException {
		// A null app protection means no method check. Definitions that are not HTTP requests
		// always pass.
		if (appProtection != null && definition instanceof HttpRequestDefinition
				&& !appProtection.isMethodAllowed(((HttpRequestDefinition) definition).getMethod())) {
			// The violation is recorded first, because the throw ends the method.
			tracker.addViolation(ValidatorErrorCode.METHOD_NOT_ALLOWED.name());
			throw new AppProtectionException(ValidatorErrorCode.METHOD_NOT_ALLOWED);
		}
	}
}
