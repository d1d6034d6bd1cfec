/*
 * Gives file definitions a stored name and content, and leaves properties and component values to
 * subclasses.
 */
package com.zoho.security.core.type.def;

import com.zoho.security.core.type.Component;
import com.zoho.security.core.validator.ParsedObject;

public abstract class FileItem implements FileDefinition {
    private final String fileName;
    /**
     * The content field is protected and not final, so subclasses may replace it after
     * construction.
     */
    protected Object content;

    public FileItem(String fileName, Object content) {
        this.fileName = fileName;
        this.content = content;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public Object getContent() {
        return content;
    }

    /**
     * Returns null for every component, so no parsed value comes from this class unless a subclass
     * overrides it.
     */
    @Override
    public ParsedObject getParsedComponentValue(Component component) {
        return null;
    }
}
