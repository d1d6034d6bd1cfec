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

	/**
	 * The longest time a rule's window must remember: a sliding rule weighs its previous frame, a
	 * rolling rule adds its lock period, and a progressive lock keeps its violations for the watch time.
	 */
	public long getExpireDuration() {
		long max = 0;
		for (ThrottleRule rule : throttleRuleMap.values()) {
			long expire = rule.getWindow() == Windows.SLIDING ? 2 * rule.getDuration() : rule.getDuration();
			if (rule instanceof RollingWindowThrottleRule r) {
				expire += r.getLockPeriod();
				if (r.isProgressiveLockDefined()) {
					expire = Math.max(expire, r.getWatchTime() + r.getLockPeriod() * r.getLockFactor());
				}
			}
			max = Math.max(max, expire);
		}
		return max;
	}
}
