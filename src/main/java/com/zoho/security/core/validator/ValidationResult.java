/*
 * Collects the rules that matched while an input was validated.
 */
package com.zoho.security.core.validator;

import com.zoho.security.core.rule.Rule;

import java.util.ArrayList;
import java.util.List;

public class ValidationResult {
    /**
     * Rules keep insertion order and duplicates. getMatchedRules returns this live list, so
     * changes made by callers show up here.
     */
    private final List<Rule> matchedRules = new ArrayList<>();

    public void addMatchedRule(Rule rule) {
        matchedRules.add(rule);
    }

    public List<Rule> getMatchedRules() {
        return matchedRules;
    }
}
