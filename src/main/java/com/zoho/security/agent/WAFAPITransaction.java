/*
 * Captures the broker's system firewall configuration once, at construction, and answers the API
 * and HTTP firewall getters from that reference. A later reload that replaces the manager's
 * current configuration does not change what this transaction reads. The current request, access
 * tracker and validator start as null and are set afterwards. The example creates one transaction
 * per request and hands it to WAFContext.begin.
 */
package com.zoho.security.agent;

import com.zoho.security.agent.config.HttpAPIFirewallConfiguration;
import com.zoho.security.agent.config.HttpFirewallConfiguration;
import com.zoho.security.agent.config.SystemFirewallConfiguration;
import com.zoho.security.agent.http.HttpAPIAccessTracker;
import com.zoho.security.api.WAFAppAPI;
import com.zoho.security.api.http.HttpAPIValidator;
import com.zoho.security.api.type.HttpAPIDefinition;

/** One inbound request, with the configuration current when it began. */
public class WAFAPITransaction {
	private final SystemFirewallConfiguration systemConfiguration;
	/**
	 * A new WAFAppAPI is made for each transaction.
	 */
	private final WAFAppAPI appAPI = new WAFAppAPI();
	private HttpAPIDefinition currentRequest;
	private HttpAPIAccessTracker httpAPIAccessTracker;
	private HttpAPIValidator httpAPIValidator;

	public WAFAPITransaction(AgentBroker agentBroker) {
		this.systemConfiguration = agentBroker.getSystemFWConfig();
	}

	public SystemFirewallConfiguration getSystemConfiguration() {
		return systemConfiguration;
	}

	public HttpAPIFirewallConfiguration getAPIFirewallConfig() {
		return systemConfiguration.getHttpAPIFirewallConfig();
	}

	public HttpFirewallConfiguration getHttpFirewallConfig() {
		return systemConfiguration.getHttpFirewallConfig();
	}

	public HttpAPIDefinition getCurrentRequest() {
		return currentRequest;
	}

	public void setCurrentRequest(HttpAPIDefinition currentRequest) {
		this.currentRequest = currentRequest;
	}

	public HttpAPIAccessTracker getHttpAPIAccessTracker() {
		return httpAPIAccessTracker;
	}

	public void setHttpAPIAccessTracker(HttpAPIAccessTracker httpAPIAccessTracker) {
		this.httpAPIAccessTracker = httpAPIAccessTracker;
	}

	public void setHttpAPIValidator(HttpAPIValidator httpAPIValidator) {
		this.httpAPIValidator = httpAPIValidator;
	}

	public WAFAppAPI getAppAPI() {
		return appAPI;
	}
}
