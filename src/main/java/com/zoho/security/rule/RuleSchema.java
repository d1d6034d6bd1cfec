/*
 * Declares the configuration attributes shared by all rules, each registered on one common schema
 * with its type, default and constraints. Concrete rule schemas extend it and supply their rule
 * type and the provider of schemas for field conditions.
 */
package com.zoho.security.rule;

import com.zoho.security.config.ConfigAttributeConstraint;
import com.zoho.security.config.ConfigAttributeSchema;
import com.zoho.security.config.ConfigAttributeValidator;
import com.zoho.security.config.ConfigSchema;
import com.zoho.security.core.attack.AttackMeta;
import com.zoho.security.core.condition.LogicalOperator;
import com.zoho.security.core.rule.Mode;
import com.zoho.security.rule.field.schema.FieldConditionSchemaProvider;
import com.zoho.security.util.format.DataFormat;

import java.util.Arrays;
import java.util.Collection;

public abstract class RuleSchema extends ConfigSchema {
	
	/**
	 * Common schema on which the attribute definitions below register, other than the
	 * engine-manager validator.
	 */
	public static final ConfigSchema SCHEMA = new ConfigSchema();
	
	/**
	 * Note: Associate rule to the respective rule engine manager through this config attribute
	 */
	public static final ConfigAttributeValidator<RuleEngineManager> RULE_ENGINE_MANAGER = ConfigAttributeValidator.of("RULE_ENGINE_MANAGER", ConfigAttributeConstraint.nonNull());
	
	/**
	 * Config Attribute Schema for Rule and Policy auto id
	 */
	public static final ConfigAttributeSchema<Long> RULE_AUTO_ID = RuleSchema.SCHEMA.defineLong("RULE_AUTO_ID", ConfigAttributeConstraint.Range.atLeast(1l));
	/**
	 * Like the rule id, a policy id must be at least 1, so 0 or a negative id is rejected.
	 */
	public static final ConfigAttributeSchema<Long> POLICY_AUTO_ID = RuleSchema.SCHEMA.defineLong("POLICY_AUTO_ID", ConfigAttributeConstraint.Range.atLeast(1l));
	
	/**
	 * These are the config attribute schema to define the configuration fields in the rule.
	 */
	public static final ConfigAttributeSchema<RuleType> TYPE = RuleSchema.SCHEMA.defineEnum("RULE_TYPE", RuleType.class);

	public static final ConfigAttributeSchema<String> NAME = RuleSchema.SCHEMA.defineString("NAME");
	
	/**
	 * Optional; TAG and EXPIRY_TIME default to null when not configured.
	 */
	public static final ConfigAttributeSchema<String> TAG = RuleSchema.SCHEMA.defineString("TAG", (String) null);
	
	/**
	 * Rules are active unless explicitly disabled.
	 */
	public static final ConfigAttributeSchema<Boolean> ENABLED = RuleSchema.SCHEMA.defineBoolean("ENABLED", true);
	
	public static final ConfigAttributeSchema<String> EXPIRY_TIME = RuleSchema.SCHEMA.defineString("EXPIRY_TIME", (String) null);

	/**
	 * Rules default to CONTROL mode when none is given.
	 */
	public static final ConfigAttributeSchema<Mode> MODE = RuleSchema.SCHEMA.defineEnum("MODE", Mode.class, Mode.CONTROL);
	
	/**
	 * With no attack list configured, a rule is classified as the single category OTHERS.
	 */
	public static final ConfigAttributeSchema<Collection<AttackMeta>> ATTACK = RuleSchema.SCHEMA.defineEnumCollection("ATTACK", AttackMeta.class, Arrays.asList(AttackMeta.OTHERS), AttackMeta.OTHERS);
	
	/**
	 * Defaults to 0 and is constrained between 0 and 10, so a value such as 11 fails validation.
	 */
	public static final ConfigAttributeSchema<Integer> PRIORITY = RuleSchema.SCHEMA.defineInt("PRIORITY", 0, ConfigAttributeConstraint.Range.between(0, 10));
	
	/**
	 * Conditions are combined with AND by default.
	 */
	public static final ConfigAttributeSchema<LogicalOperator> LOGICAL_OPERATOR = RuleSchema.SCHEMA.defineEnum("LOGICAL_OPERATOR", LogicalOperator.class, LogicalOperator.AND);
	
	/**
	 * Conditions and actions are nested configuration collections, each parsed as its own data
	 * format.
	 */
	public static final ConfigAttributeSchema<Collection<DataFormat<?>>> CONDITION = RuleSchema.SCHEMA.defineConfigCollection("CONDITION");
	
	public static final ConfigAttributeSchema<Collection<DataFormat<?>>> ACTION = RuleSchema.SCHEMA.defineConfigCollection("ACTION");
	
	/**
	 * Each concrete schema reports which rule type it describes.
	 */
	public abstract RuleType getRuleType();
	
	/**
	 * Supplies the schemas used to validate this rule type's field conditions.
	 */
	public abstract FieldConditionSchemaProvider getFieldConditionSchemaProvider();
}
