/*
 * Stand-in for the analytics SDK's OAID reader (only its listener is used).
 */
package com.yy.hiidostatis.defs.controller;

public class OaidController {
    public interface OaidInitListener {
        void initFinish(boolean success, String oaid, String method);
    }
}
