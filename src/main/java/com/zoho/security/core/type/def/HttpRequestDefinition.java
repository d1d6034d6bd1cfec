/*
 * Describes an HTTP request as a typed input with two components, path and method, and supplies
 * defaults so implementers expose only raw request data. getType is fixed to HTTP_REQUEST.
 * getComponents returns one shared map from index to component. getParsedComponentValue wraps
 * getURI or getMethod for the matching component.
 */
package com.zoho.security.core.type.def;

import com.zoho.security.core.type.Component;
import com.zoho.security.core.validator.ParsedObject;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public interface HttpRequestDefinition extends TypeDefinition {

    enum HTTP_REQUEST_COMPONENT implements Component {
        PATH("path", 0), METHOD("method", 1);

        private final String name;
        private final int index;

        HTTP_REQUEST_COMPONENT(String name, int index) {
            this.name = name;
            this.index = index;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public String getValue() {
            return name;
        }

        @Override
        public boolean isAllowedForLearn() {
            return true;
        }
    }

    /**
     * The map is built once, when the interface is initialised, with PATH under 0 and METHOD under
     * 1. Collectors.toMap throws on a duplicate key, so each new constant needs an unused index.
     */
    Map<Integer, Component> COMPONENTS = Stream.of(HTTP_REQUEST_COMPONENT.values())
            .collect(Collectors.toMap(HTTP_REQUEST_COMPONENT::getIndex, Function.identity()));

    @Override
    default TYPE getType() {
        return TYPE.HTTP_REQUEST;
    }

    @Override
    default Map<Integer, Component> getComponents() {
        return COMPONENTS;
    }

    @Override
    default ParsedObject getParsedComponentValue(Component component) {
        // Components are compared by identity, so only these two constants match. Any other
        // component gives null.
        if (component == HTTP_REQUEST_COMPONENT.PATH) {
            return new ParsedObject(getURI());
        }
        if (component == HTTP_REQUEST_COMPONENT.METHOD) {
            return new ParsedObject(getMethod());
        }
        return null;
    }

    HttpResponseDefinition getResponse();

    String getParameter(String name);

    String getHeaderValue(String name);

    String getServerName();

    int getServerPort();

    /** The path, without the query. */
    String getURI();

    String getMethod();

    String getURL();
}
