/*
 * Declares the file view of a typed input: its name, content and properties by name. It also
 * declares setters for a component's parsed and validated values, and a getter for the validated
 * one.
 */
package com.zoho.security.core.type.def;

import com.zoho.security.core.type.Component;
import com.zoho.security.core.type.Property;
import com.zoho.security.core.validator.ParsedObject;

import java.util.Map;

public interface FileDefinition extends TypeDefinition {
    String getFileName();

    Object getContent();

    Map<String, Property> getProperties();

    Object getProperty(Property property);

    void setParsedComponentValue(Component component, ParsedObject value);

    void setValidatedComponentValue(Component component, Object value);

    Object getValidatedComponentValue(Component component);
}
