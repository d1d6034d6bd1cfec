/*
 * Checked exception tied to an ErrorCode. Its message comes from the code unless one is passed
 * explicitly.
 */
package com.zoho.security.util.error;

public class GeneralException extends Exception {
	/**
	 * Kept so handlers can read the status and localized message from the code.
	 */
	private final ErrorCode errorCode;

	public GeneralException(ErrorCode errorCode) {
		// A null errorCode throws here, before the exception is built.
		super(errorCode.getMessage());
		this.errorCode = errorCode;
	}

	public GeneralException(ErrorCode errorCode, Throwable cause) {
		super(errorCode.getMessage(), cause);
		this.errorCode = errorCode;
	}

	/**
	 * The given message replaces the code's message entirely.
	 */
	public GeneralException(ErrorCode errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
}
