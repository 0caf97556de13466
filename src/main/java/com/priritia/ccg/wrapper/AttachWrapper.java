/*
 * Reads a name, a type and a file value from a map by key. It exposes the type and the file, and
 * uses the name as the object's text form.
 */
package com.priritia.ccg.wrapper;

import com.priritia.ccg.Mappable;

import java.util.Map;

/**
 * A file attached to a course: its name, its type (the file extension) and its address.
 */
public class AttachWrapper extends Mappable {
    private String name;
    private String type;
    private String file;

    @Override
    public Mappable fromMap(Map m) {
        name = getStringValue(m, "name");
        type = getStringValue(m, "type");
        file = getStringValue(m, "file");
        return this;
    }

    public String getType() {
        return type;
    }

    public String getFile() {
        return file;
    }

    @Override
    public String toString() {
        return name;
    }
}
