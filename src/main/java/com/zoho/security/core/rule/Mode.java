/*
 * Lists the rule modes, which hold one constant, CONTROL.
 */
package com.zoho.security.core.rule;

public enum Mode {
	CONTROL
}
