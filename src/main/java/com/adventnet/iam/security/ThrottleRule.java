/*
 * Holds one throttle rule's name, window kind, request threshold and duration in milliseconds, all
 * fixed at construction. LockType names the two lock kinds a rolling rule can use.
 */
package com.adventnet.iam.security;

public class ThrottleRule {

	public enum LockType {
		BLOCK, HIP
	}

	private final String name;
	private final ThrottlesRule.Windows window;
	private final int threshold;
	private final long duration;

	public ThrottleRule(String name, ThrottlesRule.Windows window, int threshold, long durationInMillis) {
		this.name = name;
		this.window = window;
		this.threshold = threshold;
		this.duration = durationInMillis;
	}

	public String getName() {
		return name;
	}

	public ThrottlesRule.Windows getWindow() {
		return window;
	}

	public int getThreshold() {
		return threshold;
	}

	public long getDuration() {
		return duration;
	}

	/** Same kind of rule with the same settings (the name aside). */
	public boolean equal(ThrottleRule other) {
		// Comparing getClass rather than using instanceof keeps a base rule from equalling a
		// RollingWindowThrottleRule with the same numbers.
		return other != null && other.getClass() == getClass() && other.window == window
				&& other.threshold == threshold && other.duration == duration;
	}
}
