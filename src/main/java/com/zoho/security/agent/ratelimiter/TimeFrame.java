package com.zoho.security.agent.ratelimiter;

/** The time span [start, end) in milliseconds. */
public class TimeFrame {

	private final long start;
	private final long end;

	public TimeFrame(long start, long end) {
		this.start = start;
		this.end = end;
	}

	public boolean isTimeInRange(long timeInMillis) {
		return start <= timeInMillis && timeInMillis < end;
	}
}
