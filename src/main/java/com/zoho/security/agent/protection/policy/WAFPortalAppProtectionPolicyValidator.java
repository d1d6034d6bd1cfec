/*
 * Checks the remote address of an HTTP request against each protection policy in configuration
 * order. The first policy that blocks it records IP_BLOCKED with the policy's name on the tracker
 * and throws, so later policies are not consulted.
 */
package com.zoho.security.agent.protection.policy;

import com.zoho.security.agent.config.SystemFirewallConfiguration;
import com.zoho.security.agent.error.ProtectionPolicyException;
import com.zoho.security.agent.http.HttpAPIAccessTracker;
import com.zoho.security.api.type.HttpAPIDefinition;
import com.zoho.security.core.type.def.TypeDefinition;
import com.zoho.security.core.validator.error.ValidatorErrorCode;

import java.util.Collection;

/** Refuses requests from addresses that a portal protection policy blocks. */
public class WAFPortalAppProtectionPolicyValidator {
	private final Collection<ProtectionPolicy> policies;
	private final HttpAPIAccessTracker tracker;

	public WAFPortalAppProtectionPolicyValidator(SystemFirewallConfiguration systemConfig, HttpAPIAccessTracker tracker) {
		// The policy list is taken once here, so a configuration replaced later is not seen by
		// this validator.
		this.policies = systemConfig.getProtectionPolicies();
		this.tracker = tracker;
	}

	public void validate(TypeDefinition definition) throws ProtectionPolicyException {
		// Definitions that are not HTTP requests pass without a check.
		if (policies == null || !(definition instanceof HttpAPIDefinition)) {
			return;
		}
		String ip = ((HttpAPIDefinition) definition).getRemoteAddr();
		for (ProtectionPolicy policy : policies) {
			if (policy.isBlocked(ip)) {
				// The violation reads, for example, "IP_BLOCKED:office" for a policy named office.
				tracker.addViolation(ValidatorErrorCode.IP_BLOCKED.name() + ":" + policy.getName());
				throw new ProtectionPolicyException(ValidatorErrorCode.IP_BLOCKED);
			}
		}
	}
}
