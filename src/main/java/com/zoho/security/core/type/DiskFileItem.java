/*
 * Wraps a java.io.File together with the kind of access being made to it (create, read, update or
 * delete), so the file can be checked as a disk file. Only the file name goes to FileItem, and the
 * parent path becomes the directory component. getContent reads the content from disk on its first
 * call and keeps it in the inherited content field. Parsed component values are cached in a map
 * that is created on first use. Only DIRECTORY is handled here, and parsed lookups for other
 * components fall through to FileItem.
 */
package com.zoho.security.core.type;

import com.zoho.security.core.type.def.DiskFileDefinition;
import com.zoho.security.core.type.def.FileItem;
import com.zoho.security.core.validator.ParsedObject;
import com.zoho.security.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>{@link DiskFileItem} class represents a file on disk. </p>
 */
public class DiskFileItem extends FileItem implements DiskFileDefinition {

    private static final Logger LOGGER = Logger.getLogger(DiskFileItem.class.getName());
    private Map<Component, ParsedObject> parsedComponents;
    private final File file;
    private ACCESS_TYPE accessType;
    private String directory;

    public DiskFileItem(File file, ACCESS_TYPE accessType) {
        super(file.getName(), null);
        this.file = file;
        this.accessType = accessType;

        // getParent returns null when the path has no parent part, so new File("a.txt") leaves the
        // directory null.
        setDirectory(file.getParent());
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    @Override
    public String getDirectory() {
        return this.directory;
    }

    public File getFile() {
        return file;
    }

    @Override
    public Object getContent() {
        // A null result is not remembered, so a file that failed to read is read again on the next
        // call.
        if (this.content == null) {
            this.content = getParsedContentObject();
        }
        return this.content;
    }

    private Object getParsedContentObject() {
        try {
            // The whole file is read into one String; an IOException is logged with its cause.
            return FileUtil.readFileAsString(file);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Content parsing from file failed", e);
        }
        return null;

    }

    @Override
    public ACCESS_TYPE getAccessType() {
        return this.accessType;
    }

    @Override
    public Object getProperty(Property property) {
        // Each property is true only when the access type matches it exactly. Non-disk-file
        // properties give null.
        if (property instanceof DISK_FILE_PROPERTY) {
            DISK_FILE_PROPERTY diskFileProperty = (DISK_FILE_PROPERTY) property;
            switch (diskFileProperty) {
                case READ:
                    return getAccessType() == ACCESS_TYPE.READ;
                case CREATE:
                    return getAccessType() == ACCESS_TYPE.CREATE;
                case UPDATE:
                    return getAccessType() == ACCESS_TYPE.UPDATE;
                case DELETE:
                    return getAccessType() == ACCESS_TYPE.DELETE;
            }
        }
        return null;
    }

    @Override
    public void setParsedComponentValue(Component component, ParsedObject componentValue) {
        // Values for any other component type are dropped. The map is created only when the first
        // disk-file value is stored.
        if (component instanceof DISK_FILE_COMPONENT) {
            if (this.parsedComponents == null) {
                this.parsedComponents = new HashMap<>();
            }
            this.parsedComponents.put(component, componentValue);
        }
    }

    @Override
    public ParsedObject getParsedComponentValue(Component component) {
        if (component instanceof DISK_FILE_COMPONENT) {
            DISK_FILE_COMPONENT fileComponent = (DISK_FILE_COMPONENT) component;
            ParsedObject parsedObject = this.parsedComponents == null ? null : this.parsedComponents.get(fileComponent);
            // On a cache miss, the value is built from the current directory and then cached.
            // After that, a later setDirectory is not seen here until the entry is replaced.
            if (parsedObject == null) {
                Object object = null;
                switch (fileComponent) {
                    case DIRECTORY:
                        object = getDirectory();
                        break;
                }
                // A ParsedObject wrapping null is still cached when the directory is null.
                parsedObject = new ParsedObject(object);
                setParsedComponentValue(fileComponent, parsedObject);
            }
            return parsedObject;
        }
        return super.getParsedComponentValue(component);
    }

    @Override
    public void setValidatedComponentValue(Component component, Object value) {

    }

    /**
     * Reads the directory directly on each call rather than from the parsed cache. Every other
     * component gives null.
     */
    @Override
    public Object getValidatedComponentValue(Component component) {
        if (component instanceof DISK_FILE_COMPONENT) {
            DISK_FILE_COMPONENT fileComponent = (DISK_FILE_COMPONENT) component;
            switch (fileComponent) {
                case DIRECTORY:
                    return getDirectory();
            }
        }
        return null;
    }
}
