/*
 * Spot-checks small utilities: URL masking, HTTP date formatting, hashing, read-only HTTP methods,
 * case-insensitive prefixes, internal-host detection and the time limit on regex matching.
 */
package com.zoho.security.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.zoho.security.util.date.DateFormat;
import com.zoho.security.util.wrapper.TimedPatternMatcherFactory;

class UtilTest {
	@Test
	void utilities() throws Exception {
		// Each query value becomes five asterisks, while keys, path and fragment are kept.
		assertEquals("http://h/p?a=*****&b=*****#f", WAFCommonUtil.getMaskedUrl("http://h/p?a=1&b=x#f"));
		assertEquals("Thu, 01 Jan 1970 00:00:00 GMT", DateFormat.IMF_FIX_DATE.format(0L));
		assertTrue(HashUtil.getHash("c", "ab", HashUtil.HashType.SHA512).startsWith("ddaf35a193617aba"));
		// isReadOnlyMethod ignores case, so options counts as read-only. startsWithIgnoreCase
		// returns false for a null string.
		assertTrue(HttpMethod.isReadOnlyMethod("options") && !HttpMethod.isReadOnlyMethod("DELETE"));
		assertTrue(StringUtil.startsWithIgnoreCase("delete from t", "DELETE") && !StringUtil.startsWithIgnoreCase(null, "d"));
		assertTrue(DomainUtil.isInternal("localhost") && !DomainUtil.isInternal("partner.example"));
		// The nested quantifier over 40 a's with no b backtracks heavily, so the timed matcher is
		// expected to stop it with a RuntimeException.
		assertThrows(RuntimeException.class, () -> TimedPatternMatcherFactory.matcher(Pattern.compile("(.*a){12}b"), "a".repeat(40)).matches());
	}
}
