/*
 * Holds the fixed set of internal token checkers, of which SYSTEM_AUTH is the only one.
 */
package com.zoho.security.rasp.ssrf;

import com.zoho.security.core.type.def.HttpRequestDefinition;
import com.zoho.security.util.StringUtil;

import java.util.Collection;
import java.util.List;

public final class InternalTokenExposureCheckerRegistry {

	/** An Authorization header carrying a system auth token ("SystemAuth <token>"). */
	private static final InternalTokenExposureChecker SYSTEM_AUTH = new InternalTokenExposureChecker() {
		@Override
		public boolean isInternalTokenExposed(HttpRequestDefinition httpRequest) {
			// The prefix includes the trailing space and is matched ignoring case, so "systemauth
			// abc" matches but "SystemAuthX" does not.
			return StringUtil.startsWithIgnoreCase(httpRequest.getHeaderValue("Authorization"), "SystemAuth ");
		}

		@Override
		public String getTokenType() {
			return "SystemAuth";
		}
	};

	/**
	 * List.of gives an unmodifiable list, so callers of getAllCheckers cannot add or remove
	 * checkers.
	 */
	private static final Collection<InternalTokenExposureChecker> CHECKERS = List.of(SYSTEM_AUTH);

	private InternalTokenExposureCheckerRegistry() {
	}

	public static Collection<InternalTokenExposureChecker> getAllCheckers() {
		return CHECKERS;
	}
}
