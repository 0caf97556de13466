/*
 * Base for records built from a parsed reply object: subclasses fill themselves in fromMap,
 * reading values with getStringValue.
 */
package com.priritia.ccg;

import com.google.gson.Gson;

import java.util.Collection;
import java.util.Map;

/**
 * A record that fills itself from one object of a server reply, parsed into a Map.
 */
public abstract class Mappable {

    public abstract Mappable fromMap(Map map);

    /**
     * Any value as text: whole numbers without ".0", objects and arrays as JSON, null when the key
     * is missing or its value is null.
     */
    public String getStringValue(Map map, String key) {
        Object value = map == null ? null : map.get(key);
        if (value == null)
            return null;
        if (value instanceof Number) {
            // Gson reads JSON numbers into a Map as Double, so 3 arrives as 3.0 and is returned as
            // "3". 2.5 stays "2.5", and values from 1e15 up keep the Double form.
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15)
                return String.valueOf((long) d);
        }
        if (value instanceof Map || value instanceof Collection)
            return new Gson().toJson(value);
        return value.toString();
    }
}
