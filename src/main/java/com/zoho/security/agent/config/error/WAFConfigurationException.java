/*
 * Defines the configuration error codes and the exception that carries one of them. Each code has
 * HTTP status 400 and a localized message equal to its constant name. Its message is the string
 * argument it was declared with or, when it has none, also the name. The exception's constructors
 * hand a code, and optionally a cause, to WAFAgentException, and a static helper puts a fixed
 * configuration-error banner in front of free text.
 */
package com.zoho.security.agent.config.error;

import com.zoho.security.agent.error.WAFAgentException;

import java.util.logging.Logger;

public class WAFConfigurationException extends WAFAgentException {
    private static final Logger LOGGER = Logger.getLogger(WAFConfigurationException.class.getName());

    /**
     * The constants differ only in their message text; status code and localized message follow
     * the same rule for all of them.
     */
    public enum WAFConfigurationErrorCode implements ConfigurationErrorCode {
        POLICY_INITIALIZATION_FAILED("POLICY_INITIALIZATION_FAILED"),
        TEMPLATE_INITIALIZATION_FAILED("TEMPLATE_INITIALIZATION_FAILED"),
        PII_TYPES_INITIALIZATION_FAILED("PII_TYPES_INITIALIZATION_FAILED"),
        CONFIGURATION_INITIALISATION_FAILED("CONFIGURATION_INITIALISATION_FAILED"),
        ATTACK_TAINT_TRACKER_INITIALISATION_FAILED("ATTACK_TAINT_TRACKER_INITIALISATION_FAILED"),
        /**
         * Here the message differs from the constant name: getMessage returns
         * "JAVA_INSTRUMENTATION_FAILED" while getLocalizedMessage returns
         * "JAVA_INSTRUMENTATION_INITIALIZATION_FAILED".
         */
        JAVA_INSTRUMENTATION_INITIALIZATION_FAILED("JAVA_INSTRUMENTATION_FAILED"),
        TRANSFER_API_INITIALIZATION_FAILED("TRANSFER_API_INITIALIZATION_FAILED"),
        APP_AUTH_PROVIDER_INITIALIZATION_FAILED("APP_AUTH_PROVIDER_INITIALIZATION_FAILED"),
        APP_API_INITIALIZATION_FAILED("APP_API_INITIALIZATION_FAILED"),
        APP_PROTECTION_INITIALIZATION_FAILED("APP_PROTECTION_INITIALIZATION_FAILED"),
        AGENT_LOCAL_CONFIG_READ_FAILED("AGENT_LOCAL_CONFIG_READ_FAILED"),
        AGENT_LOCAL_CONFIG_FILE_INIT_FAILED("AGENT_LOCAL_CONFIG_FILE_INIT_FAILED"), AGENT_FILE_CREATE_FAILED("AGENT_FILE_CREATE_FAILED"), INVALID_RATE_LIMIT_REDIS_CACHE_CONFIGURATION("INVALID_RATE_LIMIT_REDIS_CACHE_CONFIGURATION"), PORTAL_AGENT_LOCAL_CONFIG_READ_FAILED("PORTAL_AGENT_LOCAL_CONFIG_READ_FAILED"), IP_GROUP_DOES_NOT_EXIST("IP_GROUP_DOES_NOT_EXIST"), RULE_ENGINE_MANAGER_INITIALIZATION_FAILED("RULE_ENGINE_MANAGER_INITIALIZATION_FAILED"),
        PII_FACTORY_INITIALISATION_FAILED("PII_FACTORY_INITIALISATION_FAILED"),

        API_DEFAULT_REQ_HEADER_INIT_FAILED("API_DEFAULT_REQ_HEADER_INIT_FAILED"),
        API_DEFAULT_PARAM_INIT_FAILED("API_DEFAULT_PARAM_INIT_FAILED"),
        API_DEFAULT_COOKIE_INIT_FAILED("API_DEFAULT_COOKIE_INIT_FAILED"), PROTECTION_POLICY_ADD_FAILED("PROTECTION_POLICY_ADD_FAILED"), USER_THREAT_ACTOR_MODIFY_FAILED("USER_THREAT_ACTOR_MODIFY_FAILED"), USER_THREAT_ACTOR_DELETE_FAILED("USER_THREAT_ACTOR_DELETE_FAILED"),
        WHITELIST_IP_DELETE_FAILED("WHITELIST_IP_DELETE_FAILED"),  WHITELIST_IP_MODIFY_FAILED("WHITELIST_IP_MODIFY_FAILED"),IP_CONFIG_UPDATE_FAILED("IP_CONFIG_UPDATE_FAILED"),
        IP_CONFIG_DELETE_FAILED("IP_CONFIG_DELETE_FAILED"),
        AGENT_CONFIGURATION_PROVIDER_LOAD_FAILED("AGENT_CONFIGURATION_PROVIDER_LOAD_FAILED"),
        AGENT_PACKAGES_INITIALISATION_FAILED("AGENT_PACKAGES_INITIALISATION_FAILED"),
        INVALID_CONFIGURATION("INVALID_CONFIGURATION")
        , APP_AGENT_LOCAL_CONFIG_READ_FAILED("APP_AGENT_LOCAL_CONFIG_READ_FAILED"),
        INVALID_CONFIG_PROPERTY("INVALID_CONFIG_PROPERTY")
        , INVALID_REGEX("INVALID_REGEX")
        , INVALID_LOCATION_TYPE("INVALID_LOCATION_TYPE")
        , INVALID_COORDINATE_LOCATION_TYPE("INVALID_COORDINATE_LOCATION_TYPE")
        , INVALID_USER_THREAT_ACTOR("INVALID_USER_THREAT_ACTOR")
        ,INVALID_USER("INVALID_USER")
        ,INVALID_USER_THREAT_ACTOR_MAP("INVALID_USER_THREAT_ACTOR_MAP")
        ,INVALID_ROLE_NAME("INVALID_ROLE_NAME")
        ,INVALID_FEATURE_OPERATION("INVALID_FEATURE_OPERATION")
        ,INVALID_ROLE_FEATURE_OPERATION("INVALID_ROLE_FEATURE_OPERATION")
        ,INVALID_NAME_PATTERN("INVALID_NAME_PATTERN")
        ,PII_TYPE_INITIALIZATION_FAILED("PII_TYPE_INITIALIZATION_FAILED")
        ,INVALID_HEADER_RULE("INVALID_HEADER_RULE")
        ,INVALID_HTTP_API_COMPONENT_NAME("INVALID_HTTP_API_COMPONENT_NAME")
        ,INVALID_TEMPLATE_DATA("INVALID_TEMPLATE_DATA")
        ,INVALID_TEMPLATE_TYPE("INVALID_TEMPLATE_TYPE")
        , ERROR_RATE_LIMIT_RULE_MISCONFIGURATION("ERROR_RATE_LIMIT_RULE_MISCONFIGURATION")
        , ERROR_RATE_LIMIT_LIVE_WINDOW_MISCONFIGURATION("ERROR_RATE_LIMIT_LIVE_WINDOW_MISCONFIGURATION")
        , PATH_PATTERN_NOT_VALID("PATH_PATTERN_NOT_VALID")
        , PATH_PATTERN_DOES_NOT_EXIST("PATH_PATTERN_DOES_NOT_EXIST")
        , DUPLICATE_PARAM_RULE("DUPLICATE_PARAM_RULE")
        , INVALID_PROTOCOL("INVALID_PROTOCOL")
        , DUPLICATE_COOKIE_RULE("DUPLICATE_COOKIE_RULE")
       , DUPLICATE_REQUEST_HEADER_RULE("DUPLICATE_REQUEST_HEADER_RULE")
        ,INVALID_LOCATION_NAME("INVALID_LOCATION_NAME")
        ,INVALID_LOCATION_CONFIGURATION("INVALID_LOCATION_CONFIGURATION")
        ,INVALID_WORK_LOCATION_CONFIGURATION("INVALID_WORK_LOCATION_CONFIGURATION")
        ,INVALID_IP_GROUP_ID("INVALID_IP_GROUP_ID")
        ,INVALID_IP_GROUP_NAME("INVALID_IP_GROUP_NAME")
        ,INVALID_IP_MAP("INVALID_IP_MAP")
        , INVALID_IP_STORE("INVALID_IP_STORE")
        , INVALID_THREAT_ID("INVALID_THREAT_ID")
        , INVALID_UNSAFE_IP_LIST("INVALID_UNSAFE_IP_LIST")
        , HTTP_REQUEST_RULE_INITIALIZATION_FAILED;


        /**
         * Set to 400 by both constructors, so no constant reports any other status.
         */
        private final int statusCode;
        private final String message;
        /**
         * Always the constant's name(), whichever constructor runs.
         */
        private final String localizedMessage;

        /**
         * Used by each constant declared with a string; that string is returned unchanged by
         * getMessage.
         */
        WAFConfigurationErrorCode(String message) {
            this.statusCode = 400;
            this.localizedMessage = this.name();
            this.message = message;
        }

        /**
         * Used by a constant declared without an argument, such as
         * HTTP_REQUEST_RULE_INITIALIZATION_FAILED, so its message and localized message both equal
         * its name.
         */
        WAFConfigurationErrorCode() {
            this.statusCode = 400;
            this.localizedMessage = this.name();
            this.message = this.name();
        }

        @Override
        public int getStatusCode() {
            return this.statusCode;
        }

        @Override
        public String getMessage() {
            return this.message;
        }

        @Override
        public String getLocalizedMessage() {
            return this.localizedMessage;
        }
    }

    /**
     * Ends with a period and a space so the text appended by getConfigUpdateFailedMessage reads as
     * a separate sentence.
     */
    public static final String INVALID_ZSEC_CONFIGURATION = "INVALID ZSEC CONFIGURATION. ";

    /**
     * Passes the code unchanged to WAFAgentException; no message text is built here.
     */
    public WAFConfigurationException(ConfigurationErrorCode code) {
        super(code);
    }

    /**
     * Like the single-argument constructor, but also passes on the underlying cause.
     */
    public WAFConfigurationException(ConfigurationErrorCode code, Throwable throwable) {
        super(code, throwable);
    }

    /**
     * Concatenates the banner and the argument, so "bad regex" gives "INVALID ZSEC CONFIGURATION.
     * bad regex"; by Java string concatenation a null argument yields the banner followed by
     * "null".
     */
    public static String getConfigUpdateFailedMessage(String message) {
        return INVALID_ZSEC_CONFIGURATION + message;
    }
}
