/*
 * Raises a validation failure from the API layer, carrying only an error code.
 */
package com.zoho.security.api.error;

import com.zoho.security.core.validator.error.ValidationException;
import com.zoho.security.util.error.ErrorCode;

public class APIValidationException extends ValidationException {
	public APIValidationException(ErrorCode errorCode) {
		super(errorCode);
	}
}
