/*
 * Builds a rule from configuration data: its name, enabled flag, logical operator, and ordered
 * conditions and actions. Each condition pairs a component name with a pattern. isMatched combines
 * the per-condition results with AND or OR. doActions runs each action whose match criterion
 * equals the overall result.
 */
package com.zoho.security.core.rule;

import com.zoho.security.config.ConfigAttributeSchema;
import com.zoho.security.config.ConfigSchema;
import com.zoho.security.config.error.ConfigValidationException;
import com.zoho.security.core.condition.LogicalOperator;
import com.zoho.security.core.rule.action.Action;
import com.zoho.security.core.rule.action.error.ActionException;
import com.zoho.security.core.type.Component;
import com.zoho.security.core.type.def.TypeDefinition;
import com.zoho.security.core.validator.ParsedObject;
import com.zoho.security.core.validator.ValidationResult;
import com.zoho.security.rule.RuleSchema;
import com.zoho.security.util.error.GeneralException;
import com.zoho.security.util.format.DataFormat;
import com.zoho.security.util.wrapper.TimedPatternMatcherFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** A rule: conditions on components of a definition, joined by AND/OR, and the actions to run. */
public class Rule {
    /**
     * Each condition needs both COMPONENT and REGEX, since both are defined without defaults.
     */
    private static final ConfigSchema CONDITION_SCHEMA = new ConfigSchema();
    private static final ConfigAttributeSchema<String> COMPONENT = CONDITION_SCHEMA.defineString("COMPONENT");
    private static final ConfigAttributeSchema<Pattern> REGEX = CONDITION_SCHEMA.definePattern("REGEX");

    private final String name;
    private final boolean enabled;
    private final LogicalOperator operator;
    /**
     * components and patterns are parallel lists, so index i of each forms condition i.
     */
    private final List<String> components = new ArrayList<>();
    private final List<Pattern> patterns = new ArrayList<>();
    private final List<Action> actions = new ArrayList<>();

    public Rule(DataFormat<?> data) throws ConfigValidationException, ActionException {
        this.name = RuleSchema.NAME.getValue(data);
        this.enabled = RuleSchema.ENABLED.getValue(data);
        this.operator = RuleSchema.LOGICAL_OPERATOR.getValue(data);
        for (DataFormat<?> condition : RuleSchema.CONDITION.getValue(data)) {
            // The two values are read together, so a condition missing either one fails the whole
            // constructor.
            components.add(COMPONENT.getValue(condition));
            patterns.add(REGEX.getValue(condition));
        }
        for (DataFormat<?> action : RuleSchema.ACTION.getValue(data)) {
            actions.add(Action.newInstance(action));
        }
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isMatched(TypeDefinition definition) {
        // AND returns false at the first failed condition, and OR returns true at the first match.
        // With no conditions, AND gives true and OR gives false. Example: OR over results [false,
        // true] returns true at the second condition.
        boolean and = operator != LogicalOperator.OR;
        for (int i = 0; i < components.size(); i++) {
            if (matches(definition, components.get(i), patterns.get(i)) != and) {
                return !and;
            }
        }
        return and;
    }

    private static boolean matches(TypeDefinition definition, String componentName, Pattern pattern) {
        // Only the first component whose value equals the name is tested. When no component has
        // that name, the condition is false.
        for (Component component : definition.getComponents().values()) {
            if (component.getValue().equals(componentName)) {
                ParsedObject parsed = definition.getParsedComponentValue(component);
                // A null parsed value or a null inner value fails the condition. Otherwise the
                // pattern may match anywhere in its text form.
                return parsed != null && parsed.getValue() != null
                        && TimedPatternMatcherFactory.matcher(pattern, String.valueOf(parsed.getValue())).find();
            }
        }
        return false;
    }

    public void doActions(Object input, TypeDefinition definition, ValidationResult result) throws GeneralException {
        // The match is computed once per call. Actions whose criterion is true run on a match, and
        // those whose criterion is false run on a miss.
        boolean matched = isMatched(definition);
        for (Action action : actions) {
            if (action.isMatchCriteria() == matched) {
                // Actions run in configuration order. An exception from one action stops the rest.
                action.doAction(input, this, result);
            }
        }
    }
}
