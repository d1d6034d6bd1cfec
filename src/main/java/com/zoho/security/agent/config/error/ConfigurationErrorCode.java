package com.zoho.security.agent.config.error;

import com.zoho.security.util.error.ErrorCode;

/**
 * Marks configuration error codes as a kind of ErrorCode. It adds no members.
 */
public interface ConfigurationErrorCode extends ErrorCode {
}
