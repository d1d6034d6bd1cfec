/*
 * Builds one Rule from each HTTP_REQUEST_RULE entry of the portal tree. If any single rule fails,
 * the whole construction fails, so no partial rule set is kept.
 */
package com.zoho.security.agent.config;

import com.zoho.security.agent.config.error.WAFConfigurationException;
import com.zoho.security.agent.config.error.WAFConfigurationException.WAFConfigurationErrorCode;
import com.zoho.security.core.rule.Rule;
import com.zoho.security.util.error.GeneralException;
import com.zoho.security.util.format.DataFormat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HttpFirewallConfiguration {
    private final Collection<Rule> httpRequestRules;

    public HttpFirewallConfiguration(DataFormat<?> portal) throws WAFConfigurationException {
        List<Rule> rules = new ArrayList<>();
        for (DataFormat<?> ruleData : SystemFirewallConfiguration.children(portal, "HTTP_REQUEST_RULE")) {
            try {
                rules.add(new Rule(ruleData));
            } catch (GeneralException | RuntimeException e) {
                throw new WAFConfigurationException(WAFConfigurationErrorCode.HTTP_REQUEST_RULE_INITIALIZATION_FAILED, e);
            }
        }
        // No rules gives null rather than an empty collection, so callers of getHttpRequestRules
        // must check for null.
        httpRequestRules = rules.isEmpty() ? null : rules;
    }

    public Collection<Rule> getHttpRequestRules() {
        return httpRequestRules;
    }
}
