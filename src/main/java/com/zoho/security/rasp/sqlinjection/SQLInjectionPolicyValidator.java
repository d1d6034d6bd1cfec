/*
 * Screens one SQL query string before it runs and inspects SQL errors after it fails. Before
 * execution, each policy can apply three independent checks in order: a DELETE issued during a
 * read-only HTTP request, a tautology in the WHERE clause, and custom regex rules. Unlike the file
 * validator, custom rules run even when built-in detections are on. On error, a SQLException's
 * error code selects a known suspicious error, whose message patterns must also match. Every
 * attack built here carries the query with its literals removed by SQLQueryUtil rather than the
 * raw query.
 */
package com.zoho.security.rasp.sqlinjection;

import com.zoho.security.agent.WAFAPITransaction;
import com.zoho.security.agent.WAFContext;
import com.zoho.security.agent.resource.protection.sqli.util.SQLQueryUtil;
import com.zoho.security.api.type.HttpAPIDefinition;
import com.zoho.security.core.attack.Attack;
import com.zoho.security.core.attack.AttackMeta;
import com.zoho.security.core.event.WAFOrgEvent;
import com.zoho.security.rasp.RASPRule;
import com.zoho.security.rasp.RASPValidator;
import com.zoho.security.rasp.error.RASPException;
import com.zoho.security.rasp.error.RASPProtectionErrorCode;
import com.zoho.security.util.HttpMethod;
import com.zoho.security.util.StringUtil;
import com.zoho.security.util.WAFCommonUtil;
import com.zoho.security.util.wrapper.TimedPatternMatcherFactory;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class SQLInjectionPolicyValidator extends RASPValidator<SQLInjectionPolicy> {

	private static final String SQL_KEYWORD_DELETE = "DELETE";
	private static final String SQL_KEYWORD_WHERE = "WHERE";
	/**
	 * Case-insensitive so that "where" and "Where" are found as well.
	 */
	private static final Pattern SQL_KEYWORD_WHERE_PATTERN = Pattern.compile(SQL_KEYWORD_WHERE, Pattern.CASE_INSENSITIVE);

	/**
	 * Case-insensitive. Matches OR or || followed by TRUE or a number not starting with zero,
	 * e.g. "' OR 1" or "|| 2.5". "OR 0" and "OR 0.0" are excluded.
	 */
	private static final Pattern LOGICAL_OPERATOR_WHERE_TAUTOLOGY_PATTERN = Pattern
			.compile("[\\s\\x0b\\\"'-\\)`]*?(?:OR|\\|\\|)(?:(?: TRUE)|(?:[\\s\\x0b\\\"'-\\)`]*?-?(?!0(\\.0+)?)\\d+(\\.\\d+)?))", Pattern.CASE_INSENSITIVE);

	/**
	 * Captures a word operand on each side of =, <=>, LIKE, SOUNDS LIKE, GLOB, RLIKE or REGEXP in
	 * groups 1 and 3, skipping quotes, spaces and similar padding. Example: "'x' LIKE 'x'" gives x
	 * and x.
	 */
	private static final Pattern COMPARATOR_OPERATOR_WHERE_TAUTOLOGY_PATTERN = Pattern
			.compile(
					"[\\s\\x0b\\\"'-\\)`]*?-?\\b([0-9A-Z_a-z]+)\\b[\\s\\x0b\\\"'-\\)`]*?(=|<=>|(?:sounds[\\s\\x0b]+)?like|glob|r(?:like|egexp))[\\s\\x0b\\\"'-\\)`]*?-?\\b([0-9A-Z_a-z]+)\\b",
					Pattern.CASE_INSENSITIVE);

	/**
	 * Each constant pairs a display name and a numeric error code with message regexes. A
	 * SQLException counts as suspicious only when both its code and its message agree.
	 */
	private static enum SUSPICIOUS_SQL_ERROR_PATTERN {
		SYNTAX_ERROR("Syntax Error", 1064, ".* near '.*' at line \\d*"),
		UNKNOWN_COLUMN_ERROR("Unknown Column Error", 1054, "Unknown column '.*' in 'order clause'",
				"Unknown column '.*' in 'group statement'"),
		COLUMN_COUNT_MISMATCH("Column Count MisMatch Error", 1222,
				"The used SELECT statements have a different number of columns"),
		OPERATION_COLUMN_COUNT_MISMATCH("Operation Column Count MisMatch Error", 1241,
				"Operand should contain \\d* column\\(s\\)");
		private final String name;
		private final Integer errorCode;
		private final Set<Pattern> errorMessagePatterns;
		private SUSPICIOUS_SQL_ERROR_PATTERN(String name, int errorCode, String... patterns) {
			this.name = name;
			this.errorCode = errorCode;
			// Patterns are compiled once, case-sensitively. Set order is unspecified, but any
			// single match is enough.
			this.errorMessagePatterns = Arrays.asList(patterns).stream().map(Pattern::compile).collect(Collectors.toSet());
		}
		public String getName() {
			return name;
		}
		public Integer getErrorCode() {
			return errorCode;
		}
		public Set<Pattern> getErrorMessagePatterns() {
			return errorMessagePatterns;
		}
	}

	/**
	 * toMap rejects duplicate keys, so two constants sharing an error code would make class
	 * initialisation fail.
	 */
	public static final Map<Integer, SUSPICIOUS_SQL_ERROR_PATTERN> ERROR_NO_TO_SUSPICIOUS_ERROR_MAP = Arrays.asList(SUSPICIOUS_SQL_ERROR_PATTERN.values()).stream()
			.collect(Collectors.toMap(SUSPICIOUS_SQL_ERROR_PATTERN::getErrorCode, Function.identity()));
	
	/**
	 * The SQL query
	 */
	private String query;

	public SQLInjectionPolicyValidator(WAFContext wafContext, Collection<SQLInjectionPolicy> sqlInjectionPolicies,
			String query) {
		super(wafContext, sqlInjectionPolicies);
		this.query = query;
	}
	
	public String getQuery() {
		return query;
	}

	@Override
	protected RASPProtectionErrorCode getBlockErrorCode() {
		return RASPProtectionErrorCode.SQL_INJECTION_ATTACK_BLOCKED;
	}
	
	@Override
	protected void evaluatePolicyBeforeExecution(SQLInjectionPolicy sqliPolicy) throws RASPException {
		// The DELETE-on-read check is governed by its own flag, independent of built-in
		// detections.
		if (sqliPolicy.isDeleteOnReadProtectionEnabled()) {
			if (isDeleteQueryOnGetRequest()) {
				Attack attack = newSQLInjectionAttack("Delete Query On Read Request", WAFOrgEvent.SEVERITY_TYPE.HIGH);
				doActionOnAttackBeforeExecution(sqliPolicy, attack);
			}
		}
		
		if (sqliPolicy.isUseBuiltInDetectionsEnabled()) {
			if (isWhereTautologyFoundInQuery()) {
				Attack attack = newSQLInjectionAttack("Where Tautology In SQL Query", WAFOrgEvent.SEVERITY_TYPE.HIGH);
				doActionOnAttackBeforeExecution(sqliPolicy, attack);
			}
		}
		// Custom rules are evaluated regardless of the built-in flag. Under EVENT actions, each
		// matching rule records its own attack.
		if (WAFCommonUtil.isValid(sqliPolicy.getQueryRules())) {
			for (RASPRule rule : sqliPolicy.getQueryRules()) {
				// Rules see the full raw query, including literals, while the recorded attack data
				// has literals stripped.
				boolean isMatched = evaluateRule(rule, getQuery());
				if (isMatched) {
					Attack attack = newSQLInjectionAttack("SQLInjection Attack Rule Match RuleName: " + rule.name, WAFOrgEvent.SEVERITY_TYPE.HIGH);
					doActionOnAttackBeforeExecution(sqliPolicy, attack);
				}
			}
		}
	}
	
	private Attack newSQLInjectionAttack(String attackName, WAFOrgEvent.SEVERITY_TYPE severity) {
		return new Attack(attackName, AttackMeta.SQL_INJECTION, severity, SQLQueryUtil.removeLiterals(getQuery()));
	}
	
	@Override
	protected void evaluatePolicyOnError(SQLInjectionPolicy sqlPolicy, Throwable error) {
		// getErrorCode returns the driver's vendor code. A code with no entry in the map is
		// ignored.
		if (sqlPolicy.isUseBuiltInDetectionsEnabled() && error instanceof SQLException) {
			SQLException sqlException = (SQLException) error;
			SUSPICIOUS_SQL_ERROR_PATTERN suspiciousSQLError = ERROR_NO_TO_SUSPICIOUS_ERROR_MAP.get(sqlException.getErrorCode());
			if (suspiciousSQLError != null) {
				if (matchSuspiciousSQLMessage(suspiciousSQLError, sqlException.getMessage())) {
					Attack attack = newSQLInjectionAttack("SQL Exception: " + suspiciousSQLError.getName(), WAFOrgEvent.SEVERITY_TYPE.LOW);
					doActionOnAttackOnExecutionError(sqlPolicy, error, attack);
				}
			}
		}
	}
	
	/**
	 * The query must begin with DELETE, ignoring case. It is flagged only when an API transaction
	 * and a current request both exist and HttpMethod treats that request's method as read-only.
	 */
	private boolean isDeleteQueryOnGetRequest() {
		if (StringUtil.startsWithIgnoreCase(getQuery(), SQL_KEYWORD_DELETE)) {
			WAFAPITransaction apiTransaction = WAFContext.getAPITransaction();
			if (apiTransaction != null) {
				HttpAPIDefinition currentRequest = apiTransaction.getCurrentRequest();
				if (currentRequest != null) {
					if (HttpMethod.isReadOnlyMethod(currentRequest.getMethod())) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	private boolean isWhereTautologyFoundInQuery() {
		// Takes the first "WHERE" anywhere in the text, and scans everything after it. "SELECT *
		// FROM t WHERE a=a" gives the clause " a=a".
		// Matched in the query itself, as upper-casing can change its length.
		Matcher whereMatcher = SQL_KEYWORD_WHERE_PATTERN.matcher(getQuery());
		// -1 marks the absence of any WHERE, which ends the check as false.
		int whereIndex = whereMatcher.find() ? whereMatcher.start() : -1;
		if (whereIndex != -1) {
			// Example: "SELECT * FROM t where id=5" has WHERE at index 16, so the clause is "
			// id=5". That clause holds no OR, and id differs from 5, so it gives false.
			String whereClause = getQuery().substring(whereIndex + SQLInjectionPolicyValidator.SQL_KEYWORD_WHERE.length());
			if (isWhereTautologyFoundInQuery(whereClause)) {
				return true;
			}
		}
		return false;
	}
	
	private boolean isWhereTautologyFoundInQuery(String whereClause) {
		// First test: an OR or || followed by TRUE or a non-zero number, e.g. " a=2 OR 1".
		if (TimedPatternMatcherFactory.matcher(LOGICAL_OPERATOR_WHERE_TAUTOLOGY_PATTERN, whereClause).find()) {
            return true;
        }

        Matcher equalityOrPatternComparatorConditionMatcher = TimedPatternMatcherFactory.matcher(COMPARATOR_OPERATOR_WHERE_TAUTOLOGY_PATTERN, whereClause);
        // Each comparison is examined left to right, so in " a=b AND c=c" the second comparison, c
        // against c, returns true. The match ignores case, so "X=x" also counts.
        while (equalityOrPatternComparatorConditionMatcher.find()) {
            String leftLiteral = equalityOrPatternComparatorConditionMatcher.group(1);
            String rightLiteral = equalityOrPatternComparatorConditionMatcher.group(3);
            if (leftLiteral.equalsIgnoreCase(rightLiteral)) {
                return true;
            }
        }
        return false;
	}
	
	private boolean matchSuspiciousSQLMessage(SUSPICIOUS_SQL_ERROR_PATTERN suspiciousSQLError, String sqlMessage) {
		for (Pattern pattern : suspiciousSQLError.getErrorMessagePatterns()) {
			// find lets a pattern match only part of the driver message.
			if (pattern.matcher(sqlMessage).find()) {
                return true;
            }
		}
		return false;
	}

	/**
	 * SQL checks run only before execution and on error.
	 */
	@Override
	protected void evaluatePolicyAfterExecution(SQLInjectionPolicy policy) {
		// no impl
	}

}
