/*
 * An error code supplies an HTTP status, a message and a localized message.
 */
package com.zoho.security.util.error;

public interface ErrorCode {
	int getStatusCode();

	String getMessage();

	String getLocalizedMessage();
}
