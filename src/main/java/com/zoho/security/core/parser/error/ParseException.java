/*
 * Raises a parse failure that carries only an error code.
 */
package com.zoho.security.core.parser.error;

import com.zoho.security.util.error.ErrorCode;
import com.zoho.security.util.error.GeneralException;

public class ParseException extends GeneralException {
	public ParseException(ErrorCode errorCode) {
		super(errorCode);
	}
}
