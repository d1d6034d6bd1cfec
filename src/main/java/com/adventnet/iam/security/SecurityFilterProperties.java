/*
 * Wraps a Properties set and, when av.server is present, builds an AMW configuration provider from
 * the av timeouts, the malware instrumentation flag, and the icap.av.config and restapi.av.config
 * values. Each construction also records its properties in a static field, and the static
 * getProxyList reads proxy.host and proxy.port from that most recent set. A remote AV
 * configuration can be attached later through a setter and read back from any thread.
 */
package com.adventnet.iam.security;

import com.zoho.security.agent.amw.config.ZohoAMWConfiguration;
import com.zoho.security.amw.AMWConfigurationProvider;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class SecurityFilterProperties {
    /**
     * Written by every constructor call, so with several instances the proxy settings come from
     * whichever one was built last. It is volatile so other threads see the newest set.
     */
    private static volatile Properties lastLoaded;

    private final Properties securityProperties;
    private final AMWConfigurationProvider amwConfigurationProvider;
    /**
     * Volatile because it is set after construction, possibly on a different thread from the
     * readers.
     */
    private volatile AMWConfigurationProvider avRemoteConfig;

    public SecurityFilterProperties(Properties properties) {
        this.securityProperties = properties == null ? new Properties() : properties;
        lastLoaded = securityProperties;
        String avServer = securityProperties.getProperty("av.server");
        if (avServer == null) {
            amwConfigurationProvider = null;
        } else {
            ZohoAMWConfiguration config = new ZohoAMWConfiguration(avServer);
            String readTimeOut = securityProperties.getProperty("av.read.timeout");
            String connectionTimeOut = securityProperties.getProperty("av.connection.timeout");
            if (readTimeOut != null) {
                // Values are trimmed before parsing, so " 5000 " parses to 5000. A non-numeric
                // value such as "5s" throws NumberFormatException out of the constructor.
                config.setReadTimeOut(Integer.parseInt(readTimeOut.trim()));
            }
            if (connectionTimeOut != null) {
                config.setConnectionTimeOut(Integer.parseInt(connectionTimeOut.trim()));
            }
            // Boolean.parseBoolean yields false for a missing key or for any text other than a
            // case-insensitive "true".
            config.setZohoMalwareInstrumentation(Boolean.parseBoolean(securityProperties.getProperty("av.malware.instrumentation")));
            // Either config value is passed as null when its key is absent.
            amwConfigurationProvider = AMWConfigurationProvider.init(config, securityProperties.getProperty("icap.av.config"), securityProperties.getProperty("restapi.av.config"));
        }
    }

    public Properties getSecurityProperties() {
        return securityProperties;
    }

    public boolean isProxyEnabled() {
        return Boolean.parseBoolean(securityProperties.getProperty("proxy.enabled"));
    }

    /** The HTTP proxy of the last properties loaded, or null when proxy.host or proxy.port is unset. */
    public static List<Proxy> getProxyList() {
        Properties properties = lastLoaded;
        String host = properties == null ? null : properties.getProperty("proxy.host");
        String port = properties == null ? null : properties.getProperty("proxy.port");
        if (host == null || port == null) {
            return null;
        }
        // createUnresolved leaves the host name unresolved until connection time. A port outside 0
        // to 65535 throws IllegalArgumentException, and a non-numeric one throws
        // NumberFormatException. For example, host "h" and port "3128" give one HTTP proxy to
        // h:3128.
        return Collections.singletonList(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host.trim(), Integer.parseInt(port.trim()))));
    }

    public AMWConfigurationProvider getAMWConfigurationProvider() {
        return amwConfigurationProvider;
    }

    public void setAVRemoteConfig(AMWConfigurationProvider avRemoteConfig) {
        this.avRemoteConfig = avRemoteConfig;
    }

    public AMWConfigurationProvider getAVRemoteConfig() {
        return avRemoteConfig;
    }
}
