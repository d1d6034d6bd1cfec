/*
 * Runs each enabled rule, in collection order, against one request. The first rule error is turned
 * into an APIValidationException, which stops the loop.
 */
package com.zoho.security.agent.http;

import com.zoho.security.agent.AgentBroker;
import com.zoho.security.api.error.APIValidationException;
import com.zoho.security.api.type.HttpAPIDefinition;
import com.zoho.security.core.rule.Rule;
import com.zoho.security.core.validator.ValidationResult;
import com.zoho.security.util.error.GeneralException;

import java.util.Collection;

/** Runs the HTTP request rules' actions on a request; the tracker, when given, records the matched rules. */
public class HttpAPIRequestValidator {
	private final HttpAPIDefinition request;
	private final Collection<Rule> rules;
	private final HttpAPIAccessTracker tracker;

	public HttpAPIRequestValidator(AgentBroker agentBroker, HttpAPIDefinition request, Collection<Rule> rules, HttpAPIAccessTracker tracker) {
		this.request = request;
		this.rules = rules;
		this.tracker = tracker;
	}

	public void validateResponse() throws APIValidationException {
		for (Rule rule : rules) {
			if (!rule.isEnabled()) {
				continue;
			}
			// A fresh result is made for each rule, so the tracker receives only the rules matched
			// by that rule's actions.
			ValidationResult result = new ValidationResult();
			try {
				rule.doActions(request, request, result);
			} catch (GeneralException e) {
				// The finally block still runs before this exception leaves, so matches found
				// before the error are recorded. Later rules do not run.
				throw (APIValidationException) new APIValidationException(e.getErrorCode()).setCause(e);
			} finally {
				// With a null tracker nothing is recorded, but the rules still run.
				if (tracker != null) {
					for (Rule matched : result.getMatchedRules()) {
						tracker.addViolation(matched.getName());
					}
				}
			}
		}
	}
}
