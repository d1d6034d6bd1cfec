package com.zoho.security.agent.ratelimiter;

public class RollingWindowRateLimitWindowLock extends RateLimitWindowLock {

	private final long startTimeFrame;
	private final int accessCountTakenFromOutTimeFrame;
	private final long lockPeriodInMillis;
	private final String hipCode;
	private final String hipDigest;

	/** hipCode and hipDigest are null unless the window locks with a captcha. */
	public RollingWindowRateLimitWindowLock(long startTimeFrame, int accessCountTakenFromOutTimeFrame,
			long lockPeriodInMillis, String hipCode, String hipDigest) {
		this.startTimeFrame = startTimeFrame;
		this.accessCountTakenFromOutTimeFrame = accessCountTakenFromOutTimeFrame;
		this.lockPeriodInMillis = lockPeriodInMillis;
		this.hipCode = hipCode;
		this.hipDigest = hipDigest;
	}

	/** Arrival time of the oldest access still counted when the window locked. */
	public long getStartTimeFrame() {
		return startTimeFrame;
	}

	/** Credit that had left the window (older than its duration) since it last started. */
	public int getAccessCountTakenFromOutTimeFrame() {
		return accessCountTakenFromOutTimeFrame;
	}

	public long getLockPeriodInMillis() {
		return lockPeriodInMillis;
	}

	public String getHipCode() {
		return hipCode;
	}

	public String getHipDigest() {
		return hipDigest;
	}
}
