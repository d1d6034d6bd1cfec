/*
 * Enumerates indicator kinds; DOMAIN is the only constant.
 */
package com.zoho.security.tip;

public enum Indicators {
	DOMAIN
}
