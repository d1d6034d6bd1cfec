/*
 * Adds no state: a live-window lock carries only the rules and the violation time.
 */
package com.adventnet.iam.security;

public class LiveWindowAccessInfoLock extends AccessInfoLock {

	public LiveWindowAccessInfoLock(ThrottlesRule throttlesRule, ThrottleRule throttleRule, long violatedTimeInMillis) {
		super(throttlesRule, throttleRule, violatedTimeInMillis);
	}
}
