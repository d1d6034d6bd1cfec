/*
 * Lists the validation error codes; each constant's name serves as both its message and its
 * localized message.
 */
package com.zoho.security.core.validator.error;

import com.zoho.security.util.error.ErrorCode;

public enum ValidatorErrorCode implements ErrorCode {
	CAPTCHA_ACTION_FAILED, REQUEST_BLOCKED, PATH_BLOCKED, BOT_BLOCKED, INVALID_PARAM, METHOD_NOT_ALLOWED, IP_BLOCKED;

	@Override
	public int getStatusCode() {
		// The status comes from the name's suffix. REQUEST_BLOCKED, PATH_BLOCKED, BOT_BLOCKED and
		// IP_BLOCKED give 403, while INVALID_PARAM or METHOD_NOT_ALLOWED give 400, so renaming a
		// constant can change its status.
		return name().endsWith("_BLOCKED") ? 403 : 400;
	}

	@Override
	public String getMessage() {
		return name();
	}

	@Override
	public String getLocalizedMessage() {
		return name();
	}
}
