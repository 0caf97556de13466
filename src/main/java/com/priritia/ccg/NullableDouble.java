/*
 * Turns numbers, numeric text and anything else into a Double, with 0 as the fallback.
 */
package com.priritia.ccg;

/**
 * Reads a number from a stored or received value that may be missing or not a number.
 */
public class NullableDouble {

    /**
     * Never null: null, blank or unreadable text gives 0. Text is trimmed first.
     */
    public static Double getDouble(Object value) {
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        if (value == null)
            return 0d;
        try {
            // " 4.5 " gives 4.5, while "abc", or a Boolean's "true", throws here and gives 0.
            return Double.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0d;
        }
    }
}
