/*
 * Signals a rule failure, handing its error code to the general exception base.
 */
package com.zoho.security.core.rule;

import com.zoho.security.util.error.ErrorCode;
import com.zoho.security.util.error.GeneralException;

public class RuleException extends GeneralException {
	public RuleException(ErrorCode errorCode) {
		super(errorCode);
	}
}
