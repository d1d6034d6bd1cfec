/*
 * Raises a parse failure from the API layer, carrying only an error code.
 */
package com.zoho.security.api.error;

import com.zoho.security.core.parser.error.ParseException;
import com.zoho.security.util.error.ErrorCode;

public class APIParseException extends ParseException {
	public APIParseException(ErrorCode errorCode) {
		super(errorCode);
	}
}
