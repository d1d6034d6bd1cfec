/*
 * Signals a failure while building or running an action, carrying its error code.
 */
package com.zoho.security.core.rule.action.error;

import com.zoho.security.util.error.ErrorCode;
import com.zoho.security.util.error.GeneralException;

public class ActionException extends GeneralException {
	public ActionException(ErrorCode errorCode) {
		super(errorCode);
	}
}
