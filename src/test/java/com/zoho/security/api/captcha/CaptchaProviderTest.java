package com.zoho.security.api.captcha;

import static org.junit.jupiter.api.Assertions.*;

import com.zoho.security.agent.ratelimiter.server.CacheConfiguration;
import java.net.ServerSocket;
import org.junit.jupiter.api.Test;
import redis.clients.jedis.Jedis;

class CaptchaProviderTest {
	static final CaptchaProvider.CAPTCHA_PROVIDER J = CaptchaProvider.CAPTCHA_PROVIDER.JCAPTCHA;

	@Test
	void cachesLocallyOrInRedisWithExpiry() throws Exception {
		Captcha local = CaptchaProvider.generateAndCacheCAPTCHA(J);
		// The local cache returns the same object by digest.
		assertSame(local, CaptchaProvider.getCaptchaFromCache(local.getCaptchaDigest()));
		assertEquals(6, local.getCaptchaString().length());
		// An unknown digest gives null.
		assertNull(CaptchaProvider.getCaptchaFromCache("unknown"));

		CacheConfiguration redis = new CacheConfiguration("127.0.0.1", 6379);
		Captcha remote = CaptchaProvider.generateAndCacheCAPTCHA(J, 60, redis);
		// A captcha cached in Redis is absent locally; the remote side returns its string.
		assertNull(CaptchaProvider.getCaptchaFromCache(remote.getCaptchaDigest()));
		assertEquals(remote.getCaptchaString(), CaptchaProvider.getCaptchaFromRedisCache(remote.getCaptchaDigest(), redis));
		try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
			// The time-to-live must lie within the 60 seconds that were asked for.
			long ttl = jedis.ttl(remote.getCaptchaDigest());
			assertTrue(ttl > 0 && ttl <= 60, "ttl " + ttl);
		}

		int closedPort;
		// Binding to port 0 and closing the socket leaves a port with nothing listening.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		CacheConfiguration down = new CacheConfiguration("127.0.0.1", closedPort);
		// With Redis unreachable, generation falls back to the local cache instead of throwing.
		Captcha fallback = CaptchaProvider.generateAndCacheCAPTCHA(J, 60, down);
		assertSame(fallback, CaptchaProvider.getCaptchaFromCache(fallback.getCaptchaDigest()));
		// Reading from the unreachable server gives null rather than an exception.
		assertNull(CaptchaProvider.getCaptchaFromRedisCache(fallback.getCaptchaDigest(), down));
	}
}
