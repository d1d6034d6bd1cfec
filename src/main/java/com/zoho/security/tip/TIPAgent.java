/*
 * Keeps threat-indicator sets in a shared concurrent map and answers whether a value is among
 * them, ignoring case and surrounding spaces. Each set is keyed by a category and an indicator.
 * setIndicators must have run for a key before isIndicatorPresentForCategory asks about it, or the
 * lookup throws instead of answering.
 */
package com.zoho.security.tip;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Threat indicators (e.g. malicious domains) loaded from the configuration, matched ignoring case.
 */
public final class TIPAgent {

	/**
	 * Each put replaces the whole unmodifiable set for its key, so a reader sees either the old
	 * set or the new one, never a partly built set.
	 */
	private static final Map<String, Set<String>> INDICATORS = new ConcurrentHashMap<>();

	private TIPAgent() {
	}

	private static String key(IndicatorCategory category, Indicators indicator) {
		// The key is the string forms of both arguments joined by a slash, so setting and looking
		// up agree only when both values print the same.
		return category + "/" + indicator;
	}

	public static void setIndicators(IndicatorCategory category, Indicators indicator, Collection<String> values) {
		// Values are trimmed and lower-cased with the root locale, matching how lookups are
		// normalised. Blank entries are dropped, and a null element throws.
		INDICATORS.put(key(category, indicator), values.stream().map(v -> v.trim().toLowerCase(Locale.ROOT))
				.filter(v -> !v.isEmpty()).collect(Collectors.toUnmodifiableSet()));
	}

	public static boolean isIndicatorPresentForCategory(String value, IndicatorCategory category, Indicators indicator)
			throws TIPAgentException {
		Set<String> values = INDICATORS.get(key(category, indicator));
		// An absent key means nothing was loaded, which is told apart from a loaded but empty set
		// that simply answers false.
		if (values == null) {
			throw new TIPAgentException("No " + key(category, indicator) + " indicators loaded");
		}
		// A null value answers false rather than throwing.
		return value != null && values.contains(value.trim().toLowerCase(Locale.ROOT));
	}
}
