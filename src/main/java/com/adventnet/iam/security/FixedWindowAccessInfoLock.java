/*
 * Extends the base lock with the TimeFrame in which a fixed-window rule was exceeded.
 * SlidingWindowAccessInfoLock builds on it, and every field is fixed at construction.
 */
package com.adventnet.iam.security;

import com.zoho.security.agent.ratelimiter.TimeFrame;

public class FixedWindowAccessInfoLock extends AccessInfoLock {

	private final TimeFrame violatedTimeFrame;

	public FixedWindowAccessInfoLock(ThrottlesRule throttlesRule, ThrottleRule throttleRule, long violatedTimeInMillis,
			TimeFrame violatedTimeFrame) {
		super(throttlesRule, throttleRule, violatedTimeInMillis);
		this.violatedTimeFrame = violatedTimeFrame;
	}

	/** The lock lasts while the time is in this frame. */
	public TimeFrame getViolatedTimeFrame() {
		return violatedTimeFrame;
	}
}
