/*
 * Reads and writes Redis strings through one Jedis pool per host and port, creating each pool on
 * its first use.
 */
package com.zoho.security.agent.ratelimiter.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/** String values in Redis; failures surface as Jedis exceptions for the callers to handle. */
public final class RedisCacheAPI {

	/**
	 * Keyed by "host:port". computeIfAbsent builds at most one pool per key, even when threads
	 * race.
	 */
	private static final Map<String, JedisPool> POOLS = new ConcurrentHashMap<>();

	private RedisCacheAPI() {
	}

	private static Jedis connect(CacheConfiguration config) {
		return POOLS.computeIfAbsent(config.getHost() + ":" + config.getPort(),
				k -> new JedisPool(config.getHost(), config.getPort())).getResource();
	}

	public static void setValueWithExpireTimeInSeconds(String key, String value, long seconds, CacheConfiguration config) {
		// try-with-resources closes the pooled Jedis, which returns it to its pool even when the
		// command throws.
		try (Jedis jedis = connect(config)) {
			jedis.setex(key, seconds, value);
		}
	}

	public static String getValue(String key, CacheConfiguration config) {
		try (Jedis jedis = connect(config)) {
			// Redis answers null for a missing or expired key.
			return jedis.get(key);
		}
	}
}
