/*
 * Reports a configuration validation failure under the INVALID_CONFIGURATION code with a readable
 * message.
 */
package com.zoho.security.config.error;

import com.zoho.security.agent.config.error.WAFConfigurationException.WAFConfigurationErrorCode;
import com.zoho.security.util.error.GeneralException;

public class ConfigValidationException extends GeneralException {
	public ConfigValidationException(String message) {
		super(WAFConfigurationErrorCode.INVALID_CONFIGURATION, message, null);
	}
}
