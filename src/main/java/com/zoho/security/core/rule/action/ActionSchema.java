/*
 * Declares the configuration attributes that describe a validation action: an enum-typed TYPE
 * attribute, and a shared ConfigSchema holding a string NAME, a string DESCRIPTION and a boolean
 * MATCH_CRITERIA.
 */
package com.zoho.security.core.rule.action;

import com.zoho.security.config.ConfigAttribute;
import com.zoho.security.config.ConfigAttributeSchema;
import com.zoho.security.config.ConfigSchema;

/**
 * <p>
 * {@link ActionSchema} contains all the available validation action data.</p>
 */
public class ActionSchema {
    /**
     * This attribute is built with ConfigAttribute.defineEnum, not through SCHEMA's define methods
     * like the three below.
     */
    public static final ConfigAttribute<Action.ACTION_TYPE> TYPE = ConfigAttribute.defineEnum("TYPE",Action.ACTION_TYPE.class);
    
    public static final ConfigSchema SCHEMA = new ConfigSchema();
    public static final ConfigAttributeSchema<String> NAME = SCHEMA.defineString("NAME", null);
    public static final ConfigAttributeSchema<String> DESCRIPTION = SCHEMA.defineString("DESCRIPTION",null);
    public static final ConfigAttributeSchema<Boolean> MATCH_CRITERIA = SCHEMA.defineBoolean("MATCH_CRITERIA",true);
}
