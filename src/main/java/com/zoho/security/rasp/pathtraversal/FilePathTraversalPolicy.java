/*
 * Builds a file path traversal policy. The base class reads the name, the built-in detection flag
 * and the action, and then each FILE_RULES entry becomes a FileRASPRule.
 */
package com.zoho.security.rasp.pathtraversal;

import com.zoho.security.config.ConfigAttributeSchema;
import com.zoho.security.config.ConfigSchema;
import com.zoho.security.config.error.ConfigValidationException;
import com.zoho.security.core.rule.action.error.ActionException;
import com.zoho.security.rasp.RASPPolicy;
import com.zoho.security.util.format.DataFormat;

import java.util.Collection;

public class FilePathTraversalPolicy extends RASPPolicy {

	public static final ConfigSchema SCHEMA = new ConfigSchema();
	public static final ConfigAttributeSchema<Collection<DataFormat<?>>> FILE_RULES = SCHEMA.defineConfigCollection("FILE_RULES");

	private final Collection<FileRASPRule> fileRules;

	public FilePathTraversalPolicy(DataFormat<?> data) throws ConfigValidationException, ActionException {
		super(data);
		// Only enabled rules are kept, so a disabled rule is dropped at load time. A rule that
		// fails to read aborts the whole policy.
		this.fileRules = enabledRules(FILE_RULES.getValue(data), FileRASPRule::new);
	}

	public Collection<FileRASPRule> getFileRules() {
		return fileRules;
	}
}
