package com.zoho.security.agent.ratelimiter;

/**
 * Extends the fixed-window lock with the two numbers behind a sliding-window decision: the whole
 * count of the previous frame, and the weighted part of it that was added to the current frame's
 * count.
 */
public class SlidingWindowRateLimitWindowLock extends FixedWindowRateLimitWindowLock {

	private final int previousTimeFrameAccessCount;
	private final int accessCountTakenFromPreviousTimeFrame;

	public SlidingWindowRateLimitWindowLock(TimeFrame violatedTimeFrame, int previousTimeFrameAccessCount,
			int accessCountTakenFromPreviousTimeFrame) {
		super(violatedTimeFrame);
		this.previousTimeFrameAccessCount = previousTimeFrameAccessCount;
		this.accessCountTakenFromPreviousTimeFrame = accessCountTakenFromPreviousTimeFrame;
	}

	public int getPreviousTimeFrameAccessCount() {
		return previousTimeFrameAccessCount;
	}

	/** The weighted share of the previous frame's count that was added to the current count. */
	public int getAccessCountTakenFromPreviousTimeFrame() {
		return accessCountTakenFromPreviousTimeFrame;
	}
}
