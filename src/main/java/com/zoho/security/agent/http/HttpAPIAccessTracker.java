/*
 * Collects the violation names found for one request, in the order they are added. The list is
 * returned live and is not synchronised.
 */
package com.zoho.security.agent.http;

import com.zoho.security.api.type.HttpAPIDefinition;

import java.util.ArrayList;
import java.util.List;

/** Violations found while checking one request. */
public class HttpAPIAccessTracker {
	private final HttpAPIDefinition request;
	private final List<String> violations = new ArrayList<>();

	public HttpAPIAccessTracker(HttpAPIDefinition request) {
		this.request = request;
	}

	public void addViolation(String violation) {
		violations.add(violation);
	}

	public List<String> getViolations() {
		return violations;
	}
}
