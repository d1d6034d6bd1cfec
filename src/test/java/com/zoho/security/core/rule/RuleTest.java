/*
 * Builds rules from JSON with a logical operator, conditions and actions, and tests them on one
 * POST request to /admin/x. It checks matching for AND and OR, and which actions run depending on
 * whether the rule matched.
 */
package com.zoho.security.core.rule;

import static org.junit.jupiter.api.Assertions.*;

import com.zoho.security.api.type.HttpAPIDefinition;
import com.zoho.security.core.validator.ValidationResult;
import com.zoho.security.core.validator.error.ValidationException;
import com.zoho.security.core.validator.error.ValidatorErrorCode;
import com.zoho.security.util.format.JSONFormat;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class RuleTest {
	static final HttpAPIDefinition POST_ADMIN = new HttpAPIDefinition("POST", "http://localhost/admin/x?q=1", Map.of(), "127.0.0.1");

	static Rule rule(String op, String conditions, String actions) throws Exception {
		return new Rule(new JSONFormat(new JSONObject("{NAME:r,LOGICAL_OPERATOR:" + op + ",CONDITION:[" + conditions + "],ACTION:[" + actions + "]}")));
	}

	@Test
	void matchesByOperatorAndRunsActionsByCriteria() throws Exception {
		String admin = "{COMPONENT:path,REGEX:'^/admin'}", get = "{COMPONENT:method,REGEX:'^GET$'}";
		assertFalse(rule("AND", admin + "," + get, "").isMatched(POST_ADMIN));
		assertTrue(rule("OR", admin + "," + get, "").isMatched(POST_ADMIN));
		assertFalse(rule("OR", get, "").isMatched(POST_ADMIN));
		// With no conditions an AND rule matches any request, and a rule without ENABLED is
		// enabled.
		assertTrue(rule("AND", "", "").isMatched(POST_ADMIN));
		assertTrue(rule("AND", "", "").isEnabled());

		ValidationResult result = new ValidationResult();
		// The GET condition fails on the POST, so BLOCK (MATCH_CRITERIA defaults to true) must not
		// throw. The EVENT action with MATCH_CRITERIA false still runs and records the rule as
		// matched.
		Rule notGet = rule("AND", get, "{TYPE:EVENT,MATCH_CRITERIA:false},{TYPE:BLOCK}");
		notGet.doActions(POST_ADMIN, POST_ADMIN, result);
		assertEquals(List.of(notGet), result.getMatchedRules());

		Rule block = rule("AND", admin, "{TYPE:BLOCK,NAME:b}");
		// A matching BLOCK throws REQUEST_BLOCKED, yet the rule is still added to the shared
		// result, which then lists both rules in call order.
		ValidationException e = assertThrows(ValidationException.class, () -> block.doActions(POST_ADMIN, POST_ADMIN, result));
		assertEquals(ValidatorErrorCode.REQUEST_BLOCKED, e.getErrorCode());
		assertEquals(List.of(notGet, block), result.getMatchedRules());
	}
}
