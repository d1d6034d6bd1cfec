/*
 * Declares FieldConditionSchemaProvider as an interface without any methods.
 */
package com.zoho.security.rule.field.schema;

public interface FieldConditionSchemaProvider {
}
