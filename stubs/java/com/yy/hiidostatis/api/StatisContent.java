/*
 * Stand-in for the analytics SDK's event record: an ordered map of field names to text values.
 */
package com.yy.hiidostatis.api;

import java.util.LinkedHashMap;

public class StatisContent {
    private final LinkedHashMap<String, String> fields = new LinkedHashMap<>();

    public void put(String key, String value) {
        fields.put(key, value);
    }

    public void put(String key, int value) {
        fields.put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        fields.put(key, String.valueOf(value));
    }

    public String get(String key) {
        return fields.get(key);
    }

    public StatisContent copy() {
        StatisContent c = new StatisContent();
        c.fields.putAll(fields);
        return c;
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
