/*
 * Extends the WAF configuration manager to apply the system firewall configuration to the security
 * filter's settings. initSFConfig stores the SecurityFilterProperties and merges once. Every
 * successful reInitConfiguration merges again, so the merge follows each new configuration. A
 * merge sets the HTTP proxy list and rebuilds the remote anti-malware client from an AV server
 * given as host:port. It copies timeouts and the instrumentation flag from the local AMW
 * configuration. It also picks up the ICAP and REST API vendor settings from the security
 * properties.
 */
package com.zoho.security.internal;

import com.adventnet.iam.security.SecurityFilterProperties;
import com.zoho.security.agent.AgentBroker;
import com.zoho.security.agent.amw.config.ZohoAMWConfiguration;
import com.zoho.security.agent.config.SystemFirewallConfiguration;
import com.zoho.security.agent.config.WAFBuildConfigStore;
import com.zoho.security.agent.config.WAFConfigurationManager;
import com.zoho.security.agent.error.WAFAgentException;
import com.zoho.security.amw.AMWConfigurationProvider;
import com.zoho.security.util.format.DataFormat;

import java.lang.reflect.InvocationTargetException;
import java.net.Proxy;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SecurityFrameworkConfigurationManager extends WAFConfigurationManager {
    private static final Logger LOGGER = Logger.getLogger(SecurityFrameworkConfigurationManager.class.getName());
    /**
     * This stays null until initSFConfig runs. Both merge steps dereference it, so initSFConfig
     * must come before any merge through reInitConfiguration.
     */
    private SecurityFilterProperties secFilterProperties = null;

    public SecurityFrameworkConfigurationManager(AgentBroker broker) throws WAFAgentException {
        super(broker);
    }

    protected void initSFConfig(SecurityFilterProperties securityFilterProperties) throws WAFAgentException {
        this.secFilterProperties = securityFilterProperties;
        // The properties are stored before merging because both setHttpProxy and setAMWClient read
        // them.
        mergeConfig(getCurrentConfiguration().getSystemFWConfig());
    }

    @Override
    protected WAFBuildConfigStore getNewBuildConfigStore() {
        return new SecurityFrameworkBuildConfigStore(agentBroker);
    }

    @Override
    public boolean reInitConfiguration(DataFormat fullConfigData) {
        boolean reInitStatus = super.reInitConfiguration(fullConfigData);

        // A failed reinit skips the merge, leaving the previously merged proxy and AV settings in
        // place.
        if(reInitStatus) {
            mergeConfig(getCurrentConfiguration().getSystemFWConfig());
        }
        return reInitStatus;
    }

    public SecurityFilterProperties getSecFilterProperties() {
        return this.secFilterProperties;
    }

    protected void mergeConfig(SystemFirewallConfiguration systemConfig) {
        setHttpProxy(systemConfig);
        setAMWClient(systemConfig);
    }

    private void setAMWClient(SystemFirewallConfiguration systemConfig) {
        try {
            String avServerVal = systemConfig.getZohoAMWConfiguration().getAVServer();
            if (avServerVal != null) {
                // Only a value with exactly one colon is used: "scanner:1234" gives host scanner
                // and port 1234. With no colon, or with more than one, nothing is changed and any
                // earlier remote config stays.
                String[] avServer = avServerVal.split(":");
                if(avServer.length == 2) {
                    String host = avServer[0];
                    // A non-numeric port throws NumberFormatException. That exception is not among
                    // the types caught below, so it leaves the merge.
                    int port = Integer.parseInt(avServer[1]);
                    String icapConfig = null;
                    String restApiConfig = null;
                    ZohoAMWConfiguration remoteClamconfig = new ZohoAMWConfiguration(host, port);
                    AMWConfigurationProvider avConfig = this.secFilterProperties.getAMWConfigurationProvider();
                    // Without a local AMW provider, only host and port are set on the remote
                    // config, and both vendor configs stay null.
                    if (avConfig != null) {
                        ZohoAMWConfiguration localClamconfig = avConfig.getZohoAMWConfiguration();
                        if (localClamconfig != null) {
                            remoteClamconfig.setReadTimeOut(localClamconfig.getReadTimeOut());
                            remoteClamconfig.setConnectionTimeOut(localClamconfig.getConnectionTimeOut());
                            remoteClamconfig.setZohoMalwareInstrumentation(localClamconfig.isZohoMalwareInstrumentationEnabled());
                        }

                        if (secFilterProperties.getSecurityProperties().containsKey("icap.av.config")) {
                            icapConfig = secFilterProperties.getSecurityProperties().getProperty("icap.av.config");
                            LOGGER.log(Level.INFO, "ICAP Vendor AV configured");
                        }
                        if (secFilterProperties.getSecurityProperties().containsKey("restapi.av.config")) {
                            restApiConfig = secFilterProperties.getSecurityProperties().getProperty("restapi.av.config");
                            LOGGER.log(Level.INFO, "REST API Vendor AV configured");
                        }
                    }
                    // The new provider replaces the one on the filter properties and also supplies
                    // the client set on the system config.
                    AMWConfigurationProvider avRemoteConfig = AMWConfigurationProvider.init(remoteClamconfig, icapConfig, restApiConfig);
                    this.secFilterProperties.setAVRemoteConfig(avRemoteConfig);
                    systemConfig.getZohoAMWConfiguration().setAMWClient(avRemoteConfig.newAntiMalwareClientProvider());
                    LOGGER.log(Level.SEVERE, "New AVConfig {0} : {1}", new Object[]{remoteClamconfig.getHost(), remoteClamconfig.getPort()});
                }
            } else {
                // When no AV server is configured, any remote config left by an earlier merge is
                // cleared.
                this.secFilterProperties.setAVRemoteConfig(null);
            }
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException | NoSuchMethodException | InvocationTargetException e) {
            LOGGER.log(Level.SEVERE,"Exception occurred while setting New AVConfig , Exception : ", e);
        }
   }

    private void setHttpProxy(SystemFirewallConfiguration systemConfig) {
        List<Proxy> httpProxy = SecurityFilterProperties.getProxyList();

        // The proxy list is applied only when proxying is enabled and both the broker and the list
        // are present; otherwise the system config's proxy is left as it is.
        if (this.secFilterProperties.isProxyEnabled() && agentBroker != null && httpProxy != null) {
            systemConfig.setHttpProxy(httpProxy);
        }
    }

}
