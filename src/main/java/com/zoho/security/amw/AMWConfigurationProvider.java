/*
 * Carries the anti-malware settings and the names of the ICAP and REST vendor clients. It builds
 * the matching AntiMalwareClientProvider by reflection and passes itself to that client's
 * constructor.
 */
package com.zoho.security.amw;

import com.zoho.security.agent.amw.config.ZohoAMWConfiguration;

import java.lang.reflect.InvocationTargetException;

public class AMWConfigurationProvider {
    private final ZohoAMWConfiguration zohoAMWConfiguration;
    private final String icapConfig;
    private final String restApiConfig;

    /**
     * Private, so init is the only way to build one.
     */
    private AMWConfigurationProvider(ZohoAMWConfiguration zohoAMWConfiguration, String icapConfig, String restApiConfig) {
        this.zohoAMWConfiguration = zohoAMWConfiguration;
        this.icapConfig = icapConfig;
        this.restApiConfig = restApiConfig;
    }

    public static AMWConfigurationProvider init(ZohoAMWConfiguration zohoAMWConfiguration, String icapConfig, String restApiConfig) {
        return new AMWConfigurationProvider(zohoAMWConfiguration, icapConfig, restApiConfig);
    }

    public ZohoAMWConfiguration getZohoAMWConfiguration() {
        return zohoAMWConfiguration;
    }

    /**
     * A vendor config (ICAP first, then REST) names its client class, a subclass of
     * AntiMalwareClientProvider with an (AMWConfigurationProvider) constructor.
     */
    public AntiMalwareClientProvider newAntiMalwareClientProvider() throws InstantiationException, IllegalAccessException,
            ClassNotFoundException, NoSuchMethodException, InvocationTargetException {
        // A null or blank ICAP name falls through to the REST name, whatever that name holds.
        String vendorConfig = icapConfig != null && !icapConfig.isBlank() ? icapConfig : restApiConfig;
        // When both names are null or blank, the base AntiMalwareClientProvider itself is built. A
        // class outside that hierarchy makes asSubclass throw ClassCastException. Surrounding
        // whitespace in the name is trimmed before the lookup.
        Class<? extends AntiMalwareClientProvider> clientClass = vendorConfig == null || vendorConfig.isBlank() ? AntiMalwareClientProvider.class
                : Class.forName(vendorConfig.trim()).asSubclass(AntiMalwareClientProvider.class);
        // getConstructor finds only a public constructor. Each call builds a new instance and lets
        // any reflection failure propagate to the caller.
        return clientClass.getConstructor(AMWConfigurationProvider.class).newInstance(this);
    }
}
