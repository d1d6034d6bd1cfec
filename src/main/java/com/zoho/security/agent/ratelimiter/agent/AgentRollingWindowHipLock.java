package com.zoho.security.agent.ratelimiter.agent;

import com.zoho.security.agent.ratelimiter.RollingWindowRateLimitWindowLock;
import com.zoho.security.agent.ratelimiter.server.CacheConfiguration;
import com.zoho.security.api.captcha.Captcha;
import com.zoho.security.api.captcha.CaptchaProvider;

/** A rolling window that locks with a captcha; the right answer unlocks it. */
public class AgentRollingWindowHipLock extends AgentRollingWindow {

	private final CacheConfiguration cacheConfiguration;

	public AgentRollingWindowHipLock(int threshold, long duration, long lockPeriod, CacheConfiguration cacheConfiguration) {
		super(threshold, duration, lockPeriod);
		this.cacheConfiguration = cacheConfiguration;
	}

	@Override
	protected RollingWindowRateLimitWindowLock newLock(long startTimeFrame, int outCount, long period) {
		// Rounded up so that a lock period under a second still gives the captcha a lifetime.
		Captcha captcha = CaptchaProvider.generateAndCacheCAPTCHA(CaptchaProvider.CAPTCHA_PROVIDER.JCAPTCHA,
				(period + 999) / 1000, cacheConfiguration);
		return new RollingWindowRateLimitWindowLock(startTimeFrame, outCount, period, captcha.getCaptchaString(),
				captcha.getCaptchaDigest());
	}

	/** True, and unlocked, when the answer matches within captchaExpireTimeInSeconds of the lock. */
	public synchronized boolean verifyHip(String userHipCode, long captchaExpireTimeInSeconds) {
		if (lock != null && lock.getHipCode().equals(userHipCode)
				&& System.currentTimeMillis() - getLockTime() <= captchaExpireTimeInSeconds * 1000) {
			unlock();
			return true;
		}
		return false;
	}
}
