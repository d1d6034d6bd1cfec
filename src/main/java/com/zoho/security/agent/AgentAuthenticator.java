/*
 * Supplies the system auth token that SecurityUtil.sign returns.
 */
package com.zoho.security.agent;

import com.zoho.security.agent.error.WAFAgentException;

public interface AgentAuthenticator {
    String getAuthToken() throws WAFAgentException;
}
