package com.zoho.security.agent.ratelimiter;

public interface Window {

	/** Counts the request by its credit score; returns the window's lock (the same object while it lasts) or null. */
	RateLimitWindowLock preRequest(int creditScore, long timeInMillis);

	default void postRequest() {
	}

	int getAccessCount();

	/** Ends the window's lock; requests counted after the lock had ended stay counted. */
	void unlock();
}
