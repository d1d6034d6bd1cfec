/*
 * Adapts AgentBroker to the security framework. It supplies framework-specific factories for the
 * data store and the configuration manager. It builds an intra-DC system authenticator from the
 * boot configuration. It hands the security filter properties to the configuration manager, which
 * merges them into the system firewall config. The context path is only stored and returned.
 */
package com.zoho.security.internal;

import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.SecurityFrameworkBootConfiguration;
import com.zoho.security.agent.AgentAuthenticator;
import com.zoho.security.agent.AgentBroker;
import com.zoho.security.agent.IntraDCSystemAuthenticator;
import com.zoho.security.agent.WAFAgentBootConfiguration;
import com.zoho.security.agent.WAFDataStore;
import com.zoho.security.agent.config.WAFConfigurationManager;
import com.zoho.security.agent.error.WAFAgentException;

public class SecurityFrameworkAgentBroker extends AgentBroker {

    private String contextPath;

    public SecurityFrameworkAgentBroker(WAFAgentBootConfiguration agentConfig, SecurityFilterProperties sfProperties, String contextPath) throws WAFAgentException {
        super(agentConfig);
        ((SecurityFrameworkConfigurationManager) getConfigurationManager()).initSFConfig(sfProperties);
        this.contextPath = contextPath;
        // The security properties are applied after initSFConfig has stored sfProperties in the
        // configuration manager and merged the system firewall config.
        setProperties(sfProperties.getSecurityProperties());
    }

    @Override
    protected WAFDataStore newDataStore(WAFAgentBootConfiguration agentBootConfig) throws WAFAgentException {
        return new SecurityFrameworkDataStore(agentBootConfig);
    }

    @Override
    protected WAFConfigurationManager newConfigurationManager(AgentBroker broker) throws WAFAgentException {
        return new SecurityFrameworkConfigurationManager(broker);
    }

    @Override
    protected AgentAuthenticator getNewAgentAuthenticator() throws WAFAgentException {
        // This cast holds only when the broker was created with a
        // SecurityFrameworkBootConfiguration; any other boot config throws ClassCastException
        // here.
        SecurityFrameworkBootConfiguration bootConfig = (SecurityFrameworkBootConfiguration) getAgentBootConfig();
        return new IntraDCSystemAuthenticator(bootConfig.getAppName(), bootConfig.getintraDCSystemAuthAlgorithm(), bootConfig.getPrivateKey(), bootConfig.isEnabledJwtSystemAuthTokenGeneration());
    }

    /**
     * Returns the properties stored by initSFConfig, typed here as Object.
     */
    public Object getSecFilterProperties() {
        return ((SecurityFrameworkConfigurationManager) getConfigurationManager()).getSecFilterProperties();
    }

    public String getContextPath() {
        return contextPath;
    }
}
