/*
 * Builds Caffeine caches of two kinds. One kind is bounded in size, and each entry lives a fixed
 * time from its write. The other kind lets a caller-supplied Expiry set each entry's lifetime.
 */
package com.zoho.security.util.cache;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.Expiry;

import java.util.concurrent.TimeUnit;

public final class CacheManager {

	private CacheManager() {
	}

	/** Bounded cache whose entries expire a fixed time after they are written. */
	public static <K, V> Cache<K, V> createCache(String name, long maximumSize, long expiry, TimeUnit unit) {
		// Past maximumSize entries Caffeine evicts. Reads do not extend an entry's life, because
		// expiry counts from the write.
		return Caffeine.newBuilder().maximumSize(maximumSize).expireAfterWrite(expiry, unit).build();
	}

	public static <K, V> Cache<K, V> createCacheWithCustomExpiry(String name, Expiry<K, V> expiry) {
		// No size bound is set here, so the Expiry alone decides when entries go.
		return Caffeine.newBuilder().expireAfter(expiry).build();
	}
}
