/*
 * Keeps, for each throttle key, a cached set of agent-side rate-limit windows built from a
 * ThrottlesRule, and reports the lock a request triggers. getAgentThrottleWindowInfo fetches or
 * creates the cached instance and reconciles its windows with the given rule.
 * getAgentWindowLockInfo then runs each window's preRequest and turns a newly returned window lock
 * into an AccessInfoLock. That lock stays on the instance until unLock or a successful verifyHip
 * clears it. accessExit releases live-window counts and drops the cache entry once none remain,
 * while the custom Expiry policy sets other entries' lifetimes from the rule.
 */
package com.adventnet.iam.security;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Expiry;
import com.zoho.security.agent.ratelimiter.FixedWindowRateLimitWindowLock;
import com.zoho.security.agent.ratelimiter.RateLimitWindowLock;
import com.zoho.security.agent.ratelimiter.RollingWindowRateLimitWindowLock;
import com.zoho.security.agent.ratelimiter.SlidingWindowRateLimitWindowLock;
import com.zoho.security.agent.ratelimiter.Window;
import com.zoho.security.agent.ratelimiter.agent.AgentFixedWindow;
import com.zoho.security.agent.ratelimiter.agent.AgentLiveWindow;
import com.zoho.security.agent.ratelimiter.agent.AgentRollingWindow;
import com.zoho.security.agent.ratelimiter.agent.AgentRollingWindowHipLock;
import com.zoho.security.agent.ratelimiter.agent.AgentRollingWindowProgressiveLock;
import com.zoho.security.agent.ratelimiter.agent.AgentSlidingWindow;
import com.zoho.security.agent.ratelimiter.server.CacheConfiguration;
import com.zoho.security.api.captcha.CaptchaProvider;
import com.zoho.security.util.cache.CacheManager;

import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentThrottleWindowInfo {

	/**
	 * Caffeine's Expiry works in nanoseconds, so one day is held as nanoseconds.
	 */
	public static final long LIVE_WINDOW_INFO_CACHE_EXPIRY_TIME = TimeUnit.DAYS.toNanos(1);

	// Live window entries are kept for a fixed day; others expire after the rule's expire duration.
	static Expiry<String, AgentThrottleWindowInfo> expiryPolicy = new Expiry<String, AgentThrottleWindowInfo>() {
		@Override
		public long expireAfterCreate(String key, AgentThrottleWindowInfo value, long currentTime) {
			if (value.getThrottlesRule().getWindow() == ThrottlesRule.Windows.LIVE) {
				return LIVE_WINDOW_INFO_CACHE_EXPIRY_TIME;
			} else {
				// The rule's expire duration is in milliseconds. For example, 60000 ms becomes
				// 60,000,000,000 ns.
				return TimeUnit.MILLISECONDS.toNanos(value.getThrottlesRule().getExpireDuration());
			}
		}

		@Override
		public long expireAfterUpdate(String key, AgentThrottleWindowInfo value, long currentTime, long currentDuration) {
			if (value.getThrottlesRule().getWindow() == ThrottlesRule.Windows.LIVE) {
				return LIVE_WINDOW_INFO_CACHE_EXPIRY_TIME;
			} else {
				return TimeUnit.MILLISECONDS.toNanos(value.getThrottlesRule().getExpireDuration());
			}
		}

		@Override
		public long expireAfterRead(String key, AgentThrottleWindowInfo value, long currentTime, long currentDuration) {
			if (value.getThrottlesRule().getWindow() == ThrottlesRule.Windows.LIVE) {
				return LIVE_WINDOW_INFO_CACHE_EXPIRY_TIME;
			} else {
				// Returning currentDuration means reads never extend a non-live entry's life; only
				// creation and updates reset its timer.
				return currentDuration;
			}
		}
	};

	/**
	 * Shared by every instance and keyed by the throttles key, so all callers with the same key
	 * share one window set.
	 */
	private static final Cache<String, AgentThrottleWindowInfo> AGENT_APPSERVER_THROTTLES_INFO_CACHE = CacheManager
			.createCacheWithCustomExpiry("AgentThrottlesWindowInfo", expiryPolicy);
	/**
	 * Shared by all instances; set through setRedisCacheConfigurationOfHip and handed to HIP lock
	 * windows when they are built. While it is null, getHipCodeFromCache reads only the local
	 * captcha cache.
	 */
	protected static CacheConfiguration hipCacheConfiguration = null;
	protected ThrottlesRule throttlesRule;
	/**
	 * Current lock for this key; a non-null value is what isLocked reports.
	 */
	protected AccessInfoLock accessInfoLock = null;
	/**
	 * Last value returned by any window's preRequest, kept across calls so a lock object already
	 * seen does not produce a new AccessInfoLock.
	 */
	private RateLimitWindowLock windowLock = null;
	/**
	 * Window that produced the current lock; unLock and verifyHip act on it.
	 */
	private Window lockedAgentWindow = null;
	protected final String throttlesKey;
	private int throttleCreditScore = 1;
	/**
	 * Keyed by window duration in milliseconds, with live windows under 0. The skip list iterates
	 * in ascending key order, so shorter windows are checked first. Two rules with the same
	 * duration share one key, and the last one iterated wins.
	 */
	protected final ConcurrentSkipListMap<Long, AgentThrottleWindowWrapper> agentWindowMap = new ConcurrentSkipListMap<>();
	public static final Logger LOGGER = Logger.getLogger(AgentThrottleWindowInfo.class.getName());

	/**
	 * get with a loader creates the instance only if it is still absent, so concurrent first calls
	 * share one object. Reconciliation runs on every call. A fresh instance starts with an empty
	 * map, so any rule with windows changes the size and triggers put, which restarts the entry's
	 * expiry through expireAfterUpdate.
	 */
	public static AgentThrottleWindowInfo getAgentThrottleWindowInfo(String key, ThrottlesRule throttlesRule) {
		AgentThrottleWindowInfo windowInfo = AGENT_APPSERVER_THROTTLES_INFO_CACHE.getIfPresent(key);
		if (windowInfo == null) {
			windowInfo = AGENT_APPSERVER_THROTTLES_INFO_CACHE.get(key, k -> {
				return new AgentThrottleWindowInfo(key, throttlesRule);
			});
		}
		if (windowInfo.createAgentThrottleWindow(throttlesRule)) {
			AGENT_APPSERVER_THROTTLES_INFO_CACHE.put(key, windowInfo);
		}
		return windowInfo;
	}

	private AgentThrottleWindowInfo(String key, ThrottlesRule throttlesRule) {
		this.throttlesKey = key;
		this.throttlesRule = throttlesRule;
	}

	/**
	 * Keeps an existing window, with its counts, when its rule is equal, and otherwise builds a
	 * new one. The return value only reflects a change in window count. For example, with windows
	 * at 60000 and 3600000 and a new threshold only on the 60000 rule, the size stays 2, so it
	 * returns false even though that window was replaced.
	 */
	private Boolean createAgentThrottleWindow(ThrottlesRule throttlesRule) {
		this.throttlesRule = throttlesRule;
		Boolean ruleUpdated = false;
		ConcurrentSkipListMap<Long, AgentThrottleWindowWrapper> tempMap = new ConcurrentSkipListMap<>();
		for (ThrottleRule throttleRule : throttlesRule.getThrottleRuleMap().values()) {
			long duration = (throttleRule.getWindow() == ThrottlesRule.Windows.LIVE) ? 0 : throttleRule.getDuration();
			AgentThrottleWindowWrapper existingAgentWindowWrapper = agentWindowMap.get(duration);
			if (null != existingAgentWindowWrapper && existingAgentWindowWrapper.getThrottleRule().equal(throttleRule)) {
				tempMap.put(duration, existingAgentWindowWrapper);
			} else {
				AgentThrottleWindowWrapper agentWindowWrapper = new AgentThrottleWindowWrapper(throttleRule,
						getAgentWindow(throttleRule));
				if (null != agentWindowWrapper) {
					tempMap.put(duration, agentWindowWrapper);
				}
			}
		}
		if (agentWindowMap.size() != tempMap.size()) {
			ruleUpdated = true;
		}
		// Windows are swapped in place, so a concurrent reader never sees an empty map.
		agentWindowMap.putAll(tempMap);
		// New windows are added before stale keys are removed, so a window whose duration is no
		// longer in the rule disappears only after its replacements are present.
		agentWindowMap.keySet().retainAll(tempMap.keySet());
		return ruleUpdated;
	}

	/**
	 * Window types outside the four handled cases yield a null window.
	 */
	private Window getAgentWindow(ThrottleRule throttleRule) {
		switch (throttleRule.getWindow()) {
		case FIXED:
			return new AgentFixedWindow(throttleRule.getThreshold(), throttleRule.getDuration());
		case SLIDING:
			return new AgentSlidingWindow(throttleRule.getThreshold(), throttleRule.getDuration());
		case ROLLING:
			// Assumes every ROLLING rule is a RollingWindowThrottleRule. A HIP lock type takes
			// precedence over a defined progressive lock.
			RollingWindowThrottleRule rollingThrottleRule = (RollingWindowThrottleRule) throttleRule;
			if (rollingThrottleRule.getLockType() == ThrottleRule.LockType.HIP) {
				return new AgentRollingWindowHipLock(rollingThrottleRule.getThreshold(),
						rollingThrottleRule.getDuration(), rollingThrottleRule.getLockPeriod(), hipCacheConfiguration);
			} else if (rollingThrottleRule.isProgressiveLockDefined()) {
				return new AgentRollingWindowProgressiveLock(
						rollingThrottleRule.getThreshold(),
						rollingThrottleRule.getDuration(),
						rollingThrottleRule.getLockPeriod(),
						rollingThrottleRule.getWatchTime(),
						rollingThrottleRule.getViolationLimit(),
						rollingThrottleRule.getLockFactor());
			} else {
				return new AgentRollingWindow(rollingThrottleRule.getThreshold(), rollingThrottleRule.getDuration(),
						rollingThrottleRule.getLockPeriod());
			}
		case LIVE:
			return new AgentLiveWindow(throttleRule.getThreshold());
		}
		return null;
	}

	/**
	 * Stores the credit score for getThrottleCreditScore, then calls preRequest on each window in
	 * ascending duration order. It returns at the first non-null lock that differs by reference
	 * from the previous windowLock, so longer windows get no preRequest on that call. For example,
	 * if the live window at key 0 locks, the 60000 window is skipped. If nothing new locks, it
	 * returns the existing lock, which may be null.
	 */
	public AccessInfoLock getAgentWindowLockInfo(long currentRequestArrivalTimeInMillis, int throttleCreditScore) {
		this.throttleCreditScore = throttleCreditScore;
		for (AgentThrottleWindowWrapper agentWindowWrapper : agentWindowMap.values()) {
			RateLimitWindowLock oldLock = windowLock;
			Window agentWindow = agentWindowWrapper.getAgentWindow();
			windowLock = agentWindow.preRequest(throttleCreditScore, currentRequestArrivalTimeInMillis);
			if (oldLock != windowLock && windowLock != null) {
				ThrottleRule throttleRule = agentWindowWrapper.getThrottleRule();
				switch (throttleRule.getWindow()) {
				case FIXED:
					lockedAgentWindow = agentWindow;
					FixedWindowRateLimitWindowLock fixedLockInfo = (FixedWindowRateLimitWindowLock) windowLock;
					accessInfoLock = new FixedWindowAccessInfoLock(throttlesRule, throttleRule,
							currentRequestArrivalTimeInMillis, fixedLockInfo.getViolatedTimeFrame());
					return accessInfoLock;
				case SLIDING:
					lockedAgentWindow = agentWindow;
					SlidingWindowRateLimitWindowLock slidingLockInfo = (SlidingWindowRateLimitWindowLock) windowLock;
					accessInfoLock = new SlidingWindowAccessInfoLock(throttlesRule, throttleRule,
							currentRequestArrivalTimeInMillis, slidingLockInfo.getViolatedTimeFrame(),
							slidingLockInfo.getPreviousTimeFrameAccessCount(),
							slidingLockInfo.getAccessCountTakenFromPreviousTimeFrame());
					return accessInfoLock;
				case ROLLING:
					lockedAgentWindow = agentWindow;
					RollingWindowRateLimitWindowLock rollingLockInfo = (RollingWindowRateLimitWindowLock) windowLock;
					// HIP windows carry the captcha code and digest in the lock; other rolling
					// windows carry a lock period instead.
					if (agentWindow instanceof AgentRollingWindowHipLock) {
						accessInfoLock = new RollingWindowAccessInfoLock(throttlesRule, throttleRule,
								currentRequestArrivalTimeInMillis, rollingLockInfo.getStartTimeFrame(),
								rollingLockInfo.getAccessCountTakenFromOutTimeFrame(), rollingLockInfo.getHipCode(),
								rollingLockInfo.getHipDigest());

					} else {
						accessInfoLock = new RollingWindowAccessInfoLock(throttlesRule, throttleRule,
								currentRequestArrivalTimeInMillis, rollingLockInfo.getStartTimeFrame(),
								rollingLockInfo.getAccessCountTakenFromOutTimeFrame(),
								rollingLockInfo.getLockPeriodInMillis());
					}
					return accessInfoLock;
				case LIVE:
					lockedAgentWindow = agentWindow;
					accessInfoLock = new LiveWindowAccessInfoLock(throttlesRule, throttleRule,
							currentRequestArrivalTimeInMillis);
					return accessInfoLock;
				}
			}
		}
		return accessInfoLock;
	}

	/**
	 * The duration must be a key in the map; live windows sit under 0. A missing key makes get
	 * return null, and the chained call then throws NullPointerException.
	 */
	public int getAccessCount(long duration) {
		return agentWindowMap.get(duration).getAgentWindow().getAccessCount();
	}

	/**
	 * Assumes the locked window is a HIP rolling window and the lock is a
	 * RollingWindowAccessInfoLock. A correct code unlocks and returns null; otherwise the current
	 * lock, possibly null, is returned.
	 */
	public AccessInfoLock verifyHip(String userHipCode) {
		if (lockedAgentWindow != null && ((AgentRollingWindowHipLock) lockedAgentWindow)
				.verifyHip(userHipCode, ((RollingWindowAccessInfoLock) accessInfoLock).getCaptchaExpireTimeInSeconds())) {
			unLock();
			return null;
		}
		return accessInfoLock;
	}

	public void accessExit() {
		// Only live windows get postRequest at exit; they are stored under key 0. Other windows
		// keep their counts and locks until the entry expires.
		if (throttlesRule.getWindow() == ThrottlesRule.Windows.LIVE) {
			Window liveWindow = agentWindowMap.get(0L).getAgentWindow();
			liveWindow.postRequest();
			// Once no request is in, invalidating drops this instance, so the next lookup builds
			// fresh windows.
			if (liveWindow.getAccessCount() == 0) {
				AGENT_APPSERVER_THROTTLES_INFO_CACHE.invalidate(throttlesKey);
			}
		}
	}

	/**
	 * FIXED and SLIDING locks expire once the time leaves the violated frame. ROLLING locks expire
	 * when the elapsed time strictly exceeds the lock period; for example, with a violation at
	 * 1000 and a 5000 ms period, 6000 is still locked and 6001 is not. LIVE and any other window
	 * give false.
	 */
	protected boolean isLockPeriodExpired(long currentAccessTimeInMillis, AccessInfoLock accessInfoLock) {
		switch (accessInfoLock.getViolatedThrottleWindow()) {
		case FIXED:
			return !((FixedWindowAccessInfoLock) accessInfoLock).getViolatedTimeFrame().isTimeInRange(currentAccessTimeInMillis);
		case SLIDING:
			return !((SlidingWindowAccessInfoLock) accessInfoLock).getViolatedTimeFrame().isTimeInRange(currentAccessTimeInMillis);
		case ROLLING:
			return (currentAccessTimeInMillis - accessInfoLock.getViolatedTimeInMillis()) > ((RollingWindowAccessInfoLock) accessInfoLock).getLockPeriodInMillis();
		}
		return false;
	}

	public static void setRedisCacheConfigurationOfHip(CacheConfiguration cacheConfiguration) {
		hipCacheConfiguration = cacheConfiguration;
	}

	/**
	 * A null digest returns null. When a Redis configuration is set it is tried first; any
	 * exception is logged and the lookup falls through to the local captcha cache.
	 */
	public static String getHipCodeFromCache(String hipDigest) {
		if (hipDigest == null) {
			return null;
		} else if (hipCacheConfiguration != null) {
			try {
				return CaptchaProvider.getCaptchaFromRedisCache(hipDigest, hipCacheConfiguration);

			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "JedisException occurred while fetching HIP info from Redis. Error-msg: {0}, Cause: {1}", new Object[] { e.getMessage(), e.getCause() });
			}
		}
		return CaptchaProvider.getCaptchaFromCache(hipDigest).getCaptchaString();
	}

	/**
	 * Returns the field itself, so callers see later reconciliation and any changes they make
	 * affect this instance.
	 */
	public ConcurrentSkipListMap<Long, AgentThrottleWindowWrapper> getAgentThrottleWindowMap() {
		return agentWindowMap;
	}

	public AccessInfoLock getLock() {
		return accessInfoLock;
	}

	protected boolean isLocked() {
		return getLock() != null;
	}

	/**
	 * Clears the producing window's own lock as well as the stored AccessInfoLock.
	 */
	public void unLock() {
		if (lockedAgentWindow != null) {
			lockedAgentWindow.unlock();
		}
		accessInfoLock = null;
	}

	public ThrottlesRule getThrottlesRule() {
		return throttlesRule;
	}

	public String getHipDigest() {
		// The HIP getters check the rule's window type at the throttles level before casting the
		// lock to a rolling lock.
		if (accessInfoLock != null && throttlesRule.getWindow() == ThrottlesRule.Windows.ROLLING) {
			return ((RollingWindowAccessInfoLock) accessInfoLock).getHipDigest();
		}
		return null;
	}

	public String getHipCode() {
		if (accessInfoLock != null && throttlesRule.getWindow() == ThrottlesRule.Windows.ROLLING) {
			return ((RollingWindowAccessInfoLock) accessInfoLock).getHipCode();
		}
		return null;
	}

	public String getThrottlesKey() {
		return throttlesKey;
	}

	/**
	 * Last score passed to getAgentWindowLockInfo, or 1 before the first call.
	 */
	public int getThrottleCreditScore() {
		return throttleCreditScore;
	}
}
