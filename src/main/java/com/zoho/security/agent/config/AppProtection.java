package com.zoho.security.agent.config;

import com.zoho.security.util.format.DataFormat;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class AppProtection {
    private final Set<String> allowedMethods = new HashSet<>();

    public AppProtection(DataFormat<?> data) {
        // A list, or a comma string as XML gives it; no methods listed leaves every method allowed.
        for (Object methods : SystemFirewallConfiguration.values(data, "ALLOWED_METHOD")) {
            for (String method : methods.toString().split(",")) {
                if (!method.isBlank()) {
                    allowedMethods.add(method.trim().toUpperCase(Locale.ROOT));
                }
            }
        }
    }

    public boolean isMethodAllowed(String method) {
        return allowedMethods.isEmpty() || method != null && allowedMethods.contains(method.toUpperCase(Locale.ROOT));
    }
}
