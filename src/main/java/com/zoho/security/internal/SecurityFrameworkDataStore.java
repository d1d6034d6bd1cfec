/*
 * Specialises WAFDataStore without adding behaviour. It passes the agent boot configuration
 * straight to the parent constructor, which may throw WAFAgentException.
 */
package com.zoho.security.internal;

import com.zoho.security.agent.WAFAgentBootConfiguration;
import com.zoho.security.agent.WAFDataStore;
import com.zoho.security.agent.error.WAFAgentException;

public class SecurityFrameworkDataStore extends WAFDataStore {

    public SecurityFrameworkDataStore(WAFAgentBootConfiguration agentBootConfig) throws WAFAgentException {
        super(agentBootConfig);
    }
}
