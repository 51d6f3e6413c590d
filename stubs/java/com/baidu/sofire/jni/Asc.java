/*
 * Stand-in for the security SDK's native token encoder: no native part here, so it encodes
 * nothing (callers then use their plain fallback).
 */
package com.baidu.sofire.jni;

public class Asc {
    public String it(String seed, int mode, String signature) {
        return null;
    }
}
