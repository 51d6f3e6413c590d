/*
 * Stand-in for the analytics SDK's event properties: key/value pairs, joinable into one text.
 */
package com.yy.hiidostatis.defs.obj;

import java.util.LinkedHashMap;
import java.util.Map;

public class Property {
    private final LinkedHashMap<String, String> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getConnectedPropertys() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (sb.length() > 0) sb.append(',');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
