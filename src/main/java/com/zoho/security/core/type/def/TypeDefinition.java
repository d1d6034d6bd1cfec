/*
 * Declares a typed input: its kind, its components keyed by index, and the parsed value of a given
 * component.
 */
package com.zoho.security.core.type.def;

import com.zoho.security.core.type.Component;
import com.zoho.security.core.validator.ParsedObject;

import java.util.Map;

public interface TypeDefinition {
    enum TYPE { HTTP_REQUEST, DISK_FILE }

    TYPE getType();

    Map<Integer, Component> getComponents();

    ParsedObject getParsedComponentValue(Component component);
}
