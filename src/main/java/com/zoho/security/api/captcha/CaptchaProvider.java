/*
 * Generates six-character captcha answers, keys each by a salted SHA-512 digest, and stores them
 * either in a process-local cache or in Redis, where subclasses look them up by digest to render
 * or verify. The two stores differ: the local cache holds whole Captcha objects while Redis holds
 * only the answer string, so reads must use the getter matching how the captcha was stored. The
 * shared AgentBroker is fetched once at class load and handed to subclasses.
 */
package com.zoho.security.api.captcha;

import com.github.benmanes.caffeine.cache.Cache;
import com.zoho.security.agent.AgentBroker;
import com.zoho.security.agent.error.WAFAgentException;
import com.zoho.security.agent.ratelimiter.server.CacheConfiguration;
import com.zoho.security.agent.ratelimiter.server.RedisCacheAPI;
import com.zoho.security.util.HashUtil;
import com.zoho.security.util.RandomUtil;
import com.zoho.security.util.cache.CacheManager;

import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class CaptchaProvider {
    private static final Logger LOGGER = Logger.getLogger(CaptchaProvider.class.getName());
    private static char[] captchaChars = {
            'a', 'b', 'c', 'd', 'e',
            '2', '3', '4', '5', '6',
            '7', '8', 'g', 'f', 'y',
            'n', 'm', 'n', 'p', 'w',
            'x'
    };
    /**
     * One less than the array length; getCaptchaString adds the 1 back, so the bound passed to
     * nextInt is the full length, 21.
     */
    static int len = captchaChars.length - 1;

    private static final int CACHE_SIZE = 1000;
    private static final int EXPIRY_IN_MINUTES = 5;

    /**
     * Shared by all providers and threads and keyed by digest, with 1000 passed as the size and 5
     * minutes as the expiry.
     */
    private static Cache<String, Captcha> captchaCache = CacheManager.createCache("captchaCache", CACHE_SIZE, EXPIRY_IN_MINUTES, TimeUnit.MINUTES);

    private static AgentBroker wafAgentBroker;

    static {
        try {
            // On failure the error is only logged and the field stays null, so getAgentBroker then
            // returns null to subclasses.
            wafAgentBroker = AgentBroker.getInstance();
        } catch (WAFAgentException e) {
            LOGGER.log(Level.SEVERE, "Exception while fetching AgentBroker:", e);
        }
    }

    public static enum CAPTCHA_PROVIDER {
        RECAPTCHA, JCAPTCHA
    }

    private static String getCaptchaString() {
        String captchaString = "";
        for (int i = 0; i < 6; i++) {
            captchaString = captchaString + captchaChars[RandomUtil.nextInt(len + 1)];
        }

        return captchaString;
    }

    /**
     * Returns a new provider object on every call; a null argument makes the switch throw
     * NullPointerException.
     */
    private static CaptchaProvider getInstance(CAPTCHA_PROVIDER captchaProvider) {
        switch (captchaProvider) {
            case JCAPTCHA:
                return new JCaptchaProvider();
            case RECAPTCHA:
                return new ReCaptchaProvider();
            default:
                return null;
        }
    }

    public static Captcha generateAndCacheCAPTCHA(CAPTCHA_PROVIDER captchaProvider) {
        Captcha captcha = generateCAPTCHA(captchaProvider);
        captchaCache.put(captcha.getCaptchaDigest(), captcha);
        return captcha;
    }

    /**
     * Redis is used only when a configuration is given and the write succeeds, and then the local
     * cache is skipped; a null configuration or any exception from Redis falls back to the local
     * cache, where its own expiry applies instead of expireTimeinSeconds.
     */
    public static Captcha generateAndCacheCAPTCHA(CAPTCHA_PROVIDER captchaProvider,long expireTimeinSeconds, CacheConfiguration cacheConfiguration) {

        Captcha captcha = generateCAPTCHA(captchaProvider);
        if(cacheConfiguration != null){
            try{
                RedisCacheAPI.setValueWithExpireTimeInSeconds(captcha.getCaptchaDigest(), captcha.getCaptchaString(), expireTimeinSeconds, cacheConfiguration);
                return captcha;
            } catch (Exception e){
                LOGGER.log(Level.SEVERE, "JedisException occurred while setting HIP data in redis. Error-msg: {0}, Cause: {1}", new Object[] {e.getMessage(), e.getCause()});
            }
        }
        
        captchaCache.put(captcha.getCaptchaDigest(), captcha);
        return captcha;
    }

    /**
     * Stores nothing, so getCaptchaFromCache will not find a digest made only here.
     */
    public static Captcha generateCAPTCHA(CAPTCHA_PROVIDER captchaProvider) {

        String captchaString = getCaptchaString();

        // The current time is mixed in so that the same six characters generated twice still get
        // different digests, and a random salt that is never stored keeps the answer from being
        // worked out from the digest.
        String digest = HashUtil.getHash(captchaString + ":" + System.currentTimeMillis(), UUID.randomUUID().toString(), HashUtil.HashType.SHA512);

        return new Captcha(digest, captchaString, getInstance(captchaProvider));
    }

    /**
     * An unknown digest and an expired one both give null; the two cases are not told apart.
     */
    public static Captcha getCaptchaFromCache(String digest) {

        Captcha captcha = captchaCache.getIfPresent(digest);

        if (captcha != null) {
            return captcha;
        } else {
            LOGGER.log(Level.SEVERE, "Invalid Captcha Digest or captcha digest got expired");
            return null;
        }
    }

    /**
     * Gives only the stored answer string, or null when the Redis call throws.
     */
    public static String getCaptchaFromRedisCache(String digest, CacheConfiguration cacheConfiguration) {

        try {
            return RedisCacheAPI.getValue(digest, cacheConfiguration);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "JedisException occurred while fetching HIP info from Redis. Error-msg: {0}, Cause: {1}", new Object[] { e.getMessage(), e.getCause() });
            return null;
        }
    }

    public abstract Object getCaptchaImage(String digest);

    public abstract boolean verifyCaptcha(Captcha captcha, String captchaText);

    public abstract CaptchaProvider.CAPTCHA_PROVIDER getType();

    protected static AgentBroker getAgentBroker(){
        return wafAgentBroker;
    }
}
