/*
 * Reads the API section of the portal tree into compiled patterns for blocked paths, bots and
 * named parameters. It also reads the optional app protection section and two captcha properties.
 * Through the shared tree helpers of SystemFirewallConfiguration, a missing section gives empty
 * lists rather than an error. A malformed entry or a bad regex aborts the whole construction with
 * WAFConfigurationException.
 */
package com.zoho.security.agent.config;

import com.zoho.security.agent.config.error.WAFConfigurationException;
import com.zoho.security.agent.config.error.WAFConfigurationException.WAFConfigurationErrorCode;
import com.zoho.security.util.format.DataFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class HttpAPIFirewallConfiguration {
    private final List<Pattern> blockedPaths = new ArrayList<>();
    private final List<Pattern> bots = new ArrayList<>();
    private final Map<String, Pattern> params = new HashMap<>();
    private final AppProtection appProtection;
    private final String captchaImageDimensions;
    private final String captchaSecretKey;

    public HttpAPIFirewallConfiguration(DataFormat<?> portal, Map<String, String> properties) throws WAFConfigurationException {
        // child returns null when the portal has no API key, and values and children then yield
        // empty lists, so the loops below do nothing.
        DataFormat<?> api = SystemFirewallConfiguration.child(portal, "API");
        for (Object regex : SystemFirewallConfiguration.values(api, "BLOCKED_PATH")) {
            blockedPaths.add(SystemFirewallConfiguration.pattern(regex));
        }
        for (Object regex : SystemFirewallConfiguration.values(api, "BOT")) {
            bots.add(SystemFirewallConfiguration.pattern(regex));
        }
        for (DataFormat<?> param : SystemFirewallConfiguration.children(api, "PARAM")) {
            // Each PARAM needs both NAME and REGEX. A later PARAM with the same name replaces the
            // earlier one in the map.
            Object name = param.get("NAME"), regex = param.get("REGEX");
            if (name == null || regex == null) {
                throw new WAFConfigurationException(WAFConfigurationErrorCode.INVALID_CONFIGURATION);
            }
            params.put(name.toString(), SystemFirewallConfiguration.pattern(regex));
        }
        DataFormat<?> protection = SystemFirewallConfiguration.child(portal, "APP_PROTECTION");
        // Null when the portal has no APP_PROTECTION section, so callers must check before use.
        appProtection = protection == null ? null : new AppProtection(protection);
        // Each captcha value is null when its property is absent.
        captchaImageDimensions = properties.get("captcha.image.dimensions");
        captchaSecretKey = properties.get("captcha.secret.key");
    }

    public AppProtection getAppProtection() {
        return appProtection;
    }

    public String getCaptchaImageDimensions() {
        return captchaImageDimensions;
    }

    public String getCaptchaSecretKey() {
        return captchaSecretKey;
    }

    /**
     * The backing lists and map are returned, so a caller's change alters this configuration.
     */
    public List<Pattern> getBlockedPaths() {
        return blockedPaths;
    }

    public List<Pattern> getBots() {
        return bots;
    }

    public Map<String, Pattern> getParams() {
        return params;
    }
}
