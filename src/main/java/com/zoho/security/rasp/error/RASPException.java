/*
 * Signals a RASP protection failure, carrying its error code.
 */
package com.zoho.security.rasp.error;

import com.zoho.security.util.error.ErrorCode;
import com.zoho.security.util.error.GeneralException;

public class RASPException extends GeneralException {
	public RASPException(ErrorCode errorCode) {
		super(errorCode);
	}
}
