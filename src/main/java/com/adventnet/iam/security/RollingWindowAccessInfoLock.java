package com.adventnet.iam.security;

/** A rolling window's lock; startTimeFrame and the out-of-frame count stay on the window's own lock. */
public class RollingWindowAccessInfoLock extends AccessInfoLock {

	private final long lockPeriodInMillis;
	private final String hipCode;
	private final String hipDigest;

	/** HIP form: the lock period is the rule's. */
	public RollingWindowAccessInfoLock(ThrottlesRule throttlesRule, ThrottleRule throttleRule, long violatedTimeInMillis,
			long startTimeFrame, int accessCountTakenFromOutTimeFrame, String hipCode, String hipDigest) {
		this(throttlesRule, throttleRule, violatedTimeInMillis,
				((RollingWindowThrottleRule) throttleRule).getLockPeriod(), hipCode, hipDigest);
	}

	public RollingWindowAccessInfoLock(ThrottlesRule throttlesRule, ThrottleRule throttleRule, long violatedTimeInMillis,
			long startTimeFrame, int accessCountTakenFromOutTimeFrame, long lockPeriodInMillis) {
		this(throttlesRule, throttleRule, violatedTimeInMillis, lockPeriodInMillis, null, null);
	}

	private RollingWindowAccessInfoLock(ThrottlesRule throttlesRule, ThrottleRule throttleRule, long violatedTimeInMillis,
			long lockPeriodInMillis, String hipCode, String hipDigest) {
		super(throttlesRule, throttleRule, violatedTimeInMillis);
		this.lockPeriodInMillis = lockPeriodInMillis;
		this.hipCode = hipCode;
		this.hipDigest = hipDigest;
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

	/** The lock period in whole seconds, rounded up as the captcha's lifetime is. */
	public long getCaptchaExpireTimeInSeconds() {
		return (lockPeriodInMillis + 999) / 1000;
	}
}
