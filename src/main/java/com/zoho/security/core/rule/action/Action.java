/*
 * Turns action settings read through the ActionSchema attributes into an object that runs when a
 * rule fires. newInstance picks the class from the type, and the constructor copies four
 * attributes. doAction records the rule and may stop validation. getData writes the same four
 * attributes back under their schema names, so reading and writing stay symmetric.
 */
package com.zoho.security.core.rule.action;

import com.zoho.security.config.error.ConfigValidationException;
import com.zoho.security.core.rule.Rule;
import com.zoho.security.core.rule.action.error.ActionException;
import com.zoho.security.core.validator.ValidationResult;
import com.zoho.security.core.validator.error.ValidationException;
import com.zoho.security.core.validator.error.ValidatorErrorCode;
import com.zoho.security.util.error.GeneralException;
import com.zoho.security.util.format.DataFormat;
import com.zoho.security.util.format.FormatFactory;

/** A rule or policy action built from {@link ActionSchema} data. */
public class Action {
    public enum ACTION_TYPE { BLOCK, EVENT, CAPTCHA }

    private final ACTION_TYPE type;
    private final String name;
    private final String description;
    private final boolean matchCriteria;

    public Action(DataFormat data) throws ActionException, ConfigValidationException {
        this.type = ActionSchema.TYPE.getValue(data);
        this.name = ActionSchema.NAME.getValue(data);
        this.description = ActionSchema.DESCRIPTION.getValue(data);
        this.matchCriteria = ActionSchema.MATCH_CRITERIA.getValue(data);
    }

    public static Action newInstance(DataFormat<?> data) throws ActionException, ConfigValidationException {
        // TYPE is read here only to choose the class, and the constructor reads it again. CAPTCHA
        // data yields a CaptchaAction, while BLOCK and EVENT yield a plain Action.
        return ActionSchema.TYPE.getValue(data) == ACTION_TYPE.CAPTCHA ? new CaptchaAction(data) : new Action(data);
    }

    public ACTION_TYPE getType() {
        return type;
    }

    /** Whether the action runs when its rule matches (true) or when it does not (false). */
    public boolean isMatchCriteria() {
        return matchCriteria;
    }

    public void doAction(Object input, Rule rule, ValidationResult result) throws GeneralException {
        // The rule is recorded before the BLOCK check, so a blocked input still lists it in the
        // result. A null result skips only the recording.
        if (result != null) {
            result.addMatchedRule(rule);
        }
        // BLOCK stops validation with REQUEST_BLOCKED, which maps to status 403. EVENT returns
        // normally from this method.
        if (getType() == ACTION_TYPE.BLOCK) {
            throw new ValidationException(ValidatorErrorCode.REQUEST_BLOCKED);
        }
    }

    public DataFormat getData(FormatFactory formatter) {
        DataFormat data = formatter.newInstance();
        // The type is stored as the enum constant itself, not as its name.
        data.put(ActionSchema.TYPE.getName(), getType());
        data.put(ActionSchema.NAME.getName(), name);
        data.put(ActionSchema.DESCRIPTION.getName(), description);
        data.put(ActionSchema.MATCH_CRITERIA.getName(), matchCriteria);
        return data;
    }
}
