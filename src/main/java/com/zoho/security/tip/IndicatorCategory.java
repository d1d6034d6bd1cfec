/*
 * Enumerates indicator categories; MALICIOUS is the only constant.
 */
package com.zoho.security.tip;

public enum IndicatorCategory {
	MALICIOUS
}
