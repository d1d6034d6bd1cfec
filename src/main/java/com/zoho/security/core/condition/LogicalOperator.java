/*
 * Tells a Rule how to join its conditions. Rule.isMatched treats OR specially and anything else as
 * AND.
 */
package com.zoho.security.core.condition;

public enum LogicalOperator {
	AND, OR
}
