/*
 * Runs SQL queries through the SQL injection validator inside a context for a GET request. One
 * test blocks a DELETE issued while a read request is being served. The other checks tautology
 * detection, a query rule, a disabled rule and the reporting of SQL errors under an EVENT action.
 */
package com.zoho.security.rasp.sqlinjection;

import static com.zoho.security.rasp.RASPTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zoho.security.agent.WAFContext;
import com.zoho.security.core.attack.Attack;
import com.zoho.security.rasp.error.RASPException;
import com.zoho.security.rasp.error.RASPProtectionErrorCode;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.sql.SQLException;
import java.util.List;

class SQLInjectionPolicyValidatorTest {

	@TempDir
	Path dir;
	WAFContext context;

	@BeforeEach
	void start() throws Exception {
		// Each test gets a context for a GET request, which DELETE_ON_READ_PROTECTION treats as a
		// read.
		context = begin(agent(dir), "GET", "http://localhost/orders?id=5");
	}

	SQLInjectionPolicyValidator validator(String policy, String query) throws Exception {
		return new SQLInjectionPolicyValidator(context, List.of(new SQLInjectionPolicy(json(policy))), query);
	}

	@Test
	void blocksDeleteDuringReadRequest() throws Exception {
		RASPException e = assertThrows(RASPException.class,
				validator("{NAME:p,DELETE_ON_READ_PROTECTION:true,ACTION:{TYPE:BLOCK}}", "DELETE FROM orders WHERE id=5")::validateBefore);
		assertEquals(RASPProtectionErrorCode.SQL_INJECTION_ATTACK_BLOCKED, e.getErrorCode());
		assertEquals("Delete Query On Read Request", context.getAttacks().get(0).getAttackName());
		assertTrue(context.getAttacks().get(0).isBlocked());
	}

	@Test
	void eventTracksTautologyRuleAndError() throws Exception {
		String policy = "{NAME:p,USE_BUILTIN_DETECTIONS:true,ACTION:{TYPE:EVENT},QUERY_RULES:["
				+ "{NAME:union,REGEX:'(?i)union\\\\s+select'},{NAME:off,ENABLED:false,REGEX:'.'}]}";
		// OR 1=1 and OR 'a'='a' must both count as where tautologies. The UNION query matches rule
		// union, whose regex is case-insensitive and allows any whitespace, while off is disabled.
		validator(policy, "SELECT * FROM t WHERE id=5 OR 1=1").validateBefore();
		validator(policy, "SELECT * FROM t WHERE name='' OR 'a'='a'").validateBefore();
		validator(policy, "SELECT name FROM t WHERE id=7 UNION SELECT pass FROM users").validateBefore();
		SQLInjectionPolicyValidator failed = validator(policy, "SELECT * FROM t WHERE x='");
		// Code 1064 with a syntax message is reported as a syntax error. The code 1146 exception
		// adds nothing, since exactly four attack names are expected.
		failed.validateError(new SQLException("You have an error in your SQL syntax near 'x' at line 1", "42000", 1064));
		failed.validateError(new SQLException("near 'x' at line 1", "42000", 1146));
		assertEquals(List.of("Where Tautology In SQL Query", "Where Tautology In SQL Query",
				"SQLInjection Attack Rule Match RuleName: union", "SQL Exception: Syntax Error"),
				context.getAttacks().stream().map(Attack::getAttackName).toList());
		// Under EVENT every attack is recorded and none is blocked.
		assertTrue(context.getAttacks().stream().noneMatch(Attack::isBlocked));
	}
}
