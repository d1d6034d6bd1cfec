/*
 * Requires a non-null full tree whose PORTAL and APP entries are trees or absent, and builds the
 * SystemFirewallConfiguration from them.
 */
package com.zoho.security.agent.config;

import com.zoho.security.agent.config.error.WAFConfigurationException;
import com.zoho.security.agent.config.error.WAFConfigurationException.WAFConfigurationErrorCode;
import com.zoho.security.util.format.DataFormat;

public class WAFConfiguration {
    private final SystemFirewallConfiguration systemFWConfig;

    public WAFConfiguration(DataFormat full) throws WAFConfigurationException {
        // A null tree is refused at once rather than read as two absent sections.
        if (full == null) {
            throw new WAFConfigurationException(WAFConfigurationErrorCode.INVALID_CONFIGURATION);
        }
        try {
            systemFWConfig = new SystemFirewallConfiguration(SystemFirewallConfiguration.child(full, "PORTAL"), SystemFirewallConfiguration.child(full, "APP"));
        } catch (RuntimeException e) {
            // Unchecked failures from any nested constructor become
            // CONFIGURATION_INITIALISATION_FAILED, so callers handle one checked type.
            throw new WAFConfigurationException(WAFConfigurationErrorCode.CONFIGURATION_INITIALISATION_FAILED, e);
        }
    }

    public SystemFirewallConfiguration getSystemFWConfig() {
        return systemFWConfig;
    }
}
