package com.zoho.security.agent.config;

import com.zoho.security.agent.AgentBroker;
import com.zoho.security.agent.config.error.WAFConfigurationException;
import com.zoho.security.agent.error.WAFAgentException;
import com.zoho.security.util.format.DataFormat;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WAFConfigurationManager {
    private static final Logger LOGGER = Logger.getLogger(WAFConfigurationManager.class.getName());

    protected AgentBroker agentBroker;
    private final WAFBuildConfigStore buildConfigStore;
    private volatile WAFConfiguration currentConfiguration;

    public WAFConfigurationManager(AgentBroker agentBroker) throws WAFAgentException {
        // Set first: the subclass store factory reads it.
        this.agentBroker = agentBroker;
        this.buildConfigStore = getNewBuildConfigStore();
        this.currentConfiguration = new WAFConfiguration(readBuildConfig());
    }

    private DataFormat readBuildConfig() throws WAFConfigurationException {
        DataFormat full = buildConfigStore.getFormatter().newInstance();
        full.put("PORTAL", buildConfigStore.getPortalData());
        full.put("APP", buildConfigStore.getAppData());
        return full;
    }

    protected WAFBuildConfigStore getNewBuildConfigStore() {
        return new WAFBuildConfigStore(agentBroker);
    }

    public WAFConfiguration getCurrentConfiguration() {
        return currentConfiguration;
    }

    /**
     * Replaces the configuration with one built from the data ({PORTAL, APP}); null reloads it from the
     * build config store. Data that does not parse returns false and keeps the current configuration.
     */
    public boolean reInitConfiguration(DataFormat fullConfigData) {
        try {
            currentConfiguration = new WAFConfiguration(fullConfigData == null ? readBuildConfig() : fullConfigData);
            return true;
        } catch (WAFConfigurationException | RuntimeException e) {
            LOGGER.log(Level.SEVERE, "Configuration re-init failed. Exception: {0}", e.getMessage());
            return false;
        }
    }
}
