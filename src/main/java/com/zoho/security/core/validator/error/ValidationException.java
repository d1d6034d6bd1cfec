/*
 * Signals a validation failure by its error code.
 */
package com.zoho.security.core.validator.error;

import com.zoho.security.util.error.ErrorCode;
import com.zoho.security.util.error.GeneralException;

public class ValidationException extends GeneralException {
	public ValidationException(ErrorCode errorCode) {
		super(errorCode);
	}

	/**
	 * initCause may be called only once per exception. Returning this lets the call be chained
	 * onto the constructor inside a throw statement.
	 */
	public ValidationException setCause(Throwable cause) {
		initCause(cause);
		return this;
	}
}
