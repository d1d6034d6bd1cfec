package com.adventnet.iam.security;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.adventnet.iam.security.ThrottleRule.LockType;
import com.adventnet.iam.security.ThrottlesRule.Windows;
import com.zoho.security.agent.ratelimiter.RateLimitWindowLock;
import com.zoho.security.agent.ratelimiter.RollingWindowRateLimitWindowLock;
import com.zoho.security.agent.ratelimiter.SlidingWindowRateLimitWindowLock;
import com.zoho.security.agent.ratelimiter.Window;
import com.zoho.security.agent.ratelimiter.agent.*;
import com.zoho.security.agent.ratelimiter.server.CacheConfiguration;
import com.zoho.security.agent.ratelimiter.server.RedisCacheAPI;
import com.zoho.security.api.captcha.CaptchaProvider;

class AgentThrottleWindowInfoTest {

	/**
	 * Wraps a single rule in a ThrottlesRule under the key and fetches the holder the registry
	 * keeps for it.
	 */
	private static AgentThrottleWindowInfo info(String key, Windows window, ThrottleRule rule) {
		return AgentThrottleWindowInfo.getAgentThrottleWindowInfo(key, new ThrottlesRule(key, window, List.of(rule)));
	}

	/**
	 * Sends times requests of weight 1 at one instant and returns the last preRequest result,
	 * which is null when that request passed.
	 */
	private static RateLimitWindowLock hit(Window w, long time, int times) {
		RateLimitWindowLock lock = null;
		for (int i = 0; i < times; i++) {
			lock = w.preRequest(1, time);
		}
		return lock;
	}

	/** Requests as a caller makes them, unlocking an expired lock after counting or before; returns how many pass. */
	private static int passed(String key, ThrottlesRule rule, long now, int times, boolean countFirst) {
		int passed = 0;
		for (int i = 0; i < times; i++) {
			// Fetched anew on every request, as a caller would, so the count carries over through
			// the registry.
			AgentThrottleWindowInfo info = AgentThrottleWindowInfo.getAgentThrottleWindowInfo(key, rule);
			if (!countFirst && info.isLocked() && info.isLockPeriodExpired(now, info.getLock())) {
				info.unLock();
			}
			AccessInfoLock lock = info.getAgentWindowLockInfo(now, 1);
			if (countFirst && lock != null && info.isLockPeriodExpired(now, lock)) {
				info.unLock();
				lock = null;
			}
			passed += lock == null ? 1 : 0;
			// Every request exits, so windows that count requests in progress, such as the live
			// one, drop back.
			info.accessExit();
		}
		return passed;
	}

	@Test
	void rateLimitingLocksPastThreshold() throws InterruptedException {
		ThrottlesRule fixedRule = new ThrottlesRule("fc", Windows.FIXED, List.of(new ThrottleRule("f", Windows.FIXED, 3, 400)));
		// Fixed, 3 per 400 ms: the fourth request at 40_100 locks.
		assertEquals(3, passed("fc", fixedRule, 40_100, 4, true));
		// 40_410 falls in the next 400 ms frame, where the earlier lock has expired, so three pass
		// again.
		assertEquals(3, passed("fc", fixedRule, 40_410, 4, true));
		ThrottlesRule slidingRule = new ThrottlesRule("sc", Windows.SLIDING, List.of(new ThrottleRule("s", Windows.SLIDING, 3, 400)));
		// The sliding case unlocks an expired lock before counting instead of after.
		assertEquals(3, passed("sc", slidingRule, 40_100, 4, false));
		assertEquals(0, passed("sc", slidingRule, 40_410, 1, false)); // 1 + 4 * 390 / 400 of the locked frame
		ThrottlesRule rollingRule = new ThrottlesRule("rc", Windows.ROLLING,
				List.of(new RollingWindowThrottleRule("r", 2, 300, 400, LockType.BLOCK)));
		// Rolling, 2 per 300 ms with a 400 ms lock: the third request at 40_000 locks.
		assertEquals(2, passed("rc", rollingRule, 40_000, 3, true));
		// At 40_401 that lock has run its 400 ms and the old accesses are outside 300 ms, so two
		// pass again.
		assertEquals(2, passed("rc", rollingRule, 40_401, 3, true));
		RollingWindowThrottleRule progressive = new RollingWindowThrottleRule("p", 2, 200, 300, LockType.BLOCK);
		progressive.setProgressiveLock(5000, 2, 3);
		ThrottlesRule progressiveRule = new ThrottlesRule("pc", Windows.ROLLING, List.of(progressive));
		for (long expected : new long[] { 300, 300, 900 }) { // the key's entry outlives duration + lock period
			// Real clock time is used because each round sleeps through the lock before the next.
			assertEquals(2, passed("pc", progressiveRule, System.currentTimeMillis(), 3, true));
			AccessInfoLock lock = AgentThrottleWindowInfo.getAgentThrottleWindowInfo("pc", progressiveRule).getLock();
			assertEquals(expected, ((RollingWindowAccessInfoLock) lock).getLockPeriodInMillis());
			// Waking 50 ms after the lock period lets the next round start unlocked.
			Thread.sleep(expected + 50);
		}

		AgentThrottleWindowInfo fixed = info("fixed", Windows.FIXED, new ThrottleRule("f", Windows.FIXED, 2, 1000));
		// Fixed, 2 per 1000 ms: the first two requests pass.
		assertNull(fixed.getAgentWindowLockInfo(10_100, 1));
		assertNull(fixed.getAgentWindowLockInfo(10_200, 1));
		// The third, at 10_300, locks.
		AccessInfoLock lock = fixed.getAgentWindowLockInfo(10_300, 1);
		assertInstanceOf(FixedWindowAccessInfoLock.class, lock);
		// While locked, a request gets the same lock back and is not counted, which is why the
		// count read below is 3, not 4.
		assertSame(lock, fixed.getAgentWindowLockInfo(10_400, 1));
		// The lock lasts until its frame ends at exactly 11_000.
		assertFalse(fixed.isLockPeriodExpired(10_999, lock));
		assertTrue(fixed.isLockPeriodExpired(11_000, lock));
		// an equal rule keeps the window and its count
		assertEquals(3, info("fixed", Windows.FIXED, new ThrottleRule("f", Windows.FIXED, 2, 1000)).getAccessCount(1000));
		fixed.unLock();
		assertNull(fixed.getLock());

		// A live window counts requests that have entered and not exited; with limit 1 the second
		// concurrent request locks.
		AgentThrottleWindowInfo live = info("live", Windows.LIVE, new ThrottleRule("l", Windows.LIVE, 1, 0));
		assertNull(live.getAgentWindowLockInfo(1, 1));
		AccessInfoLock liveLock = live.getAgentWindowLockInfo(2, 1);
		assertInstanceOf(LiveWindowAccessInfoLock.class, liveLock);
		// A live lock never expires by time, only through exits.
		assertFalse(live.isLockPeriodExpired(Long.MAX_VALUE, liveLock));
		// Both entered requests count, the refused one included.
		assertEquals(2, live.getAccessCount(0));
		live.accessExit();
		assertEquals(1, live.getAccessCount(0));
		assertSame(live, info("live", Windows.LIVE, new ThrottleRule("l", Windows.LIVE, 1, 0))); // a request is still in
		live.accessExit();
		// Once no request is in, the registry drops the entry and the same rule yields a new
		// holder.
		assertNotSame(live, info("live", Windows.LIVE, new ThrottleRule("l", Windows.LIVE, 1, 0)));
	}

	@Test
	void hipLockIssuesCaptcha() {
		// Runs once with local caching (null) and once with the Redis configuration.
		CacheConfiguration redis = new CacheConfiguration("127.0.0.1", 6379);
		try {
			for (CacheConfiguration config : new CacheConfiguration[] { null, redis }) {
				AgentThrottleWindowInfo.setRedisCacheConfigurationOfHip(config);
				// The key differs per run, so the second run does not reuse the first run's locked
				// holder.
				AgentThrottleWindowInfo hip = info("hip" + (config != null), Windows.ROLLING,
						new RollingWindowThrottleRule("h", 1, 60_000, 60_000, LockType.HIP));
				long now = System.currentTimeMillis();
				// With threshold 1 the first request passes and the second locks with HIP, which
				// produces a six-character code and its digest.
				assertNull(hip.getAgentWindowLockInfo(now, 1));
				AccessInfoLock lock = hip.getAgentWindowLockInfo(now, 1);
				String code = hip.getHipCode(), digest = hip.getHipDigest();
				assertEquals(6, code.length());
				// The code is found by its digest in either mode, but the captcha itself sits in
				// the local captcha cache only when Redis is not configured.
				assertEquals(code, AgentThrottleWindowInfo.getHipCodeFromCache(digest));
				assertEquals(config == null, CaptchaProvider.getCaptchaFromCache(digest) != null);
				if (config != null) {
					assertEquals(code, RedisCacheAPI.getValue(digest, redis));
				}
				// A wrong answer keeps the lock and returns it; the right answer returns null and
				// clears it.
				assertSame(lock, hip.verifyHip(code + "x"));
				assertNull(hip.verifyHip(code));
				assertNull(hip.getLock());
				// After the right answer, a request at the same instant passes again.
				assertNull(hip.getAgentWindowLockInfo(now, 1));
			}
		} finally {
			// Restores local HIP caching so later tests do not depend on Redis.
			AgentThrottleWindowInfo.setRedisCacheConfigurationOfHip(null);
		}
	}

	@Test
	void windowsLockAndRelease() {
		// Fixed, 2 per 1000 ms: two requests at 1000 pass.
		Window fixed = new AgentFixedWindow(2, 1000);
		assertNull(hit(fixed, 1000, 2));
		// The third, at 1500, locks.
		RateLimitWindowLock lock = hit(fixed, 1500, 1);
		assertNotNull(lock);
		// The lock holds through 1999.
		assertSame(lock, fixed.preRequest(1, 1999));
		// The frame starting at 2000 passes.
		assertNull(fixed.preRequest(1, 2000));

		// Sliding, 3 per 1000 ms, with 3 requests in the frame that starts at 1000.
		Window sliding = new AgentSlidingWindow(3, 1000);
		assertNull(hit(sliding, 1100, 3));
		assertNull(hit(sliding, 2500, 2)); // 2 + half of the previous 3
		// The third request at 2500 makes 3 current plus 1 taken from the previous frame, half of
		// 3 rounded down, which passes the threshold of 3.
		SlidingWindowRateLimitWindowLock slidingLock = (SlidingWindowRateLimitWindowLock) hit(sliding, 2500, 1);
		assertEquals(3, slidingLock.getPreviousTimeFrameAccessCount());
		assertEquals(1, slidingLock.getAccessCountTakenFromPreviousTimeFrame());
		// The violated frame is the current one, running 2000 to 2999.
		assertTrue(slidingLock.getViolatedTimeFrame().isTimeInRange(2999));
		// At 3900 the previous frame weighs only a tenth, so the request passes.
		assertNull(sliding.preRequest(1, 3900));

		// Rolling, 2 per 1000 ms, with a 500 ms lock.
		Window rolling = new AgentRollingWindow(2, 1000, 500);
		assertNull(hit(rolling, 1000, 1));
		assertNull(hit(rolling, 1500, 1));
		// The third request within 1000 ms of the first locks, and the lock's frame starts at that
		// first access, 1000.
		RollingWindowRateLimitWindowLock rollingLock = (RollingWindowRateLimitWindowLock) hit(rolling, 1999, 1);
		assertEquals(1000, rollingLock.getStartTimeFrame());
		// The lock lasts 500 ms from 1999: it is still held at 2499 and gone at 2500, where the
		// request passes.
		assertSame(rollingLock, rolling.preRequest(1, 2499));
		assertNull(rolling.preRequest(1, 2500));
		assertNull(hit(rolling, 3600, 1)); // the access at 2500 has left the window
		// Only the access at 3600 is still counted.
		assertEquals(1, rolling.getAccessCount());

		// Live, limit 1, counted by requests in progress, not by time.
		Window live = new AgentLiveWindow(1);
		assertNull(live.preRequest(1, 0));
		RateLimitWindowLock liveLock = live.preRequest(1, 0);
		assertSame(liveLock, live.preRequest(1, 0));
		// Every preRequest was counted, refused ones included, so three exits are needed before a
		// new request passes.
		live.postRequest();
		live.postRequest();
		assertEquals(1, live.getAccessCount());
		live.postRequest();
		assertNull(live.preRequest(1, 0));
	}

	@Test
	void progressiveLockGrows() {
		Window w = new AgentRollingWindowProgressiveLock(1, 1000, 100, 10_000, 1, 3);
		long t = 0;
		// Each lock that starts right after the previous one ended is three times longer: 100,
		// then 300, then 900.
		for (long expected : new long[] { 100, 300, 900 }) {
			RollingWindowRateLimitWindowLock lock = (RollingWindowRateLimitWindowLock) hit(w, t, 2);
			assertEquals(expected, lock.getLockPeriodInMillis());
			// The next round starts 1 ms after the lock ends.
			t += expected + 1;
		}
		// After a long quiet gap the period is back at 100.
		assertEquals(100, ((RollingWindowRateLimitWindowLock) hit(w, 50_000, 2)).getLockPeriodInMillis());
	}
}
