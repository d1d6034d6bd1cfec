/*
 * Reads single attributes of the RASP policy, RASP rule, action and rule schemas out of JSON
 * documents. It checks defaults for missing keys, type conversion from strings, range limits, and
 * that invalid values throw ConfigValidationException naming the attribute.
 */
package com.zoho.security.config;

import static com.zoho.security.core.attack.AttackMeta.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.zoho.security.config.error.ConfigValidationException;
import com.zoho.security.core.attack.AttackMeta;
import com.zoho.security.core.rule.action.*;
import com.zoho.security.rasp.*;
import com.zoho.security.rule.RuleSchema;
import com.zoho.security.util.format.*;

class ConfigSchemaTest {
	static DataFormat<?> data(String json) {
		return new JSONFormat(new JSONObject(json));
	}

	/**
	 * Reads the attribute and expects a ConfigValidationException whose message contains the
	 * attribute's name, so each failure can be traced to its key.
	 */
	static void fails(ConfigAttribute<?> a, String json) {
		ConfigValidationException e = assertThrows(ConfigValidationException.class, () -> a.getValue(data(json)));
		assertTrue(e.getMessage().contains(a.getName()), e.getMessage());
	}

	@Test
	void schemasReadValues() throws Exception {
		DataFormat<?> policy = data("{NAME:p,ACTION:{TYPE:BLOCK}}");
		// Defaults for absent keys: USE_BUILTIN_DETECTIONS is false, MATCH_CRITERIA is true and
		// NAME is null.
		assertFalse(RASPPolicySchema.USE_BUILTIN_DETECTIONS.getValue(policy));
		DataFormat<?> action = RASPPolicySchema.ACTION.getValue(policy);
		assertEquals(Action.ACTION_TYPE.BLOCK, ActionSchema.TYPE.getValue(action));
		assertTrue(ActionSchema.MATCH_CRITERIA.getValue(action));
		assertNull(ActionSchema.NAME.getValue(action));
		fails(RASPPolicySchema.ACTION, "{NAME:p}");
		fails(ActionSchema.TYPE, "{TYPE:DROP}");
		DataFormat<?> rule = data("{NAME:r,ENABLED:'false',REGEX:'a+b'}");
		// ENABLED given as the string 'false' still reads as a boolean.
		assertFalse(RASPRuleSchema.ENABLED.getValue(rule));
		assertTrue(RASPRuleSchema.REGEX.getValue(rule).matcher("aab").matches());
		fails(RASPRuleSchema.REGEX, "{NAME:r}");
		// An unbalanced '(' fails on read, so REGEX is compiled when it is read, not when it is
		// first matched.
		fails(RASPRuleSchema.REGEX, "{REGEX:'('}");
		DataFormat<?> r = data("{RULE_AUTO_ID:'5',PRIORITY:'10',ATTACK:'SQL_INJECTION, XSS',CONDITION:{COMPONENT:path}}");
		assertEquals(5L, RuleSchema.RULE_AUTO_ID.getValue(r));
		assertEquals(10, RuleSchema.PRIORITY.getValue(r));
		// ATTACK is a comma-separated string and the space after the comma is tolerated; XSS comes
		// back as OTHERS.
		assertEquals(List.of(SQL_INJECTION, OTHERS), RuleSchema.ATTACK.getValue(r));
		assertEquals("path", RuleSchema.CONDITION.getValue(r).iterator().next().getString("COMPONENT"));
		assertTrue(RuleSchema.ACTION.getValue(r).isEmpty());
		// Missing PRIORITY reads as 0, and missing ATTACK reads as a list holding OTHERS alone.
		assertEquals(0, RuleSchema.PRIORITY.getValue(data("{}")));
		assertEquals(List.of(OTHERS), RuleSchema.ATTACK.getValue(data("{}")));
		fails(RuleSchema.NAME, "{}");
		// PRIORITY must lie within 0 to 10: 10 passes above, while 11 and -1 fail. RULE_AUTO_ID 0
		// fails, while 5 passes.
		fails(RuleSchema.PRIORITY, "{PRIORITY:11}");
		fails(RuleSchema.PRIORITY, "{PRIORITY:-1}");
		fails(RuleSchema.RULE_AUTO_ID, "{RULE_AUTO_ID:0}");
	}

	@Test
	void enumCollectionsAndConfigLists() throws Exception {
		// With both trailing arguments null, the collection rejects XSS instead of mapping it to
		// OTHERS as RuleSchema.ATTACK does.
		ConfigAttribute<?> strict = new ConfigSchema().defineEnumCollection("A", AttackMeta.class, null, null);
		assertEquals(List.of(PATH_TRAVERSAL, OTHERS), strict.getValue(data("{A:[PATH_TRAVERSAL,OTHERS]}")));
		fails(strict, "{A:[XSS]}");
		// CONDITION takes a list of objects, and a number in that list fails.
		assertEquals(2, RuleSchema.CONDITION.getValue(data("{CONDITION:[{},{}]}")).size());
		fails(RuleSchema.CONDITION, "{CONDITION:[1]}");
	}
}
