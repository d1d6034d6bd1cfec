package com.zoho.security.agent.ratelimiter;

public class FixedWindowRateLimitWindowLock extends RateLimitWindowLock {

	private final TimeFrame violatedTimeFrame;

	public FixedWindowRateLimitWindowLock(TimeFrame violatedTimeFrame) {
		this.violatedTimeFrame = violatedTimeFrame;
	}

	/** The frame the threshold was passed in; the lock lasts until it ends. */
	public TimeFrame getViolatedTimeFrame() {
		return violatedTimeFrame;
	}
}
