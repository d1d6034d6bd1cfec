/*
 * Works out the lock period for each new violation. It keeps the times of recent violations in a
 * deque and drops those that fall out of watchTime. While the count stays above violationLimit,
 * the period grows by lockFactor on each violation; otherwise it falls back to the base
 * lockPeriod.
 */
package com.zoho.security.agent.ratelimiter.agent;

import java.util.ArrayDeque;

/** A rolling window whose lock period is multiplied by lockFactor while more than violationLimit violations fall within watchTime. */
public class AgentRollingWindowProgressiveLock extends AgentRollingWindow {

	private final long watchTime;
	private final int violationLimit;
	private final int lockFactor;
	private final ArrayDeque<Long> violations = new ArrayDeque<>();
	/**
	 * The period handed out for the last violation. It is the base for the next multiplication.
	 */
	private long currentLockPeriod;

	public AgentRollingWindowProgressiveLock(int threshold, long duration, long lockPeriod, long watchTime,
			int violationLimit, int lockFactor) {
		super(threshold, duration, lockPeriod);
		this.watchTime = watchTime;
		this.violationLimit = violationLimit;
		this.lockFactor = lockFactor;
		this.currentLockPeriod = lockPeriod;
	}

	@Override
	protected long nextLockPeriod(long violationTimeInMillis) {
		// Entries exactly watchTime old are dropped too. Taking them off the front assumes
		// violation times arrive in rising order.
		while (!violations.isEmpty() && violations.peekFirst() <= violationTimeInMillis - watchTime) {
			violations.pollFirst();
		}
		violations.addLast(violationTimeInMillis);
		// Example: lockPeriod 60000, violationLimit 2, lockFactor 2. The first two violations
		// within watchTime get 60000, the third gets 120000 and the fourth 240000. Once the window
		// holds two or fewer again, the period resets to 60000.
		currentLockPeriod = violations.size() > violationLimit ? currentLockPeriod * lockFactor : lockPeriod;
		return currentLockPeriod;
	}
}
