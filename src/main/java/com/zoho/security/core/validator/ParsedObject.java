/*
 * Wraps one parsed component value, which may be null, in a final field.
 */
package com.zoho.security.core.validator;

public class ParsedObject {
    private final Object value;

    public ParsedObject(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
