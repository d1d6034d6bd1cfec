/*
 * Tests an outbound request for an exposed internal token and names the type of token it detects.
 */
package com.zoho.security.rasp.ssrf;

import com.zoho.security.core.type.def.HttpRequestDefinition;

public interface InternalTokenExposureChecker {

	boolean isInternalTokenExposed(HttpRequestDefinition httpRequest);

	String getTokenType();
}
