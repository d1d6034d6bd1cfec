/*
 * Reads the TIP switch from the properties. When a comma list of malicious domains is configured,
 * it registers that list with TIPAgent as a side effect of construction.
 */
package com.zoho.security.agent.config;

import com.zoho.security.tip.IndicatorCategory;
import com.zoho.security.tip.Indicators;
import com.zoho.security.tip.TIPAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TIPConfiguration {
    private final boolean tipAgentEnable;

    public TIPConfiguration(Map<String, String> properties) {
        tipAgentEnable = Boolean.parseBoolean(properties.get("tip.agent.enable"));
        String domains = properties.get("tip.malicious.domains");
        // With no property, TIPAgent is not called at all. An empty or all-blank value still
        // registers an empty list. For example, " a.com, ,b.com" registers [a.com, b.com].
        if (domains != null) {
            List<String> list = new ArrayList<>();
            for (String domain : domains.split(",")) {
                if (!domain.isBlank()) {
                    list.add(domain.trim());
                }
            }
            TIPAgent.setIndicators(IndicatorCategory.MALICIOUS, Indicators.DOMAIN, list);
        }
    }

    public boolean isTIPAgentEnable() {
        return tipAgentEnable;
    }
}
