package com.adventnet.iam.security;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** A named set of throttle rules of one window kind. */
public class ThrottlesRule {

	public enum Windows {
		FIXED, SLIDING, ROLLING, LIVE
	}

	private final Windows window;
	private final Map<String, ThrottleRule> throttleRuleMap = new LinkedHashMap<>();

	public ThrottlesRule(String name, Windows window, Collection<ThrottleRule> throttleRules) {
		this.window = window;
		for (ThrottleRule rule : throttleRules) {
			throttleRuleMap.put(rule.getName(), rule);
		}
	}

	public Windows getWindow() {
		return window;
	}

	public Map<String, ThrottleRule> getThrottleRuleMap() {
		return throttleRuleMap;
	}

	/** The longest rule duration, with the lock period added for rolling rules. */
	public long getExpireDuration() {
		long max = 0;
		for (ThrottleRule rule : throttleRuleMap.values()) {
			long lock = rule instanceof RollingWindowThrottleRule r ? r.getLockPeriod() : 0;
			max = Math.max(max, rule.getDuration() + lock);
		}
		return max;
	}
}
