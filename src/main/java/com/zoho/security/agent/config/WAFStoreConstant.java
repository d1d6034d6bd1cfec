/*
 * Holds the directory and file names that locate the agent's stored configuration, all built as
 * plain strings when the class loads, using the platform's File.separator. Two rooted folders name
 * the remote and build configuration areas. The firewall constants are relative paths nested under
 * one system firewall folder and then under the HTTP or HTTP API firewall folder. The rest name
 * the default XML files and their resource forms.
 */
package com.zoho.security.agent.config;

import java.io.File;

public class WAFStoreConstant {
    public static final String ZSEC_BASE_DIR = "Zoho_Sec";
    /**
     * Starts and ends with the separator so a relative path can be appended directly; on Unix-like
     * systems it becomes "/" + ZSEC_BASE_DIR + "/remote_config/".
     */
    public static final String REMOTE_CONFIG_DIR = File.separator + ZSEC_BASE_DIR + File.separator
            + "remote_config" + File.separator;
    public static final String BUILD_CONFIG_DIR = File.separator + ZSEC_BASE_DIR + File.separator
            + "build_config" + File.separator;
    public static final String SYSTEM_FIREWALL = "_m_system_firewall";
    /**
     * Firewall paths carry no leading or trailing separator, so on Unix-like systems this is
     * "_m_system_firewall/_m_http_firewall", ready to append to either root folder above.
     */
    public static final String HTTP_FIREWALL = SYSTEM_FIREWALL + File.separator + "_m_http_firewall";

    public static final String HTTP_API_FIREWALL = SYSTEM_FIREWALL + File.separator + "_m_http_api_firewall";

    public static final String AMW = SYSTEM_FIREWALL + File.separator + "_m_amw";
    public static final String TIP = SYSTEM_FIREWALL + File.separator + "_m_tip";

    public static final String RASP = SYSTEM_FIREWALL + File.separator + "_m_rasp";

    /**
     * Unlike its neighbours this is a bare name with no firewall folder prefix.
     */
    public static final String CONFIG_PROPERTY = "config_property";
    public static final String APP = SYSTEM_FIREWALL + File.separator + "app";
    /**
     * Each constant from here down to HTTP_FW_REGEX sits one level below HTTP_API_FIREWALL except
     * POLICY; with "/" as separator, LOCATION becomes
     * "_m_system_firewall/_m_http_api_firewall/location".
     */
    public static final String LOCATION = HTTP_API_FIREWALL + File.separator + "location";
    public static final String IP_GROUP = HTTP_API_FIREWALL + File.separator + "ip_group";
    public static final String USER_THREAT_ACTOR = HTTP_API_FIREWALL + File.separator + "user_threat_actor";
    public static final String HTTP_PROTECTION_POLICY = HTTP_API_FIREWALL + File.separator + "http_protection_policy";
    public static final String INBOUND_LOADBALANCER_IP_LIST = HTTP_API_FIREWALL + File.separator + "inbound_loadBalancer_IP_list";

    public static final String API = HTTP_API_FIREWALL + File.separator + "api";
    public static final String HTTP_API_PROTECTION_POLICY = HTTP_API_FIREWALL + File.separator + "http_api_protection_policy";
    public static final String HTTP_API_ROLE = HTTP_API_FIREWALL + File.separator + "role";
    public static final String PII_CATEGORY = HTTP_API_FIREWALL + File.separator + "pii_category";
    public static final String TEMPLATE = HTTP_API_FIREWALL + File.separator + "template";
    public static final String SCHEMA_REGEX = HTTP_API_FIREWALL + File.separator + "schema_regex";
    public static final String DEFAULT_REQ_HEADER = HTTP_API_FIREWALL + File.separator + "app_default_headers";
    public static final String DEFAULT_PARAM = HTTP_API_FIREWALL + File.separator + "app_default_params";
    public static final String DEFAULT_COOKIE = HTTP_API_FIREWALL + File.separator + "app_default_cookie";
    public static final String APP_PROTECTION = HTTP_API_FIREWALL + File.separator + "app_protection";
    public static final String CACHE_CONFIGURATION = HTTP_API_FIREWALL + File.separator + "cache_configuration";
    public static final String API_PROTECTION = HTTP_API_FIREWALL + File.separator + "api_protection";
    /**
     * The only constant in this group nested under HTTP_FIREWALL rather than HTTP_API_FIREWALL.
     */
    public static final String POLICY = HTTP_FIREWALL + File.separator + "policy";
    public static final String HTTP_FW_REGEX = HTTP_API_FIREWALL + File.separator + "regex";

    /**
     * This and DEFAULT_CONFIG_FILE_EXTENSION both hold ".xml"; the default file names below are
     * built from DEFAULT_CONFIG_FILE_EXTENSION.
     */
    public static final String BUILD_CONFIG_FILE_EXTENSION = ".xml";
    public static final String JAVA_INSTRUMENTATION = SYSTEM_FIREWALL + File.separator + "java_instrumentation";
    public static final String DEFAULT_CONFIG_FILE_EXTENSION = ".xml";
    public static final String DEFAULT_RASP_PROTECTION_POLICY = "default-rasp-policy" + DEFAULT_CONFIG_FILE_EXTENSION;
    /**
     * Resource names use a fixed "/" prefix instead of File.separator, so
     * "/default-rasp-policy.xml" reads the same on every platform.
     */
    public static final String DEFAULT_RASP_POLICY_RESOURCE_NAME = "/" + DEFAULT_RASP_PROTECTION_POLICY;
    public static final String DEFAULT_PROTECTION_POLICY = "default-protection-policy"
            + DEFAULT_CONFIG_FILE_EXTENSION;
    public static final String DEFAULT_PROTECTION_POLICY_RESOURCE_NAME = "/" + DEFAULT_PROTECTION_POLICY;
    public static final String DEFAULT_JAVA_INSTRUMENTATION = "default-java-instrumentation" + DEFAULT_CONFIG_FILE_EXTENSION;
    public static final String DEFAULT_JAVA_INSTRUMENTATION_RESOURCE_NAME = "/" + DEFAULT_JAVA_INSTRUMENTATION;
}
