/*
 * Extends a custom RASP rule with the file operations it applies to, read from FILE_OPERATIONS as
 * ACCESS_TYPE values.
 */
package com.zoho.security.rasp.pathtraversal;

import com.zoho.security.config.ConfigAttributeSchema;
import com.zoho.security.config.ConfigSchema;
import com.zoho.security.config.error.ConfigValidationException;
import com.zoho.security.core.type.def.DiskFileDefinition.ACCESS_TYPE;
import com.zoho.security.rasp.RASPRule;
import com.zoho.security.util.format.DataFormat;

import java.util.Collection;

/**
 * A file rule, limited to the listed access types (any access when FILE_OPERATIONS is absent).
 */
public class FileRASPRule extends RASPRule {

	public static final ConfigSchema SCHEMA = new ConfigSchema();
	public static final ConfigAttributeSchema<Collection<ACCESS_TYPE>> FILE_OPERATIONS = SCHEMA.defineEnumCollection("FILE_OPERATIONS", ACCESS_TYPE.class, null, null);

	private final Collection<ACCESS_TYPE> fileOperations;

	/**
	 * The base constructor reads the name, enabled flag and regex before the operations, so any of
	 * those can throw ConfigValidationException before FILE_OPERATIONS is read.
	 */
	public FileRASPRule(DataFormat<?> data) throws ConfigValidationException {
		super(data);
		this.fileOperations = FILE_OPERATIONS.getValue(data);
	}

	public Collection<ACCESS_TYPE> getFileOperations() {
		return fileOperations;
	}
}
