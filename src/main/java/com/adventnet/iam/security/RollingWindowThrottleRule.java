/*
 * A throttle rule that always reports the ROLLING window and adds a fixed lock period and lock
 * type. Progressive locking stays off, with zero watch time, limit and factor, until
 * setProgressiveLock is called. ThrottlesRule.getExpireDuration then keeps the window for at least
 * watchTime plus lockPeriod times lockFactor, for example 600000 + 60000 × 3 = 780000 ms.
 */
package com.adventnet.iam.security;

public class RollingWindowThrottleRule extends ThrottleRule {

	private final long lockPeriod;
	private final LockType lockType;
	private boolean progressiveLockDefined;
	private long watchTime;
	private int violationLimit;
	private int lockFactor;

	public RollingWindowThrottleRule(String name, int threshold, long duration, long lockPeriod, LockType lockType) {
		super(name, ThrottlesRule.Windows.ROLLING, threshold, duration);
		this.lockPeriod = lockPeriod;
		this.lockType = lockType;
	}

	/** Multiplies the lock period by lockFactor once more than violationLimit violations fall within watchTime. */
	public void setProgressiveLock(long watchTime, int violationLimit, int lockFactor) {
		this.progressiveLockDefined = true;
		this.watchTime = watchTime;
		this.violationLimit = violationLimit;
		this.lockFactor = lockFactor;
	}

	public LockType getLockType() {
		return lockType;
	}

	public long getLockPeriod() {
		return lockPeriod;
	}

	public boolean isProgressiveLockDefined() {
		return progressiveLockDefined;
	}

	public long getWatchTime() {
		return watchTime;
	}

	public int getViolationLimit() {
		return violationLimit;
	}

	public int getLockFactor() {
		return lockFactor;
	}

	@Override
	public boolean equal(ThrottleRule other) {
		if (!super.equal(other)) {
			return false;
		}
		// The cast cannot fail, because super.equal has already checked that both objects have the
		// same class.
		RollingWindowThrottleRule o = (RollingWindowThrottleRule) other;
		return o.lockPeriod == lockPeriod && o.lockType == lockType && o.progressiveLockDefined == progressiveLockDefined
				&& o.watchTime == watchTime && o.violationLimit == violationLimit && o.lockFactor == lockFactor;
	}
}
