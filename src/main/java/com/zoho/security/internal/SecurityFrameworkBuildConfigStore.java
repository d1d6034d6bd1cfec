/*
 * Supplies the locally built configuration for the security framework agent. getPortalData returns
 * a CONFIGURATION child holding one NAME/VALUE entry that sets event.queue.transfer.apis to a
 * fixed value. getAppData gathers the Java instrumentation and RASP settings into a fresh
 * DataFormat. A GeneralException while gathering them is logged and rethrown as a
 * WAFConfigurationException with AGENT_LOCAL_CONFIG_READ_FAILED.
 */
package com.zoho.security.internal;

import com.zoho.security.agent.AgentBroker;
import com.zoho.security.agent.config.WAFBuildConfigStore;
import com.zoho.security.agent.config.error.WAFConfigurationException;
import com.zoho.security.util.error.GeneralException;
import com.zoho.security.util.format.DataFormat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SecurityFrameworkBuildConfigStore extends WAFBuildConfigStore {
    private static final Logger LOGGER = Logger.getLogger(SecurityFrameworkBuildConfigStore.class.getName());

    public SecurityFrameworkBuildConfigStore(AgentBroker agentBroker) {
        super(agentBroker);
    }

    @Override
    public DataFormat getPortalData() throws WAFConfigurationException {
        DataFormat fullData = getFormatter().newInstance();
        fullData.putChildViaFormat("CONFIGURATION", getPortalConfigProperty());
        return fullData;
    }

    @Override
    public DataFormat getAppData() throws WAFConfigurationException {
        try {
            DataFormat appData = getFormatter().newInstance();
            // Both puts write into the same appData. A failure in either aborts the whole read, so
            // no partial data is returned.
            putJavaInstrumentationConfig(appData);
            putRASPConfiguration(appData);
            return appData;
        } catch (GeneralException e) {
            // Only the message is logged here; the exception itself becomes the cause of the
            // thrown one.
            LOGGER.log(Level.SEVERE, "Security Framework local config read failed. Exception: {0}", new Object[]{e.getMessage()});
            throw new WAFConfigurationException(WAFConfigurationException.WAFConfigurationErrorCode.AGENT_LOCAL_CONFIG_READ_FAILED, e);
        }
    }

    private Collection<DataFormat> getPortalConfigProperty() {
        Collection<DataFormat> configPropertyData = new ArrayList<DataFormat>();
        configPropertyData.add(getProperty("event.queue.transfer.apis", "ZohoLogs"));
        return configPropertyData;
    }

    /**
     * Each property is a separate DataFormat with NAME and VALUE keys, for example NAME
     * event.queue.transfer.apis.
     */
    private DataFormat getProperty(String name, String value) {
        DataFormat configProperty = getFormatter().newInstance();
        configProperty.put("NAME", name);
        configProperty.put("VALUE", value);
        return configProperty;
    }
}
