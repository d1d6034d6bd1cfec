package com.zoho.security.agent.ratelimiter.server;

/** Where the Redis server holding shared HIP answers runs. */
public class CacheConfiguration {

	private final String host;
	private final int port;

	public CacheConfiguration(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
