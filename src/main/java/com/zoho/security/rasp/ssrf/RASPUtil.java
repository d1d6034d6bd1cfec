/*
 * Lets RASP checks tell whether a value came from the parameters of the current transaction's
 * request.
 */
package com.zoho.security.rasp.ssrf;

import com.zoho.security.agent.WAFAPITransaction;
import com.zoho.security.agent.WAFContext;
import com.zoho.security.api.type.HttpAPIDefinition;

public final class RASPUtil {

	private RASPUtil() {
	}

	/** True when a parameter value of the current transaction's request contains the (non-blank) value. */
	public static boolean isUserProvidedValue(String value) {
		WAFAPITransaction transaction = WAFContext.getAPITransaction();
		HttpAPIDefinition request = transaction == null ? null : transaction.getCurrentRequest();
		// A blank value is rejected because every string contains the empty string. A missing
		// transaction or current request also gives false.
		if (request == null || value == null || value.isBlank()) {
			return false;
		}
		for (String[] values : request.getParameterMap().values()) {
			for (String parameterValue : values) {
				// Matching is by substring across every value of every parameter. For example, a
				// parameter q=abc123 and the value c12 give true.
				if (parameterValue != null && parameterValue.contains(value)) {
					return true;
				}
			}
		}
		return false;
	}
}
