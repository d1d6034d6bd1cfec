/*
 * A named set of IP addresses read from one POLICY entry. isBlocked matches exact strings after
 * trimming, with no ranges or masks.
 */
package com.zoho.security.agent.protection.policy;

import com.zoho.security.agent.config.error.WAFConfigurationException;
import com.zoho.security.agent.config.error.WAFConfigurationException.WAFConfigurationErrorCode;
import com.zoho.security.util.format.DataFormat;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProtectionPolicy {
    private final String name;
    private final Set<String> blockedIps = new HashSet<>();

    public ProtectionPolicy(DataFormat<?> data) throws WAFConfigurationException {
        Object policyName = data.get("NAME"), ips = data.get("BLOCKED_IP");
        // A policy must have a NAME. BLOCKED_IP may be absent, a single value or a list.
        if (policyName == null) {
            throw new WAFConfigurationException(WAFConfigurationErrorCode.POLICY_INITIALIZATION_FAILED);
        }
        name = policyName.toString();
        for (Object ip : ips instanceof List ? (List<?>) ips : ips == null ? List.of() : List.of(ips)) {
            blockedIps.add(ip.toString().trim());
        }
    }

    public String getName() {
        return name;
    }

    public boolean isBlocked(String ip) {
        return ip != null && blockedIps.contains(ip.trim());
    }
}
