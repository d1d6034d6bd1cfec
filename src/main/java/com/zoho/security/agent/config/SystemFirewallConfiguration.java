/*
 * Turns the PORTAL and APP trees into the agent's firewall configuration. The constructor first
 * collects CONFIGURATION name/value pairs into a property map. It then hands that map and the
 * trees to the anti-malware, API firewall, HTTP rule, RASP and TIP configurations, and builds one
 * ProtectionPolicy per POLICY entry. Any failure throws, so no object is produced. The static
 * helpers give the package one way to read optional, single-or-list entries from a DataFormat
 * tree. Only the HTTP proxy list can change after construction.
 */
package com.zoho.security.agent.config;

import com.zoho.security.agent.amw.config.ZohoAMWConfiguration;
import com.zoho.security.agent.config.error.WAFConfigurationException;
import com.zoho.security.agent.config.error.WAFConfigurationException.WAFConfigurationErrorCode;
import com.zoho.security.agent.protection.policy.ProtectionPolicy;
import com.zoho.security.rasp.RASPConfiguration;
import com.zoho.security.util.format.DataFormat;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SystemFirewallConfiguration {
    private final Map<String, String> properties = new HashMap<>();
    private final ZohoAMWConfiguration amwConfiguration;
    private final HttpAPIFirewallConfiguration httpAPIFirewallConfig;
    private final HttpFirewallConfiguration httpFirewallConfig;
    private final RASPConfiguration raspConfiguration;
    private final TIPConfiguration tipConfiguration;
    private final List<ProtectionPolicy> protectionPolicies = new ArrayList<>();
    private volatile List<Proxy> httpProxy;

    public SystemFirewallConfiguration(DataFormat<?> portal, DataFormat<?> app) throws WAFConfigurationException {
        for (DataFormat<?> property : children(portal, "CONFIGURATION")) {
            Object name = property.get("NAME"), value = property.get("VALUE");
            if (name == null) {
                throw new WAFConfigurationException(WAFConfigurationErrorCode.INVALID_CONFIG_PROPERTY);
            }
            // A property without VALUE is stored as null, and a repeated NAME keeps the last
            // value.
            properties.put(name.toString(), value == null ? null : value.toString());
        }
        // Only the raw "av.server" string is passed, null when absent, so the host and port of
        // this configuration stay unset.
        amwConfiguration = new ZohoAMWConfiguration(properties.get("av.server"));
        // The property map must be complete before this call, because the API firewall and TIP
        // configurations read their keys from it.
        httpAPIFirewallConfig = new HttpAPIFirewallConfiguration(portal, properties);
        httpFirewallConfig = new HttpFirewallConfiguration(portal);
        // When app is null or has no RASP key, child returns null and RASPConfiguration receives
        // null.
        raspConfiguration = new RASPConfiguration(child(app, "RASP"));
        tipConfiguration = new TIPConfiguration(properties);
        for (DataFormat<?> policy : children(portal, "POLICY")) {
            protectionPolicies.add(new ProtectionPolicy(policy));
        }
    }

    // The tree helpers below are shared by the configuration classes of this package.
    static DataFormat<?> child(DataFormat<?> data, String key) throws WAFConfigurationException {
        // Returns null for a null tree or an absent key, and returns the value itself when it is a
        // nested tree. Any other value, such as a plain string where a section is expected, is
        // rejected.
        Object value = data == null ? null : data.get(key);
        if (value == null || value instanceof DataFormat) {
            return (DataFormat<?>) value;
        }
        throw new WAFConfigurationException(WAFConfigurationErrorCode.INVALID_CONFIGURATION);
    }

    /**
     * Every value under the key must be a tree. A single string among them fails the whole call.
     */
    static List<DataFormat<?>> children(DataFormat<?> data, String key) throws WAFConfigurationException {
        List<DataFormat<?>> result = new ArrayList<>();
        for (Object value : values(data, key)) {
            if (!(value instanceof DataFormat)) {
                throw new WAFConfigurationException(WAFConfigurationErrorCode.INVALID_CONFIGURATION);
            }
            result.add((DataFormat<?>) value);
        }
        return result;
    }

    static List<?> values(DataFormat<?> data, String key) {
        Object value = data == null ? null : data.get(key);
        // Normalises the three shapes a key can take: absent gives an empty list, a list is
        // returned as is, and a single value is wrapped. For example, one BOT string becomes a
        // one-element list.
        return value == null ? Collections.emptyList() : value instanceof List ? (List<?>) value : Collections.singletonList(value);
    }

    static Pattern pattern(Object regex) throws WAFConfigurationException {
        try {
            // The value is compiled from its string form. A syntax error becomes INVALID_REGEX,
            // with the PatternSyntaxException as its cause.
            return Pattern.compile(String.valueOf(regex));
        } catch (PatternSyntaxException e) {
            throw new WAFConfigurationException(WAFConfigurationErrorCode.INVALID_REGEX, e);
        }
    }

    public boolean isAgentStatsEnabled() {
        // parseBoolean gives false for an absent property and for any text other than "true" (case
        // ignored).
        return Boolean.parseBoolean(properties.get("agent.stats.enabled"));
    }

    public ZohoAMWConfiguration getZohoAMWConfiguration() {
        return amwConfiguration;
    }

    /**
     * The field is volatile so a proxy list set at runtime is seen by other threads. It is null
     * until set.
     */
    public void setHttpProxy(List<Proxy> httpProxy) {
        this.httpProxy = httpProxy;
    }

    public List<Proxy> getHttpProxy() {
        return httpProxy;
    }

    public HttpAPIFirewallConfiguration getHttpAPIFirewallConfig() {
        return httpAPIFirewallConfig;
    }

    public HttpFirewallConfiguration getHttpFirewallConfig() {
        return httpFirewallConfig;
    }

    public RASPConfiguration getRASPConfiguration() {
        return raspConfiguration;
    }

    public TIPConfiguration getTIPConfiguration() {
        return tipConfiguration;
    }

    public Collection<ProtectionPolicy> getProtectionPolicies() {
        // The backing list is returned, not a copy.
        return protectionPolicies;
    }
}
