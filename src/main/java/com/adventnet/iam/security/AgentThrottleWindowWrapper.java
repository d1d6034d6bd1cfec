/*
 * Immutable pairing of a ThrottleRule and its rate-limiter Window. Both references are fixed at
 * construction, with no validation or null check on either.
 */
package com.adventnet.iam.security;

import com.zoho.security.agent.ratelimiter.Window;

/** A throttle rule with the window that counts for it. */
public class AgentThrottleWindowWrapper {

	private final ThrottleRule throttleRule;
	private final Window agentWindow;

	public AgentThrottleWindowWrapper(ThrottleRule throttleRule, Window agentWindow) {
		this.throttleRule = throttleRule;
		this.agentWindow = agentWindow;
	}

	public ThrottleRule getThrottleRule() {
		return throttleRule;
	}

	public Window getAgentWindow() {
		return agentWindow;
	}
}
