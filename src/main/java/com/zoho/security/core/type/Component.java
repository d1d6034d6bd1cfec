/*
 * Describes one indexed part of a typed input, with its string value and learn flag.
 */
package com.zoho.security.core.type;

public interface Component {
    int getIndex();

    String getValue();

    boolean isAllowedForLearn();
}
