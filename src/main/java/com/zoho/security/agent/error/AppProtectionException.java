package com.zoho.security.agent.error;

import com.zoho.security.core.validator.error.ValidationException;
import com.zoho.security.util.error.ErrorCode;

/**
 * A validation failure raised for app protection. It only passes its error code on to
 * ValidationException.
 */
public class AppProtectionException extends ValidationException {
	public AppProtectionException(ErrorCode errorCode) {
		super(errorCode);
	}
}
