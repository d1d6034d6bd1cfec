package com.zoho.security.agent.ratelimiter;

/** A window's lock; as such, the lock of a live window, which carries no details. */
public class RateLimitWindowLock {
}
