package com.adventnet.iam.security;

import com.zoho.security.agent.ratelimiter.TimeFrame;

public class SlidingWindowAccessInfoLock extends FixedWindowAccessInfoLock {

	/** The previous frame's counts stay on the window's own lock; nothing here reads them. */
	public SlidingWindowAccessInfoLock(ThrottlesRule throttlesRule, ThrottleRule throttleRule, long violatedTimeInMillis,
			TimeFrame violatedTimeFrame, int previousTimeFrameAccessCount, int accessCountTakenFromPreviousTimeFrame) {
		super(throttlesRule, throttleRule, violatedTimeInMillis, violatedTimeFrame);
	}
}
