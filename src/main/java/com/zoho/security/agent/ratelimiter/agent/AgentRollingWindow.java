/*
 * Keeps every access of the last duration ms with its arrival time and score, and drops old ones
 * on each new request. When the sum passes the threshold, the window locks; for the lock period
 * after the violation, it returns that same lock without counting. The first request after the
 * lock period clears all history and is counted afresh. nextLockPeriod and newLock are hooks that
 * subclasses can override to vary the lock.
 */
package com.zoho.security.agent.ratelimiter.agent;

import java.util.ArrayDeque;

import com.zoho.security.agent.ratelimiter.RateLimitWindowLock;
import com.zoho.security.agent.ratelimiter.RollingWindowRateLimitWindowLock;
import com.zoho.security.agent.ratelimiter.Window;

/** Counts the accesses of the last duration ms; past the threshold it locks for the lock period, then starts again. */
public class AgentRollingWindow implements Window {

	protected final int threshold;
	protected final long duration;
	protected final long lockPeriod;
	private final ArrayDeque<long[]> accesses = new ArrayDeque<>(); // {arrival time, credit score}
	private int count;
	/**
	 * Sum of the scores that have aged out since the last reset; it is reported in the lock.
	 */
	private int outCount;
	protected RollingWindowRateLimitWindowLock lock;
	private long lockTime;

	public AgentRollingWindow(int threshold, long duration, long lockPeriod) {
		this.threshold = threshold;
		this.duration = duration;
		this.lockPeriod = lockPeriod;
	}

	@Override
	public synchronized RateLimitWindowLock preRequest(int creditScore, long timeInMillis) {
		if (lock != null) {
			// The bound is inclusive and uses the lock's own period. For example, with a period of
			// 1000 set at 5000, a request at 6000 is still refused and one at 6001 unlocks.
			if (timeInMillis - lockTime <= lock.getLockPeriodInMillis()) {
				return lock;
			}
			unlock();
		}
		// An access at time t drops out once t <= now - duration. For example, with duration 1000,
		// an access at 2000 no longer counts at 3000.
		for (long[] a; (a = accesses.peekFirst()) != null && a[0] <= timeInMillis - duration; accesses.pollFirst()) {
			count -= a[1];
			outCount += a[1];
		}
		accesses.addLast(new long[] { timeInMillis, creditScore });
		count += creditScore;
		if (count > threshold) {
			lockTime = timeInMillis;
			// The current request was just appended, so peekFirst is never null here. Its score
			// stays counted, so the count is still above the threshold when the lock ends.
			lock = newLock(accesses.peekFirst()[0], outCount, nextLockPeriod(timeInMillis));
		}
		return lock;
	}

	protected long nextLockPeriod(long violationTimeInMillis) {
		return lockPeriod;
	}

	protected RollingWindowRateLimitWindowLock newLock(long startTimeFrame, int outCount, long period) {
		return new RollingWindowRateLimitWindowLock(startTimeFrame, outCount, period, null, null);
	}

	protected synchronized long getLockTime() {
		return lockTime;
	}

	@Override
	public synchronized int getAccessCount() {
		return count;
	}

	@Override
	public synchronized void unlock() {
		// Accesses counted after the lock ended, by preRequest, stay.
		if (lock != null) {
			lock = null;
			// All history is dropped, so the next request starts an empty window.
			accesses.clear();
			count = 0;
			outCount = 0;
		}
	}
}
