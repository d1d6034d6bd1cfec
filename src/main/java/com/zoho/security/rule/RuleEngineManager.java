/*
 * Declares RuleEngineManager as an interface without any methods.
 */
package com.zoho.security.rule;

public interface RuleEngineManager {
}
