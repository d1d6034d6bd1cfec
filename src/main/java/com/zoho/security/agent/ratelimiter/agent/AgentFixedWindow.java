package com.zoho.security.agent.ratelimiter.agent;

import com.zoho.security.agent.ratelimiter.FixedWindowRateLimitWindowLock;
import com.zoho.security.agent.ratelimiter.RateLimitWindowLock;
import com.zoho.security.agent.ratelimiter.TimeFrame;
import com.zoho.security.agent.ratelimiter.Window;

/** Counts per frame aligned to multiples of the duration; past the threshold it locks until the frame ends. */
public class AgentFixedWindow implements Window {

	protected final int threshold;
	protected final long duration;
	protected long frameStart;
	protected int count;
	protected int previousCount;
	private RateLimitWindowLock lock;

	public AgentFixedWindow(int threshold, long duration) {
		this.threshold = threshold;
		this.duration = duration;
	}

	@Override
	public synchronized RateLimitWindowLock preRequest(int creditScore, long timeInMillis) {
		long start = timeInMillis - Math.floorMod(timeInMillis, duration);
		if (start != frameStart) {
			// The count of the frame just before is kept for the sliding window.
			previousCount = start - frameStart == duration ? count : 0;
			frameStart = start;
			count = 0;
			lock = null;
		}
		if (lock == null) {
			count += creditScore;
			lock = checkLock(timeInMillis, new TimeFrame(start, start + duration));
		}
		return lock;
	}

	protected RateLimitWindowLock checkLock(long timeInMillis, TimeFrame frame) {
		return count > threshold ? new FixedWindowRateLimitWindowLock(frame) : null;
	}

	@Override
	public synchronized int getAccessCount() {
		return count;
	}

	@Override
	public synchronized void unlock() {
		lock = null;
	}
}
