/*
 * Checks NullableDouble.getDouble and Mappable.getStringValue on the kinds of values a parsed
 * reply holds. It uses an empty Mappable whose fromMap returns it unchanged.
 */
package com.priritia.ccg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The value rules every record read from a server reply or the tables rests on. */
public class CoreValuesTest {

    /**
     * A subclass exists only to reach the inherited getStringValue.
     */
    private final Mappable record = new Mappable() {
        @Override
        public Mappable fromMap(Map map) {
            return this;
        }
    };

    @Test
    public void nullableDoubleReadsMissingBlankAndBadTextAsZero() {
        // Null, blank text and text with trailing words all read as 0. Spaces around a number are
        // accepted, and a value that is already a number passes straight through.
        assertEquals(0d, NullableDouble.getDouble(null), 0);
        assertEquals(0d, NullableDouble.getDouble("  "), 0);
        assertEquals(0d, NullableDouble.getDouble("7 marks"), 0);
        assertEquals(7.5d, NullableDouble.getDouble(" 7.5 "), 0);
        assertEquals(-2d, NullableDouble.getDouble(-2), 0);
    }

    @Test
    public void stringValueGivesAnyValueAsText() {
        Map<String, Object> map = new HashMap<>();
        // Numbers from a JSON parser arrive as Double. A whole value reads back without ".0", a
        // fractional one keeps its digits, and a list reads back as a JSON array.
        map.put("whole", 12.0);
        map.put("part", 2.5);
        map.put("text", "٣");
        map.put("none", null);
        map.put("list", Arrays.asList("a", "b"));
        assertEquals("12", record.getStringValue(map, "whole"));
        assertEquals("2.5", record.getStringValue(map, "part"));
        assertEquals("٣", record.getStringValue(map, "text"));
        assertEquals("[\"a\",\"b\"]", record.getStringValue(map, "list"));
        // A key mapped to null and an absent key both give null, not an empty string.
        assertNull(record.getStringValue(map, "none"));
        assertNull(record.getStringValue(map, "missing"));
    }
}
