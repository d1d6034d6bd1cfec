/*
 * Checks one parsed request against the HTTP API firewall configuration, in a fixed order. It
 * checks blocked paths, then bot User-Agent patterns, then per-parameter formats. The first
 * failure records a violation in the tracker and throws, so later checks are skipped.
 */
package com.zoho.security.api.http;

import com.zoho.security.agent.AgentBroker;
import com.zoho.security.agent.config.HttpAPIFirewallConfiguration;
import com.zoho.security.agent.config.SystemFirewallConfiguration;
import com.zoho.security.agent.http.HttpAPIAccessTracker;
import com.zoho.security.api.error.APIValidationException;
import com.zoho.security.api.type.HttpAPIDefinition;
import com.zoho.security.core.validator.error.ValidatorErrorCode;
import com.zoho.security.util.wrapper.TimedPatternMatcherFactory;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/** Checks a request against the API rules: blocked paths, bots and parameter formats. */
public class HttpAPIValidator {
	private final HttpAPIDefinition request;
	private final HttpAPIAccessTracker tracker;
	private final HttpAPIFirewallConfiguration config;

	public HttpAPIValidator(AgentBroker agentBroker, HttpAPIDefinition request, HttpAPIAccessTracker tracker, SystemFirewallConfiguration systemConfig) {
		this.request = request;
		this.tracker = tracker;
		this.config = systemConfig.getHttpAPIFirewallConfig();
	}

	/**
	 * The path is checked before the User-Agent, so a request failing both is reported as
	 * PATH_BLOCKED.
	 */
	public void validate() throws APIValidationException {
		if (anyFound(config.getBlockedPaths(), request.getPath())) {
			fail(ValidatorErrorCode.PATH_BLOCKED);
		}
		// A request with no User-Agent header is never treated as a bot.
		if (anyFound(config.getBots(), request.getHeaderValue("User-Agent"))) {
			fail(ValidatorErrorCode.BOT_BLOCKED);
		}
		Map<String, Pattern> params = config.getParams();
		// With no parameter map configured, parameters are not checked at all.
		if (params == null) {
			return;
		}
		for (Map.Entry<String, String[]> param : request.getParameterMap().entrySet()) {
			Pattern regex = params.get(param.getKey());
			// Parameters with no configured pattern are skipped by looping over an empty array.
			// For the others, every value must match the whole pattern, not just a part of it.
			for (String value : regex == null ? new String[0] : param.getValue()) {
				if (!TimedPatternMatcherFactory.matcher(regex, value).matches()) {
					fail(ValidatorErrorCode.INVALID_PARAM);
				}
			}
		}
	}

	/**
	 * Returns true on the first pattern found anywhere in the value. A null list or a null value
	 * yields false.
	 */
	private static boolean anyFound(List<Pattern> patterns, String value) {
		if (patterns != null && value != null) {
			for (Pattern pattern : patterns) {
				if (TimedPatternMatcherFactory.matcher(pattern, value).find()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Never returns normally. It always records the code's name and then throws.
	 */
	private void fail(ValidatorErrorCode code) throws APIValidationException {
		tracker.addViolation(code.name());
		throw new APIValidationException(code);
	}
}
