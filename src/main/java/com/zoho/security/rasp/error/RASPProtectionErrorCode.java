/*
 * Lists the codes for blocked SQL injection, file path traversal and SSRF attacks. Every code maps
 * to status 403 and uses its constant name as both messages.
 */
package com.zoho.security.rasp.error;

import com.zoho.security.util.error.ErrorCode;

public enum RASPProtectionErrorCode implements ErrorCode {
	SQL_INJECTION_ATTACK_BLOCKED, FILE_PATH_TRAVERSAL_ATTACK_BLOCKED, SSRF_ATTACK_BLOCKED;

	@Override
	public int getStatusCode() {
		return 403;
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
