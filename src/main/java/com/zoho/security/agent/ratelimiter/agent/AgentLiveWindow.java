/*
 * Limits work in flight. Each preRequest pushes its credit score and adds it to the count, and
 * each postRequest pops the most recently pushed score and subtracts it. The window stays locked
 * while the count exceeds the threshold. Calls must pair up, and the time argument is ignored.
 */
package com.zoho.security.agent.ratelimiter.agent;

import java.util.ArrayDeque;

import com.zoho.security.agent.ratelimiter.RateLimitWindowLock;
import com.zoho.security.agent.ratelimiter.Window;

/** Counts the requests in flight by credit score; postRequest ends the latest one. */
public class AgentLiveWindow implements Window {

	private final int threshold;
	private final ArrayDeque<Integer> inFlight = new ArrayDeque<>();
	private int count;
	private RateLimitWindowLock lock;

	public AgentLiveWindow(int threshold) {
		this.threshold = threshold;
	}

	@Override
	public synchronized RateLimitWindowLock preRequest(int creditScore, long timeInMillis) {
		inFlight.push(creditScore);
		count += creditScore;
		return updateLock();
	}

	@Override
	public synchronized void postRequest() {
		Integer score = inFlight.poll();
		if (score != null) {
			count -= score;
			updateLock();
		}
	}

	/**
	 * One lock object is kept while the count stays over the threshold, and dropping to the
	 * threshold or below clears it. For example, with threshold 3, scores 2 and 2 give 4 and a
	 * lock; one postRequest brings the count to 2 and clears the lock.
	 */
	private RateLimitWindowLock updateLock() {
		if (count <= threshold) {
			lock = null;
		} else if (lock == null) {
			lock = new RateLimitWindowLock();
		}
		return lock;
	}

	@Override
	public synchronized int getAccessCount() {
		return count;
	}

	@Override
	public synchronized void unlock() {
		lock = null;
		// All in-flight scores are forgotten, so postRequest calls for requests already started
		// find an empty stack and change nothing.
		inFlight.clear();
		count = 0;
	}
}
