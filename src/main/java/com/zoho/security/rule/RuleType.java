/*
 * Enumerates rule types; HTTP_REQUEST is the only constant.
 */
package com.zoho.security.rule;

public enum RuleType {
	HTTP_REQUEST
}
