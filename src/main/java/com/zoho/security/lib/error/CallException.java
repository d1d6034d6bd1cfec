/*
 * Wraps a framework exception, copying its error code and message and keeping it as the cause.
 */
package com.zoho.security.lib.error;

import com.zoho.security.util.error.GeneralException;

public class CallException extends GeneralException {
	public CallException(GeneralException cause) {
		super(cause.getErrorCode(), cause.getMessage(), cause);
	}
}
