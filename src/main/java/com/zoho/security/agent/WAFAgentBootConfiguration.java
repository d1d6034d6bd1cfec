/*
 * Holds two immutable boot values: the agent DB location, which is the root
 * WAFAgentStoreUtil.getServerCacheDir builds on, and the HTTP firewall module flag.
 */
package com.zoho.security.agent;

public class WAFAgentBootConfiguration {
    private final String agentDBLocation;
    private final boolean httpFWModuleEnabled;

    public WAFAgentBootConfiguration(String agentDBLocation, boolean httpFWModuleEnabled) {
        this.agentDBLocation = agentDBLocation;
        this.httpFWModuleEnabled = httpFWModuleEnabled;
    }

    public String getAgentDBLocation() {
        return agentDBLocation;
    }

    public boolean isHttpFWModuleEnabled() {
        return httpFWModuleEnabled;
    }
}
