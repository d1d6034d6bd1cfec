/*
 * Names a property and gives its type; BOOLEAN is the only declared type.
 */
package com.zoho.security.core.type;

public interface Property {
    enum TYPE { BOOLEAN }

    String getName();

    TYPE getPropertyType();
}
