package com.adventnet.iam.security;

/** The lock a throttle rule put on a key; as such, the lock of a live window. */
public class AccessInfoLock {

	private final ThrottlesRule throttlesRule;
	private final ThrottleRule throttleRule;
	private final long violatedTimeInMillis;

	public AccessInfoLock(ThrottlesRule throttlesRule, ThrottleRule throttleRule, long violatedTimeInMillis) {
		this.throttlesRule = throttlesRule;
		this.throttleRule = throttleRule;
		this.violatedTimeInMillis = violatedTimeInMillis;
	}

	public ThrottlesRule getThrottlesRule() {
		return throttlesRule;
	}

	public ThrottleRule getThrottleRule() {
		return throttleRule;
	}

	public ThrottlesRule.Windows getViolatedThrottleWindow() {
		return throttleRule.getWindow();
	}

	public long getViolatedTimeInMillis() {
		return violatedTimeInMillis;
	}
}
