/*
 * Stand-in for the host program's FeatureAttributeDescriptor, which can't be had here: a named
 * column and its tags.
 */
package org.solvelin.fmap.dal.feature;

import java.util.HashMap;
import java.util.Map;

public class FeatureAttributeDescriptor {

    private final String name;
    private final Tags tags = new Tags();

    public FeatureAttributeDescriptor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Tags getTags() {
        return tags;
    }

    public static class Tags {

        private final Map<String, Object> values = new HashMap<>();

        public void set(String name, Object value) {
            values.put(name, value);
        }

        public int getInt(String name, int defaultValue) {
            Object value = values.get(name);
            return value instanceof Number ? ((Number) value).intValue() : defaultValue;
        }
    }
}
