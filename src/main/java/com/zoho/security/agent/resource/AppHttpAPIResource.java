/*
 * Holds the target and method of an outbound HTTP call, mainly to render it as one line of text.
 */
package com.zoho.security.agent.resource;

/** An outbound HTTP call made by the app. */
public class AppHttpAPIResource {
	private final String serverName;
	private final int port;
	private final String uri;
	private final String method;

	public AppHttpAPIResource(String serverName, int port, String uri, String method) {
		this.serverName = serverName;
		this.port = port;
		this.uri = uri;
		this.method = method;
	}

	@Override
	public String toString() {
		// Example: method POST, server svc, port 8080 and uri /a give "POST svc:8080/a".
		return method + " " + serverName + ":" + port + uri;
	}
}
