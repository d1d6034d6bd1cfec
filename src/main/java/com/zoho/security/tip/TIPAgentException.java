/*
 * Checked exception carrying only a message; TIPAgent throws it when no indicators are loaded for
 * a key.
 */
package com.zoho.security.tip;

public class TIPAgentException extends Exception {
	public TIPAgentException(String message) {
		super(message);
	}
}
