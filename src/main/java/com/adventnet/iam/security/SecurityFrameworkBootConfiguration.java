/*
 * Extends the agent boot configuration with four immutable values for system authentication: an
 * application name, a signature algorithm name, a private key string and a flag for JWT tokens. In
 * kind and order they match the service name, algorithm, key and jwt parameters of
 * IntraDCSystemAuthenticator's constructor. The key is stored as the string passed in.
 */
package com.adventnet.iam.security;

import com.zoho.security.agent.WAFAgentBootConfiguration;

public class SecurityFrameworkBootConfiguration extends WAFAgentBootConfiguration {
    private final String appName;
    private final String intraDCSystemAuthAlgorithm;
    private final String privateKey;
    private final boolean enabledJwtSystemAuthTokenGeneration;

    public SecurityFrameworkBootConfiguration(String agentDBLocation, boolean httpFWModuleEnabled, String appName,
            String intraDCSystemAuthAlgorithm, String privateKey, boolean enabledJwtSystemAuthTokenGeneration) {
        super(agentDBLocation, httpFWModuleEnabled);
        this.appName = appName;
        this.intraDCSystemAuthAlgorithm = intraDCSystemAuthAlgorithm;
        this.privateKey = privateKey;
        this.enabledJwtSystemAuthTokenGeneration = enabledJwtSystemAuthTokenGeneration;
    }

    public String getAppName() {
        return appName;
    }

    public String getintraDCSystemAuthAlgorithm() {
        return intraDCSystemAuthAlgorithm;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public boolean isEnabledJwtSystemAuthTokenGeneration() {
        return enabledJwtSystemAuthTokenGeneration;
    }
}
