package com.zoho.security.agent.ratelimiter.agent;

import com.zoho.security.agent.ratelimiter.RateLimitWindowLock;
import com.zoho.security.agent.ratelimiter.SlidingWindowRateLimitWindowLock;
import com.zoho.security.agent.ratelimiter.TimeFrame;

/** Adds to the current frame's count the previous frame's count, weighted by the part of it still inside the window. */
public class AgentSlidingWindow extends AgentFixedWindow {

	public AgentSlidingWindow(int threshold, long duration) {
		super(threshold, duration);
	}

	@Override
	protected RateLimitWindowLock checkLock(long timeInMillis, TimeFrame frame) {
		int taken = (int) (previousCount * (duration - (timeInMillis - frameStart)) / duration);
		return count + taken > threshold ? new SlidingWindowRateLimitWindowLock(frame, previousCount, taken) : null;
	}
}
