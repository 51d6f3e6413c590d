/*
 * Stand-in for the analytics SDK's switches with default values.
 */
package com.yy.hiidostatis.config;

public enum ABNameDefine {
    NEW_PACKER_MODULE;

    private int defaultValue;

    public void setDefaultValue(int value) {
        defaultValue = value;
    }

    public int getDefaultValue() {
        return defaultValue;
    }
}
