/*
 * Describes a file on disk for validation. It covers the kinds of access that can be made, the
 * boolean properties that expose them, and the single DIRECTORY component. Maps of components by
 * index and of properties by name are built once from the enum values and returned by the default
 * getters. getType reports DISK_FILE.
 */
package com.zoho.security.core.type.def;

import com.zoho.security.core.type.Component;
import com.zoho.security.core.type.Property;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * <p>{@link DiskFileDefinition}  represents a file on disk.</p>
 */
public interface DiskFileDefinition extends FileDefinition {

    enum ACCESS_TYPE {
        CREATE,
        READ,
        UPDATE,
        DELETE
    }

    /**
     * Every property reports BOOLEAN as its type, matching DiskFileItem's true/false answers.
     */
    enum DISK_FILE_PROPERTY implements Property {

        READ("READ"),
        CREATE("CREATE"),
        UPDATE("UPDATE"),
        DELETE("DELETE");

        private String name;

        DISK_FILE_PROPERTY(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public TYPE getPropertyType() {
            return TYPE.BOOLEAN;
        }

    }


    enum DISK_FILE_COMPONENT implements Component {
        /**
         * <p>/sample/test should be the directory attribute value
         */
        DIRECTORY("directory", 0);

        private String name;

        private int index;

        DISK_FILE_COMPONENT(String name, int index) {
            this.name = name;
            this.index = index;
        }

        /**
         * Returns the constant name "DIRECTORY", not the lowercase name field; getValue returns
         * that field instead.
         */
        public String getName() {
            return this.name();
        }

        @Override
        public int getIndex() {
            return this.index;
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
     * toMap throws IllegalStateException on a duplicate key, so each component needs a distinct
     * index. Here the one entry maps 0 to DIRECTORY.
     */
    Map<Integer, Component> COMPONENTS = Stream.of(DISK_FILE_COMPONENT.values())
            .collect(Collectors.toMap(DISK_FILE_COMPONENT::getIndex, Function.identity()));

    @Override
    default Map<Integer, Component> getComponents() {
        return COMPONENTS;
    }

    /**
     * The map is keyed by each property's name field, which equals its constant name, e.g. "READ"
     * maps to READ.
     */
    Map<String, Property> PROPERTIES = Stream.of(DISK_FILE_PROPERTY.values())
            .collect(Collectors.toMap(DISK_FILE_PROPERTY::getName, Function.identity()));

    @Override
    default Map<String, Property> getProperties() {
        return PROPERTIES;
    }

    ACCESS_TYPE getAccessType();

    String getDirectory();

    @Override
    default TYPE getType() {
        return TYPE.DISK_FILE;
    }
}
