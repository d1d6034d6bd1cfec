/*
 * Central holder of the agent's parts. The constructor prepares the data store, then the
 * configuration manager and the authenticator through overridable factory methods, and finally
 * publishes itself as the static instance that getInstance and isInstanceInitialised read. The
 * firewall configuration getters go through the configuration manager's current configuration on
 * every call. It also answers two agent-scoped URLs: SHOWCAPTCHA returns a cached captcha's image
 * by digest, and AGENT_CONTROL with RELOAD_CONFIGURATION reloads the configuration.
 */
package com.zoho.security.agent;

import com.zoho.security.agent.config.HttpAPIFirewallConfiguration;
import com.zoho.security.agent.config.SystemFirewallConfiguration;
import com.zoho.security.agent.config.TIPConfiguration;
import com.zoho.security.agent.config.WAFConfigurationManager;
import com.zoho.security.agent.error.WAFAgentException;
import com.zoho.security.api.captcha.Captcha;
import com.zoho.security.api.captcha.CaptchaProvider;
import com.zoho.security.util.constant.AppConstant.AGENT_SCOPED_URLS;

import java.util.Properties;

public class AgentBroker {
    /**
     * Volatile so a broker published on one thread is seen by others. Each new broker replaces the
     * previous one.
     */
    private static volatile AgentBroker instance;

    private final WAFAgentBootConfiguration agentBootConfig;
    private final WAFConfigurationManager configurationManager;
    private final AgentAuthenticator agentAuthenticator;
    private volatile Properties properties = new Properties();

    public AgentBroker(WAFAgentBootConfiguration agentBootConfig) throws WAFAgentException {
        // The boot configuration is stored first: the overridable factories below may read it.
        this.agentBootConfig = agentBootConfig;
        newDataStore(agentBootConfig);
        this.configurationManager = newConfigurationManager(this);
        this.agentAuthenticator = getNewAgentAuthenticator();
        // Set last, so if a factory above throws, this broker is never published.
        instance = this;
    }

    public static AgentBroker getInstance() throws WAFAgentException {
        AgentBroker broker = instance;
        if (broker == null) {
            throw new WAFAgentException(WAFAgentException.WAFAgentErrorCode.AGENT_V0_INITIALISATION_FAILED);
        }
        return broker;
    }

    public static boolean isInstanceInitialised() {
        return instance != null;
    }

    protected WAFDataStore newDataStore(WAFAgentBootConfiguration agentBootConfig) throws WAFAgentException {
        return new WAFDataStore(agentBootConfig);
    }

    protected WAFConfigurationManager newConfigurationManager(AgentBroker broker) throws WAFAgentException {
        return new WAFConfigurationManager(broker);
    }

    /**
     * Returns null here, so a plain AgentBroker has no authenticator and SecurityUtil.sign fails
     * with SYSTEM_AUTH_KEY_NOT_CONFIGURED. Subclasses override this to supply one.
     */
    protected AgentAuthenticator getNewAgentAuthenticator() throws WAFAgentException {
        return null;
    }

    public WAFConfigurationManager getConfigurationManager() {
        return configurationManager;
    }

    public WAFAgentBootConfiguration getAgentBootConfig() {
        return agentBootConfig;
    }

    public AgentAuthenticator getAgentAuthenticator() {
        return agentAuthenticator;
    }

    public void setProperties(Properties properties) {
        // Null becomes an empty set, so getProperty returns null for every key instead of failing.
        this.properties = properties == null ? new Properties() : properties;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public SystemFirewallConfiguration getSystemFWConfig() {
        // Read on each call, so two calls around a reload can return different configurations.
        // WAFAPITransaction keeps one for the length of a request.
        return configurationManager.getCurrentConfiguration().getSystemFWConfig();
    }

    public HttpAPIFirewallConfiguration getAPIFirewallConfig() {
        return getSystemFWConfig().getHttpAPIFirewallConfig();
    }

    public TIPConfiguration getTIPConfiguration() {
        return getSystemFWConfig().getTIPConfiguration();
    }

    public Object handleWAFScopedUrl(AGENT_SCOPED_URLS url, String digest) {
        if (url != AGENT_SCOPED_URLS.SHOWCAPTCHA || digest == null) {
            return null;
        }
        Captcha captcha = CaptchaProvider.getCaptchaFromCache(digest);
        // Returns null for a cache miss or for a captcha with no provider; otherwise the provider
        // renders the image for the same digest.
        return captcha == null || captcha.getCaptchaProvider() == null ? null : captcha.getCaptchaProvider().getCaptchaImage(digest);
    }

    public Object handleWAFScopedUrl(AGENT_SCOPED_URLS url, String controlMessage, String service) {
        // Returns null for any other URL or message, and also when the reload returns false.
        if (url != AGENT_SCOPED_URLS.AGENT_CONTROL || !"RELOAD_CONFIGURATION".equals(controlMessage)) {
            return null;
        }
        // A null configuration makes the manager reload it from its build config store.
        return configurationManager.reInitConfiguration(null) ? "Configuration reloaded for service " + service : null;
    }
}
