/*
 * Reads the RASP section of the app configuration into three policy lists, one each for SSRF, SQL
 * injection and file path traversal. Each list is built by read, which passes every entry of its
 * attribute to the matching policy constructor through RASPPolicy.readAll. A
 * ConfigValidationException or ActionException from any policy aborts the whole section. It is
 * rethrown as an INVALID_CONFIGURATION WAFConfigurationException, so one bad policy leaves no
 * partial configuration.
 */
package com.zoho.security.rasp;

import com.zoho.security.agent.config.error.WAFConfigurationException;
import com.zoho.security.agent.config.error.WAFConfigurationException.WAFConfigurationErrorCode;
import com.zoho.security.config.ConfigAttributeSchema;
import com.zoho.security.config.ConfigSchema;
import com.zoho.security.config.error.ConfigValidationException;
import com.zoho.security.core.rule.action.error.ActionException;
import com.zoho.security.rasp.pathtraversal.FilePathTraversalPolicy;
import com.zoho.security.rasp.sqlinjection.SQLInjectionPolicy;
import com.zoho.security.rasp.ssrf.SSRFPolicy;
import com.zoho.security.util.format.DataFormat;

import java.util.Collection;
import java.util.List;

/**
 * The RASP policies of the app configuration ({SSRF: [...], SQL_INJECTION: [...], PATH_TRAVERSAL: [...]}).
 * A kind that is not configured gives null.
 */
public class RASPConfiguration {

	public static final ConfigSchema SCHEMA = new ConfigSchema();
	public static final ConfigAttributeSchema<Collection<DataFormat<?>>> SSRF = SCHEMA.defineConfigCollection("SSRF");
	public static final ConfigAttributeSchema<Collection<DataFormat<?>>> SQL_INJECTION = SCHEMA.defineConfigCollection("SQL_INJECTION");
	public static final ConfigAttributeSchema<Collection<DataFormat<?>>> PATH_TRAVERSAL = SCHEMA.defineConfigCollection("PATH_TRAVERSAL");

	private final Collection<SSRFPolicy> ssrfPolicies;
	private final Collection<SQLInjectionPolicy> sqlInjectionPolicies;
	private final Collection<FilePathTraversalPolicy> filePathTraversalPolicies;

	public RASPConfiguration(DataFormat<?> raspData) throws WAFConfigurationException {
		try {
			ssrfPolicies = read(raspData, SSRF, SSRFPolicy::new);
			sqlInjectionPolicies = read(raspData, SQL_INJECTION, SQLInjectionPolicy::new);
			filePathTraversalPolicies = read(raspData, PATH_TRAVERSAL, FilePathTraversalPolicy::new);
		} catch (ConfigValidationException | ActionException e) {
			throw new WAFConfigurationException(WAFConfigurationErrorCode.INVALID_CONFIGURATION, e);
		}
	}

	private static <P> List<P> read(DataFormat<?> data, ConfigAttributeSchema<Collection<DataFormat<?>>> attribute,
			RASPPolicy.Reader<P> reader) throws ConfigValidationException, ActionException {
		// A missing section or missing key yields null rather than an empty list, so the getters
		// may return null. A key whose collection is empty yields an empty list.
		if (data == null || data.get(attribute.getName()) == null) {
			return null;
		}
		// The filter p -> true keeps every policy; only the rule lists inside each policy are
		// filtered, by their enabled flag.
		return RASPPolicy.readAll(attribute.getValue(data), reader, p -> true);
	}

	public Collection<SSRFPolicy> getSsrfPolicies() {
		return ssrfPolicies;
	}

	public Collection<SQLInjectionPolicy> getSqlInjectionPolicies() {
		return sqlInjectionPolicies;
	}

	public Collection<FilePathTraversalPolicy> getFilePathTraversalPolicies() {
		return filePathTraversalPolicies;
	}
}
