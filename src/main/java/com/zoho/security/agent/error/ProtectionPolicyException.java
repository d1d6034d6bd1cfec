package com.zoho.security.agent.error;

import com.zoho.security.core.validator.error.ValidationException;
import com.zoho.security.util.error.ErrorCode;

/**
 * A validation failure raised when a protection policy refuses a request, such as a blocked
 * address. It adds nothing to ValidationException.
 */
public class ProtectionPolicyException extends ValidationException {
	public ProtectionPolicyException(ErrorCode errorCode) {
		super(errorCode);
	}
}
