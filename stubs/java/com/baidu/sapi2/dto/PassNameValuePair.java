/*
 * Stand-in for the Baidu pass SDK's request parameter pair.
 */
package com.baidu.sapi2.dto;

public class PassNameValuePair {
    private final String name;
    private final String value;

    public PassNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }
    public String getValue() { return value; }
}
